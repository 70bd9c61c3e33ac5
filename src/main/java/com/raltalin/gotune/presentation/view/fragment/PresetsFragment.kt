/*
 * Shows presets in a two-column grid that has two modes: a plain View mode, and an Edit mode where
 * tiles can be dragged. The presenter pushes lists through updatePresets. That method gives the
 * list to the adapter for the current state and swaps the grid's adapter when the state has
 * changed. A long press on a tile enters Edit, and the Done button or a resume returns to View.
 * Each change is reported to the presenter through onViewStateChanged. Lifecycle callbacks are
 * forwarded to the presenter, and the drag manager is cancelled on pause and released when the
 * view is destroyed.
 */
package com.raltalin.gotune.presentation.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.presentation.dragrecyclerview.DraggableDataProvider
import com.raltalin.gotune.presentation.presenter.PresetsPresenter
import com.raltalin.gotune.presentation.view.PresetsView
import com.raltalin.gotune.presentation.view.activity.SettingsActivity
import com.raltalin.gotune.presentation.view.activity.TuningActivity
import com.raltalin.gotune.presentation.view.adapter.DraggableGridAdapter
import com.raltalin.gotune.presentation.view.utils.DialogHelper
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import com.raltalin.gotune.utils.TYPE_DIN_PRO_BOLD
import com.raltalin.gotune.utils.TYPE_DIN_PRO_MEDIUM
import com.raltalin.gotune.utils.TYPE_GO_TUNE
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothEnableRequest

/**
 * Implements PresetsView so the presenter can push lists and dialogs back, and can read the
 * selected-preset extra.
 */
class PresetsFragment : BaseFragment(), PresetsView {

    @BindView(R.id.settings_toolbar_title)
    lateinit var mTitle: TextView
    @BindView(R.id.settings_toolbar_title_icon)
    lateinit var mTitleIcon: TextView
    @BindView(R.id.navigation_preset_text)
    lateinit var mNavigationPresetTv: TextView
    @BindView(R.id.navigation_tuning_text)
    lateinit var mNavigationTuningTv: TextView
    @BindView(R.id.navigation_settings_text)
    lateinit var mNavigationSettingsTv: TextView
    @BindView(R.id.presets_recycler_view)
    lateinit var mRecyclerView: RecyclerView
    @BindView(R.id.presets_done_btn)
    lateinit var mDoneBtn: Button

    /**
     * Adapter shown in View state; updatePresets replaces its list.
     */
    private lateinit var mViewAdapter: RecycleViewAdapter
    /**
     * Adapter for Edit state; the grid never holds it directly, only through the drag-manager
     * wrapper kept in mWrappedAdapter.
     */
    private lateinit var mEditAdapter: DraggableGridAdapter
    private lateinit var mRecyclerViewDragDropManager: RecyclerViewDragDropManager
    /**
     * Nullable so that onDestroyView can release the wrapper chain once and mark it gone.
     */
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null
    private var mCurrentState: PresetsState = PresetsState.View
    /**
     * Preset id passed in by the launching activity, or -1 when there is none;
     * clearExtraSelectedPresetId resets it to -1.
     */
    private var mSelectedPreset = -1

    /**
     * The cast is valid only after onCreate has assigned a PresetsPresenter.
     */
    val presetsPresenter: PresetsPresenter
        get() = presenter as PresetsPresenter

    enum class PresetsState {
        Edit,
        View
    }

    @OnClick(R.id.navigation_tuning_text)
    fun onNavigationTuningClick() {
        startNextActivity(TuningActivity::class.java)
    }

    @OnClick(R.id.navigation_settings_text)
    fun onNavigationSettingsClick() {
        startNextActivity(SettingsActivity::class.java)
    }

    @OnClick(R.id.presets_done_btn)
    fun onDoneClick() {
        onStateChanged(PresetsState.View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PresetsPresenter()
        mCurrentMacAddress = activity?.intent?.getStringExtra(CURRENT_MAC_ADDRESS)
        // Both a missing activity and a missing extra give -1.
        mSelectedPreset = activity?.intent?.getIntExtra(SELECTED_PRESET_ID, -1) ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_presets, container, false)
        ButterKnife.bind(this, view)

        setFonts()

        // presets layout
        mRecyclerView.layoutManager = GridLayoutManager(getApplicationContext(), 2)

        // draggable manager
        mRecyclerViewDragDropManager = RecyclerViewDragDropManager()
        // A drag starts only after a 250 ms long press, not on plain movement.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true)
        mRecyclerViewDragDropManager.setInitiateOnMove(false)
        mRecyclerViewDragDropManager.setLongPressTimeout(250)
        mRecyclerViewDragDropManager.dragStartItemAnimationDuration = 250

        // The dragged tile stays fully opaque, grows to 1.2 times its size and is not rotated.
        mRecyclerViewDragDropManager.draggingItemAlpha = 1.0f
        mRecyclerViewDragDropManager.draggingItemScale = 1.2f
        mRecyclerViewDragDropManager.draggingItemRotation = 0.0f

        // adapter
        mViewAdapter = RecycleViewAdapter(ArrayList())
        // Both adapters start empty; content arrives only through updatePresets, which also
        // attaches one of them.
        mEditAdapter = DraggableGridAdapter(DraggableDataProvider(ArrayList()), presetsPresenter)
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mEditAdapter)

        // item animator
        val animator = DraggableItemAnimator()
        mRecyclerView.itemAnimator = animator

        // attach
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView)

        return view
    }

    /**
     * Must run after ButterKnife.bind, because the lateinit views it sets are filled by that call.
     */
    private fun setFonts() {
        val fontMedium = Typeface.createFromAsset(activity?.assets, TYPE_DIN_PRO_MEDIUM)
        val fontBold = Typeface.createFromAsset(activity?.assets, TYPE_DIN_PRO_BOLD)
        val goTuneFont = Typeface.createFromAsset(activity?.assets, TYPE_GO_TUNE)

        mTitle.typeface = fontBold
        mTitleIcon.typeface = goTuneFont
        mNavigationPresetTv.typeface = fontBold
        mNavigationTuningTv.typeface = fontBold
        mNavigationSettingsTv.typeface = fontBold
        mDoneBtn.typeface = fontMedium
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter receives its view only once the view hierarchy exists.
        presetsPresenter.setView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presetsPresenter.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful answer to the Bluetooth enable request is passed on; a refusal or any
        // other request code is ignored.
        if (requestCode == BluetoothEnableRequest.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                presetsPresenter.onRequestEnable()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        presetsPresenter.start()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Any leftover Edit state is dropped on return, and the presenter is told of the change
        // before resume is called.
        if (mCurrentState != PresetsState.View) {
            onStateChanged(PresetsState.View)
        }
        presetsPresenter.resume()
    }

    override fun onPause() {
        // A drag in progress is cancelled before pausing, so no tile is left mid-drag.
        mRecyclerViewDragDropManager.cancelDrag()
        super.onPause()
        presetsPresenter.pause()
    }

    override fun onDestroyView() {
        // The drag manager is released first, then the grid lets go of its animator and adapter,
        // and only then is the wrapper chain released.
        mRecyclerViewDragDropManager.release()
        mRecyclerView.itemAnimator = null
        mRecyclerView.adapter = null

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter)
            mWrappedAdapter = null
        }
        super.onDestroyView()
    }

    /**
     * Example: if the state is Edit while the View adapter is attached, the edit adapter gets the
     * list, the scroll state is saved, the wrapped adapter is attached, the state is restored and
     * the wrapped adapter is notified.
     */
    override fun updatePresets(presetsList: List<PresetModel>) {
        when (mCurrentState) {
            PresetsFragment.PresetsState.View -> {
                mViewAdapter.setItems(presetsList)
                // Setting a new adapter would reset the grid's scroll position, so the layout
                // manager's state is saved before the swap and restored after it.
                if (mRecyclerView.adapter != mViewAdapter) {
                    val manager = mRecyclerView.layoutManager
                    val state = manager?.onSaveInstanceState()
                    mRecyclerView.adapter = mViewAdapter
                    mRecyclerView.layoutManager?.onRestoreInstanceState(state)
                }
            }
            PresetsFragment.PresetsState.Edit -> {
                mEditAdapter.setItems(presetsList)
                if (mRecyclerView.adapter != mWrappedAdapter) {
                    val manager = mRecyclerView.layoutManager
                    val state = manager?.onSaveInstanceState()
                    mRecyclerView.adapter = mWrappedAdapter
                    mRecyclerView.layoutManager?.onRestoreInstanceState(state)
                }
            }
        }
        // Notifies whichever adapter is attached now, whether or not a swap happened.
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "nRequestPermissionsResult")
        // Calls onRequestEnable whatever the request code or grant results are.
        presetsPresenter.onRequestEnable()
    }

    override fun showConfirmDeleteDialog(message: String, onClickListener: DialogInterface.OnClickListener?) {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let { DialogHelper.showConfirmDeleteDialog(it, message, onClickListener) }
    }

    override fun getExtraSelectedPresetId(): Int {
        return mSelectedPreset
    }

    override fun clearExtraSelectedPresetId() {
        mSelectedPreset = -1
    }

    /**
     * Sets the state and its look, then lets the presenter react; the adapter itself is swapped
     * only when updatePresets next runs.
     */
    fun onStateChanged(newState: PresetsFragment.PresetsState) {
        // update the state
        mCurrentState = newState

        when (mCurrentState) {
            PresetsFragment.PresetsState.View -> {
                // With no context attached the background colour is skipped, but the Done button's
                // visibility still changes.
                context?.let { mRecyclerView.setBackgroundColor(ContextCompat.getColor(it, R.color.white)) }
                mDoneBtn.visibility = View.INVISIBLE
            }
            PresetsFragment.PresetsState.Edit -> {
                context?.let { mRecyclerView.setBackgroundColor(ContextCompat.getColor(it, R.color.gray2)) }
                mDoneBtn.visibility = View.VISIBLE
            }
        }
        presetsPresenter.onViewStateChanged()
    }

    /**
     * Simple tile adapter for View state; the item count and binding use mItems with !!, so it
     * must not be null when the grid asks for them.
     */
    inner class RecycleViewAdapter constructor(var mItems: List<PresetModel>?) : RecyclerView.Adapter<RecycleViewAdapter.ItemHolder>() {

        /**
         * Each tile handles its own tap and long press using the values copied into it by
         * bindModel.
         */
        inner class ItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

            // Public fields so the view binding can both set and clear them
            @JvmField
            @BindView(R.id.preset_icon_container)
            var mPresetItemView: RelativeLayout? = null
            @JvmField
            @BindView(R.id.preset_icon_view)
            var mPresetSymbol: TextView? = null
            @JvmField
            @BindView(R.id.preset_name)
            var mPresetName: TextView? = null

            /**
             * Copies of the bound model's values, read later by the click handlers.
             */
            var mId: Int = 0
            var mSymbol: String? = null
            var mName: String? = null
            var mIsSelected: Boolean = false

            init {
                itemView.setOnClickListener(this)
                itemView.setOnLongClickListener(this)
                // Binding must come before the typeface lines, because the getters throw until the
                // fields are set.
                ButterKnife.bind(this, itemView)
                getMPresetSymbol().typeface = Typeface.createFromAsset(itemView.context.assets, TYPE_GO_TUNE)
                getMPresetName().typeface = Typeface.createFromAsset(itemView.context.assets, TYPE_DIN_PRO_BOLD)
            }

            /**
             * Non-null accessors that throw if the binding has not run or has been cleared.
             */
            fun getMPresetItemView(): RelativeLayout {
                return mPresetItemView
                        ?: throw UninitializedPropertyAccessException("lateinit property mPresetItemView has not been initialized")
            }

            fun setMPresetItemView(mPresetItemView: RelativeLayout) {
                this.mPresetItemView = mPresetItemView
            }

            fun getMPresetSymbol(): TextView {
                return mPresetSymbol
                        ?: throw UninitializedPropertyAccessException("lateinit property mPresetSymbol has not been initialized")
            }

            fun setMPresetSymbol(mPresetSymbol: TextView) {
                this.mPresetSymbol = mPresetSymbol
            }

            fun getMPresetName(): TextView {
                return mPresetName
                        ?: throw UninitializedPropertyAccessException("lateinit property mPresetName has not been initialized")
            }

            fun setMPresetName(mPresetName: TextView) {
                this.mPresetName = mPresetName
            }

            /**
             * Holders are reused for different positions, so isSelected is written in both
             * branches; otherwise a reused tile could keep an earlier highlight.
             */
            fun bindModel(item: PresetModel) {
                Log.d(TAG, "bindModel ${item.id} ${item.name} ${item.isSelected}")
                mId = item.id
                mSymbol = item.symbol
                getMPresetSymbol().text = mSymbol
                mName = item.name
                mIsSelected = item.isSelected
                getMPresetName().text = mName
                if (mIsSelected) {
                    getMPresetItemView().isSelected = mIsSelected
                    Log.d(TAG, "bindModel mIsSelected $mId")
                } else {
                    getMPresetItemView().isSelected = false
                }
            }

            override fun onClick(view: View) {
                // The "new preset" tile is recognised by comparing its name with the
                // preset_name_new string (case-sensitive); it selects id 0 and opens the tuning
                // screen.
                if (mName.equals(getString(R.string.preset_name_new), ignoreCase = false)) {
                    presetsPresenter.updatePresetSelected(0)
                    startNextActivity(TuningActivity::class.java)
                } else {
                    presetsPresenter.updatePresetSelected(mId)
                }
            }

            override fun onLongClick(v: View?): Boolean {
                Log.d(TAG, "onLongClick")
                // Returning true consumes the long press, so no click follows it.
                onStateChanged(PresetsState.Edit)
                return true
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(activity)
                    .inflate(R.layout.preset_icon, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // The position indexes mItems directly, so the list must not change between
            // getItemCount and binding without a notify.
            holder.bindModel(mItems!![position])
        }

        override fun getItemCount(): Int {
            return mItems!!.size
        }

        fun setItems(items: List<PresetModel>) {
            mItems = items
        }
    }

    companion object {

        private const val TAG = "PresetsFragment"

        /**
         * Creates the fragment with no arguments; the mac address and preset id are read from the
         * activity's intent in onCreate.
         */
        fun newInstance(): PresetsFragment {
            return PresetsFragment()
        }
    }
}
