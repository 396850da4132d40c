/*
 * Lists a route's camera items between an origin row and a destination row, choosing each row's
 * layout from the marker of its LocationLink. getItemViewType maps the marker to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder calls getItemViewType
 * again to decide how to fill the holder. Header and footer share one layout and holder class and
 * differ only in their unit text and in which of the origin and destination views is shown.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.LocationLink
import app.net.HttpRequest
import app.util2.UiHelper
import webcast.ResponseHandler
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * data is typed Any, but every element must be a LocationLink, since getItemViewType casts each
 * one and throws ClassCastException otherwise.
 */
class RouteCctvAdapter(
	val context: MainActivity,
	val data: ArrayList<Any>,
	val clickListener: ResponseHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	val viewTypeItem: Int = 1
	val viewTypeHeader: Int = 2
	val viewTypeFooter: Int = 3

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): RecyclerView.ViewHolder {
		val viewHolder: RecyclerView.ViewHolder
		if (viewType == viewTypeItem) {
			val v: View =
				LayoutInflater.from(parent.context).inflate(R.layout.route_cctv_item, parent, false)
			viewHolder = CctvViewHolder(v)
		} else if (viewType == viewTypeHeader) {
			val v: View = LayoutInflater.from(parent.context)
				.inflate(R.layout.route_cctv_header_footer_item, parent, false)
			viewHolder = RouteCctvHeaderViewHolder(v)
		} else if (viewType == viewTypeFooter) {
			val v: View = LayoutInflater.from(parent.context)
				.inflate(R.layout.route_cctv_header_footer_item, parent, false)
			viewHolder = RouteCctvHeaderViewHolder(v)
		} else {
			// Reached only for a view type that getItemViewType does not return.
			throw IllegalArgumentException("Invalid view type")
		}
		return viewHolder
	}

	override fun getItemCount(): Int = data.size

	override fun getItemViewType(position: Int): Int {
		// 'I' gives an item row, 'O' the origin header and 'D' the destination footer; any other
		// marker throws, so a list holding one cannot be shown.
		return when ((data[position] as LocationLink).marker) {
			'I' -> viewTypeItem
			'O' -> viewTypeHeader
			'D' -> viewTypeFooter
			else -> throw IllegalArgumentException("Invalid type of data $position")
		}
	}

	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int
	) {
		when (getItemViewType(position)) {
			viewTypeItem -> {
				val nearbyLocationViewHolder = holder as CctvViewHolder

				val link = data[position] as LocationLink
				// Item rows pass 1 to CctvClickListener, while header and footer rows pass 0, all
				// with the same ResponseHandler.
				nearbyLocationViewHolder.itemView.setOnClickListener(
					CctvClickListener(
						clickListener, link, 1
					)
				)
				nearbyLocationViewHolder.cctvLabel.text = (data[position] as LocationLink).location
				UiHelper.applyTextStyleDefaults(
					nearbyLocationViewHolder.cctvLabel,
					R.dimen.font_size_large,
					6,
					context
				)

				val config = HttpRequest((data[position] as LocationLink).url)
				// The image is requested from the link's url on every bind and loaded into the
				// holder's image view.
				config.loadImage(context, nearbyLocationViewHolder.cctvImage, true, true)
			}

			viewTypeHeader -> {
				val nearbyLocationViewHolder = holder as RouteCctvHeaderViewHolder

				val link = data[position] as LocationLink
				nearbyLocationViewHolder.itemView.setOnClickListener(
					CctvClickListener(
						clickListener, link, 0
					)
				)
				nearbyLocationViewHolder.locLabel.text =
					(data[position] as LocationLink).location
				UiHelper.applyTextStyleDefaults(
					nearbyLocationViewHolder.locLabel,
					R.dimen.font_size_large,
					6,
					context
				)
				nearbyLocationViewHolder.locUnit.text = context.getString(R.string.general_origin)
				UiHelper.applyTextStyleDefaults(
					nearbyLocationViewHolder.locUnit,
					R.dimen.font_size_little_large,
					6,
					context
				)
				nearbyLocationViewHolder.oriView.visibility = View.VISIBLE
				// Origin rows show oriView and hide destView; the footer branch below does the
				// reverse.
				nearbyLocationViewHolder.destView.visibility = View.GONE
			}

			viewTypeFooter -> {
				val nearbyLocationViewHolder = holder as RouteCctvHeaderViewHolder

				val link = data[position] as LocationLink
				nearbyLocationViewHolder.itemView.setOnClickListener(
					CctvClickListener(
						clickListener, link, 0
					)
				)
				nearbyLocationViewHolder.locLabel.text =
					(data[position] as LocationLink).location
				UiHelper.applyTextStyleDefaults(
					nearbyLocationViewHolder.locLabel,
					R.dimen.font_size_large,
					6,
					context
				)
				nearbyLocationViewHolder.locUnit.text = context.getString(R.string.general_destination)
				UiHelper.applyTextStyleDefaults(
					nearbyLocationViewHolder.locUnit,
					R.dimen.font_size_little_large,
					6,
					context
				)
				nearbyLocationViewHolder.oriView.visibility = View.GONE
				nearbyLocationViewHolder.destView.visibility = View.VISIBLE
			}
		}
	}
}
