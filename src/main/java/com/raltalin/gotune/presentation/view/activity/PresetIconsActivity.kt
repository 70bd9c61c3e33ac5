/*
 * Shows three four-column grids of preset symbols and returns the one the user taps to the
 * activity that started this screen. The incoming SYMBOL extra becomes currentSymbol. Each item
 * holder compares against it while binding, to highlight the matching cell. A tap overwrites it,
 * refreshes all three adapters, puts the symbol in the result intent and finishes. Lifecycle
 * callbacks go to a presenter that has this activity as its view, and the view methods let it show
 * or dismiss connection dialogs, request Bluetooth and open another activity.
 */
package com.raltalin.gotune.presentation.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.presenter.PresetIconsPresenter
import com.raltalin.gotune.presentation.view.BaseActivityView
import com.raltalin.gotune.presentation.view.PresetIconsView
import com.raltalin.gotune.presentation.view.utils.DialogHelper
import com.raltalin.gotune.presentation.view.utils.DialogType
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SYMBOL
import com.raltalin.gotune.utils.ACTIVITIES_ICONS_LIST
import com.raltalin.gotune.utils.MUSICAL_STYLES_ICONS_LIST
import com.raltalin.gotune.utils.OTHERS_ICONS_LIST
import com.raltalin.gotune.utils.TYPE_DIN_PRO_MEDIUM
import com.raltalin.gotune.utils.TYPE_GO_TUNE
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothEnableRequest

import io.reactivex.functions.Action

class PresetIconsActivity : AppCompatActivity(), BaseActivityView, PresetIconsView {

    private val TAG = "PresetIconsActivity"

    /**
     * The symbol shown as selected. The inner item holders read and write it, so onCreate must set
     * it before any grid binds.
     */
    lateinit var currentSymbol: String
    var mCurrentMacAddress: String? = null

    @BindView(R.id.preset_icons_recycler_view_musical_styles)
    lateinit var mRecyclerViewMusicalStyles: RecyclerView

    @BindView(R.id.activities)
    lateinit var mRecyclerViewActivities: RecyclerView

    @BindView(R.id.preset_icons_recycler_view_others)
    lateinit var mRecyclerViewOther: RecyclerView

    @BindView(R.id.musical_styles_title)
    lateinit var mMusicalStylesTitle: TextView

    @BindView(R.id.activities_title)
    lateinit var mActivitiesTitle: TextView

    @BindView(R.id.others_title)
    lateinit var mOthersTitle: TextView

    var presenter : PresetIconsPresenter

    private var mAdapterMusicalStyles: RecycleViewAdapter? = null
    private var mAdapterActivities: RecycleViewAdapter? = null
    private var mAdapterOther: RecycleViewAdapter? = null

    /**
     * Created during construction, so the presenter exists before onCreate and every lifecycle
     * call can use it.
     */
    init {
        presenter = PresetIconsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preset_icons)
        ButterKnife.bind(this)

        // A missing extra becomes the text "null" through toString. The lateinit is still set, and
        // no cell is highlighted unless a list holds that text.
        currentSymbol = intent.getStringExtra(SYMBOL).toString()
        mCurrentMacAddress = intent.getStringExtra(CURRENT_MAC_ADDRESS)

        presenter.setView(this)

        mRecyclerViewMusicalStyles.layoutManager = GridLayoutManager(this, 4)
        mAdapterMusicalStyles = RecycleViewAdapter(MUSICAL_STYLES_ICONS_LIST)
        mRecyclerViewMusicalStyles.adapter = mAdapterMusicalStyles

        mRecyclerViewActivities.layoutManager = GridLayoutManager(this, 4)
        mAdapterActivities = RecycleViewAdapter(ACTIVITIES_ICONS_LIST)
        mRecyclerViewActivities.adapter = mAdapterActivities

        mRecyclerViewOther.layoutManager = GridLayoutManager(this, 4)
        mAdapterOther = RecycleViewAdapter(OTHERS_ICONS_LIST)
        mRecyclerViewOther.adapter = mAdapterOther

        // Runs after ButterKnife.bind, because the three title views are only assigned there.
        setFonts()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        presenter.resume()
    }

    override fun onPause() {
        super.onPause()
        DialogHelper.dismissDialog()
        presenter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    /**
     * The presenter hears back only through onSuccessfulCheck; nothing here reports a refused
     * request.
     */
    override fun enableBluetooth() {
        object : BluetoothEnableRequest() {
            override fun onSuccessfulCheck() {
                presenter.onBluetoothEnabled()
            }
        }.enableBluetooth(this)
    }

    override fun showConnectionFailedMessage(onClickRetryListener: Action, onClickResetListener: Action) {
        DialogHelper.showConnectionFailedMessage(this, onClickRetryListener, onClickResetListener)
    }

    override fun getExtraCurrentMacAddress(): String? {
        return mCurrentMacAddress
    }

    override fun startNextActivity(nextActivityClass: Class<out Activity>) {
        startActivity(Intent(this@PresetIconsActivity, nextActivityClass))
        // Finishing removes this screen, so Back from the next activity does not return here.
        finish()
    }

    override fun showConnectingProgress() {
        DialogHelper.showConnectingProgress(this)
    }


    override fun dismissConnectingProgress() {
        DialogHelper.dismissDialog(DialogType.ConnectingProgress)
    }


    override fun dismissConnectionFailedDialog() {
        DialogHelper.dismissDialog(DialogType.ConnectionWarning)
    }

    fun setFonts() {
        val typeface = Typeface.createFromAsset(assets, TYPE_DIN_PRO_MEDIUM)
        mMusicalStylesTitle.typeface = typeface
        mActivitiesTitle.typeface = typeface
        mOthersTitle.typeface = typeface
    }


    override fun showDialogMessage(message: String, onClickListener: DialogInterface.OnClickListener) {
        Log.d(TAG, "showDialogMessage")
    }

    override fun showToast(message: String) {
        Log.d(TAG, "showToast")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * An inner class, so holders can read and change currentSymbol and reach all three adapters.
     * mItems may be null, but getItemCount and onBindViewHolder dereference it with !!, so a null
     * list throws as soon as the grid asks for its size.
     */
    inner class RecycleViewAdapter(var mItems: List<String>?) : RecyclerView.Adapter<RecycleViewAdapter.ItemHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // attachToRoot is false because RecyclerView adds the holder view to the parent
            // itself.
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.new_preset_icon, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bindModel(mItems!![position])
        }

        override fun getItemCount(): Int {
            return mItems!!.size
        }

        /**
         * Swaps the list without notifying, so notifyDataSetChanged must follow for the grid to
         * redraw.
         */
        fun setItems(items: List<String>) {
            mItems = items
        }


        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            @BindView(R.id.new_preset_icon_container)
            lateinit var mPresetItemView: FrameLayout

            @BindView(R.id.new_preset_icon_text)
            lateinit var mPresetSymbol: TextView

            var mSymbol: String? = null

            var isSelected: Boolean = false

            init {
                itemView.setOnClickListener(this)
                // Binding must come before the typeface line, because reading the lateinit
                // mPresetSymbol earlier would throw.
                ButterKnife.bind(this, itemView)
                mPresetSymbol.typeface = Typeface.createFromAsset(itemView.context.assets, TYPE_GO_TUNE)
            }

            /**
             * Both branches are needed because holders are recycled: a cell that showed the
             * selected symbol must lose its highlight when it is rebound to another one. Example:
             * with currentSymbol "a", binding "a" selects the frame, and rebinding the same holder
             * to "b" clears it.
             */
            fun bindModel(item: String) {

                mSymbol = item

                mPresetSymbol.text = mSymbol

                if (currentSymbol == mSymbol) {
                    isSelected = true
                    mPresetItemView.isSelected = true
                } else {
                    isSelected = false
                    mPresetItemView.isSelected = false
                }
            }

            // Marks the tapped symbol as current and returns it to the caller
            override fun onClick(view: View) {

                // mSymbol is set by bindModel, so the !! fails only if a click reaches a holder
                // that was never bound.
                currentSymbol = mSymbol!!

                // The previous selection may sit in a different grid, so all three adapters are
                // refreshed, not just this one.
                mAdapterMusicalStyles?.notifyDataSetChanged()
                mAdapterActivities?.notifyDataSetChanged()
                mAdapterOther?.notifyDataSetChanged()

                val bundle = Bundle()
                bundle.putString(SYMBOL, mSymbol)

                val intent = Intent()
                intent.putExtras(bundle)

                // The caller reads the chosen symbol from the result intent under the SYMBOL key.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }
}
