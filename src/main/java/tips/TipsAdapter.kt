/*
 * Shows one tip image per page from an array of drawable resource ids and gives the first six
 * positions their own content description. Items are inflated as full-size pages, and each image
 * is decoded again every time a page is bound.
 */
package tips

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R
import com.galbefen.activity.TipsActivity

class TipsAdapter() : RecyclerView.Adapter<TipsViewHolder>() {
    companion object;

    lateinit var activity: TipsActivity
    lateinit var imageIds: Array<Int>;
    lateinit var inflater: LayoutInflater

    /**
     * Use this constructor. The empty one leaves the lateinit fields unset, so getItemCount would
     * throw.
     */
    constructor(activity: TipsActivity, imageIds: Array<Int>) : this() {
        this.activity = activity
        this.imageIds = imageIds
        this.inflater = LayoutInflater.from(activity)
    }

    override fun getItemCount(): Int {
        return imageIds.size
    }

    override fun onBindViewHolder(holder: TipsViewHolder, inPosition: Int) {
        val bitmap = BitmapFactory.decodeResource(
            activity.resources,
            imageIds[inPosition]
        )
        holder.tipsImage.setImageBitmap(bitmap)
        // From position 6 on, no description is set, so a recycled holder keeps the one from its
        // previous page.
        when(inPosition) {
            0 -> { holder.tipsImage.contentDescription = activity.getString(R.string.TIPS_IMAGE_0); }
            1 -> { holder.tipsImage.contentDescription = activity.getString(R.string.TIPS_IMAGE_1); }
            2 -> { holder.tipsImage.contentDescription = activity.getString(R.string.TIPS_IMAGE_2); }
            3 -> { holder.tipsImage.contentDescription = activity.getString(R.string.TIPS_IMAGE_3); }
            4 -> { holder.tipsImage.contentDescription = activity.getString(R.string.TIPS_IMAGE_4); }
            5 -> { holder.tipsImage.contentDescription = activity.getString(R.string.TIPS_IMAGE_5); }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipsViewHolder {
        // Inflating with a null parent gives the view no layout params, so MATCH_PARENT on both
        // axes is set by hand to make each item fill the pager.
        var newConvertView =
            inflater.inflate(R.layout.tips_view_pager_layout, null) as View;
        newConvertView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        return TipsViewHolder(newConvertView);
    }
}
