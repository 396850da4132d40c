/*
 * Shows a list of StopEta entries in rows built from the keyword search-result layout, binding
 * each row's label, optional remark and an icon shown only for active stops. Tapping a row passes
 * its StopEta to clickAction through StopClickListener. The menu and zoom views get
 * SearchResultClickListener instances that refer back to this adapter and the row position.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.model2.StopEta
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class NearbyStopAdapter(
	val context: MainActivity,
	val data: ArrayList<StopEta>,
	val clickAction: (StopEta) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	val logTag = "NearbyStopAdapter"
	/**
	 * Read once when the adapter is built and reused for every icon size during binding.
	 */
	val density: Float = context.resources.displayMetrics.density

	override fun getItemCount(): Int = data.size

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): RecyclerView.ViewHolder {
		val v: View =
			LayoutInflater.from(parent.context).inflate(
				R.layout.search_result_item_keyword,
				parent,
				false
			)
		v.setBackgroundColor(UiHelper.getColorResource(context, 3))
		return SearchResultViewHolder(v)
	}

	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int
	) {
		val nearbyStopViewHolder = holder as SearchResultViewHolder
		val stopNameLabel = data[position] as StopEta
		nearbyStopViewHolder.itemView.setOnClickListener(
			StopClickListener(clickAction, stopNameLabel, 0)
		)
		nearbyStopViewHolder.keywordView.setBackgroundColor(
			UiHelper.getColorResource(context, 3)
		)

		// Density is multiplied before converting to an int. At density 2.625 the icon is 2.625 * 40 =
		// 105 px.
		val size = (density * 40).toInt()
		val params = LinearLayout.LayoutParams(size, size)
		nearbyStopViewHolder.keywordImage.layoutParams = params

		if (stopNameLabel.isActive) {
			nearbyStopViewHolder.keywordImage.setImageResource(R.drawable.location_destination)
			nearbyStopViewHolder.keywordImageContainer.visibility = View.VISIBLE
		} else {
			nearbyStopViewHolder.keywordImageContainer.visibility = View.GONE
		}

		val label = stopNameLabel.label
		nearbyStopViewHolder.labelView.text = label
		
		nearbyStopViewHolder.labelView.setTextColor(UiHelper.getColorResource(context, 6))
		// getDimension returns pixels, which are truncated, scaled by Main.fontAdjust and divided
		// by the density before setTextSize reads them as sp; for example, 47.25 px at density
		// 2.625 with a fontAdjust of 1 gives 47 / 2.625 ≈ 17.9.
		nearbyStopViewHolder.labelView.setTextSize(
			(context.resources.getDimension(R.dimen.font_size_large).toInt() * Main.fontAdjust) / context.resources.displayMetrics.density
		)

		// An empty remark hides the remarks view, and since a reused holder may have been hidden
		// for an earlier row, the other branch makes it visible again.
		if (stopNameLabel.remark == "") {
			nearbyStopViewHolder.remarksView.visibility = View.GONE
		} else {
			nearbyStopViewHolder.remarksView.text = stopNameLabel.remark
			nearbyStopViewHolder.remarksView.setTextColor(UiHelper.getColorResource(context, 42))
			nearbyStopViewHolder.remarksView.setTextSize(
				(context.resources.getDimension(R.dimen.font_size_normal).toInt() * Main.fontAdjust)
						/ context.resources.displayMetrics.density
			)
			nearbyStopViewHolder.remarksView.visibility = View.VISIBLE
		}

		// 	secondary action buttons
		nearbyStopViewHolder.menuImageView.also {
			// The menu listener uses action 0 and the zoom listener action 1, both with this row's
			// position.
			it.setOnClickListener(SearchResultClickListener(this, position, 0))
			nearbyStopViewHolder.zoomView.also { iv ->
				iv.setOnClickListener(
					SearchResultClickListener(this, position, 1)
				)
				iv.visibility = if (stopNameLabel.minutes == 0 || stopNameLabel.minutes == 2) {
					View.VISIBLE
				} else {
					View.GONE
				}
			}.visibility = View.GONE
		}.visibility = View.GONE

		// The !! throws if this holder has no footer view.
		nearbyStopViewHolder.footerView!!.visibility = View.GONE
	}
}
