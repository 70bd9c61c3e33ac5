/*
 * Shows presets as a draggable grid. The data provider holds the list, items use preset ids as
 * stable ids, and each bound holder shows a preset's symbol and name in custom typefaces.
 * Non-constant items wiggle endlessly while attached and ask the presenter to delete them when
 * tapped, while constant items get no wiggle and have clicking switched off. Dragging is closed to
 * the first and last positions, and each real move reorders the provider, notifies the
 * RecyclerView and hands the whole reordered list to the presenter.
 */
package com.raltalin.gotune.presentation.view.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.presentation.dragrecyclerview.AbstractDataProvider
import com.raltalin.gotune.presentation.presenter.PresetsPresenter
import com.raltalin.gotune.utils.TYPE_DIN_PRO_BOLD
import com.raltalin.gotune.utils.TYPE_GO_TUNE

import java.util.Random

class DraggableGridAdapter(private val mProvider: AbstractDataProvider,
                           var presenter: PresetsPresenter) :
    RecyclerView.Adapter<DraggableGridAdapter.MyViewHolder>(),
    DraggableItemAdapter<DraggableGridAdapter.MyViewHolder> {

    init {
        // Stable ids need every preset id in the provider to be distinct.
        setHasStableIds(true)
    }

    fun setItems(list: List<PresetModel>) {
        mProvider.setItems(list)
    }

    override fun getItemId(position: Int): Long {
        return mProvider.getItem(position).id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.preset_icon_editable, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = mProvider.getItem(position)
        holder.bindModel(item)
    }

    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        // mConst reflects the preset last bound to this recycled holder, and constant items get no
        // animation.
        if (!holder.mConst) {
            super.onViewAttachedToWindow(holder)
            val rnd = Random()
            // xx falls in [0, 5) and fx in [0, 0.5). For example, xx 3.7 gives a sweep of -1.37 to
            // 1.37 degrees and, after truncation to 3, a 170 ms duration, so durations run from
            // 160 to 200 ms.
            val xx: Float = rnd.nextFloat() * (0x7fffffff) % 5
            val fx: Float = xx / 10
            // Endless wiggle with a slightly random amplitude and speed per item
            val animation = RotateAnimation(-1f - fx, 1f + fx,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0.0f)
            animation.duration = (200 - xx.toLong() * 10)
            animation.repeatCount = Animation.INFINITE
            animation.repeatMode = Animation.REVERSE
            holder.mContainer!!.startAnimation(animation)
        }
    }

    override fun getItemCount(): Int {
        return mProvider.getCount()
    }

    public override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        Log.d(
            TAG,
            "onMoveItem(fromPosition = $fromPosition, toPosition = $toPosition)"
        )
        // A drop on the start position changes nothing, so neither the provider nor the presenter
        // is touched.
        if (fromPosition == toPosition) {
            return
        }
        // Order matters: the provider moves first, so the notify and the list sent to the
        // presenter both reflect the new order; a null list from getItems throws.
        mProvider.moveItem(fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        presenter.updatePresetPositions(mProvider.getItems()!!)
    }

    /**
     * The first and last positions cannot be picked up; with 5 items, only positions 1 to 3 can.
     */
    public override fun onCheckCanStartDrag(
        holder: MyViewHolder,
        position: Int,
        x: Int,
        y: Int,
    ): Boolean {
        // x, y --- relative from the itemView's top-left
        return position != 0 && position != itemCount - 1
    }

    public override fun onGetItemDraggableRange(holder: MyViewHolder,
                                                position: Int): ItemDraggableRange {

        // Dragged items may only land between the fixed ends, e.g. positions 1 to 3 of 5, which
        // keeps the first and last items in place.
        return ItemDraggableRange(1, itemCount - 2)
    }


    public override fun onItemDragStarted(position: Int) {
    }

    public override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
        return true
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
    }


    inner class MyViewHolder(itemView: View) : AbstractDraggableItemViewHolder(itemView),
        View.OnClickListener {
        @JvmField
        @BindView(R.id.preset_icon_container)
        var mContainer: RelativeLayout? = null

        @JvmField
        @BindView(R.id.preset_icon_view)
        var mPresetSymbol: TextView? = null

        @JvmField
        @BindView(R.id.preset_name)
        var mPresetName: TextView? = null

        @JvmField
        @BindView(R.id.preset_delete_icon)
        var mDeleteIcon: ImageView? = null

        var mSymbol: String? = null
        var mName: String? = null
        var mConst: Boolean = false

        var mId = 0

        init {
            itemView.setOnClickListener(this)
            // Binding must run before the typefaces are set, since the view fields stay null until
            // then.
            ButterKnife.bind(this, itemView)
            mPresetSymbol!!.typeface =
                Typeface.createFromAsset(itemView.context.assets, TYPE_GO_TUNE)
            mPresetName!!.typeface =
                Typeface.createFromAsset(itemView.context.assets, TYPE_DIN_PRO_BOLD)
        }

        fun bindModel(item: PresetModel) {
            Log.d(TAG, "bindModel ${item.id} ${item.name} ${item.isSelected}")
            mId = item.id
            mSymbol = item.symbol
            mPresetSymbol!!.text = mSymbol
            mName = item.name
            mPresetName!!.text = mName
            mConst = item.isConst
            // setOnClickListener in init makes the view clickable, so constant items must switch
            // clicking off here each time they are bound.
            if (mConst) {
                mDeleteIcon!!.visibility = View.GONE
                itemView.isClickable = false
                itemView.isLongClickable = false
            } else {
                mDeleteIcon!!.visibility = View.VISIBLE
                itemView.isClickable = true
                itemView.isLongClickable = true
            }
        }

        override fun onClick(v: View) {
            // Deletes by the id captured in the last bindModel call.
            presenter.deletePreset(mId)
        }
    }

    companion object {
        private const val TAG = "DraggableGridAdapter"
    }
}
