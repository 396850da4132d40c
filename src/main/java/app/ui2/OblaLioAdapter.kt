/*
 * Binds a list of AlertInfo traffic-news entries into traffic_news_item rows for a RecyclerView.
 * Each entry's content string is split on "||" into seven fields. The first field picks the icon
 * and type label, and the types "notice" and "roadworks" show a period instead of a date and time
 * and skip the headline and preview toggles. The entry's enabled flag chooses between read and
 * unread styling. Flags in Main decide whether the headline, preview and speaker button show, and
 * a spoken content description is assembled from the title, day, time, header, speech and read
 * state.
 */
package app.ui2

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.AlertInfo
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.analytics.AnalyticsTracker

/**
 * onClick is not called here directly; it is handed to each row's ClickListener together with that
 * row's alert.
 */
class OblaLioAdapter(val activity: MainActivity, val dataset: ArrayList<AlertInfo>, private val onClick: (Any) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Shared by every row and overwritten on each bind, so outside onBindViewHolder it holds the
	 * type of the most recently bound entry.
	 */
	var type = ""

	init {
		UiHelper.themeColors(Main.currentTheme, Main.currentMode)
		type = ""
	}

	override fun getItemCount(): Int {
		return dataset.size
	}

	override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(group.context).inflate(R.layout.traffic_news_item, group, false)
		// Colour code 3 is the same background that read rows get in onBindViewHolder, so a new
		// row starts out looking read.
		view.setBackgroundColor(UiHelper.getColorResource(activity, 3))
		return OblaLioViewHolder(this, view)
	}

	override fun onBindViewHolder(genericViewHolder: RecyclerView.ViewHolder, position: Int) {
		val viewHolder = genericViewHolder as OblaLioViewHolder
		AnalyticsTracker.setCustomKeys(activity.crashlytics, RouteSearchHandler(this, position, 1))
		val alert = dataset[position]
		val listener = ClickListener(onClick, alert, viewHolder, viewHolder.adapter)
		viewHolder.itemView.setOnClickListener(listener)
		// Fields are packed as type||header||day||time||desc||region||operator
		val element = alert.content.split("||")
		// The content must hold at least seven "||"-separated fields, or indexing the split list
		// throws. For example, "1||Jam||Mon||08:00||text||KL||A" gives type "1", header "Jam", day
		// "Mon", time "08:00", region "KL" and operator "A".
		type = element[0]
		val header = element[1]
		val day = element[2]
		val time = element[3]
		@Suppress("UNUSED_VARIABLE")
		val desc = element[4]
		val region = element[5]
		val operator = element[6]
		// An entry with enabled false is shown as unread: the unread marker is visible, with
		// background code 59 and text colour code 60. A read entry hides the marker with
		// INVISIBLE, so its space stays reserved, and uses codes 3 and 86.
		when (alert.enabled) {
			false -> {
				viewHolder.unreadView.visibility = View.VISIBLE
				viewHolder.item.setBackgroundColor(UiHelper.getColorResource(activity, 59))
				UiHelper.setTextViewStyle(viewHolder.typeLabel, R.dimen.font_size_tiny_small, 60, activity)
				UiHelper.setTextViewStyle(viewHolder.titleLabel, R.dimen.font_size_little_large, 60, activity)
				UiHelper.setTextViewStyle(viewHolder.previewLabel, R.dimen.font_size_normal, 60, activity)
			}
			true -> {
				viewHolder.unreadView.visibility = View.INVISIBLE
				viewHolder.item.setBackgroundColor(UiHelper.getColorResource(activity, 3))
				UiHelper.setTextViewStyle(viewHolder.typeLabel, R.dimen.font_size_tiny_small, 86, activity)
				UiHelper.setTextViewStyle(viewHolder.titleLabel, R.dimen.font_size_little_large, 86, activity)
				UiHelper.setTextViewStyle(viewHolder.previewLabel, R.dimen.font_size_normal, 86, activity)
			}
		}
		// Every row's image gets a ClickAction built the same way, with code 10 and an array of
		// four nulls, whatever the alert.
		val itemListener = ClickAction(10, this, arrayOfNulls<String>(4))
		viewHolder.itemImage.setOnClickListener(itemListener)
		// The preview is hidden first and is shown again only if the entry has a non-empty preview
		// or the toggles below turn it on.
		viewHolder.previewLabel.visibility = View.GONE
		// title becomes the localized type name used in the spoken text. Any unknown type falls
		// back to the same string and icon as type "3". The time visibility set in these branches
		// is always overridden by the notice and roadworks check further down.
		val title = when (type) {
			"0" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_incident_red)
				val header = activity.getString(R.string.traffic_news_type_0)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = header
				header
			}
			"1" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_heavy_3x)
				val header = activity.getString(R.string.traffic_news_type_1)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_1)
				header
			}
			"2" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_railway_3x)
				val header = activity.getString(R.string.setting_notification_railway_incident_new)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = activity.getString(R.string.setting_notification_railway_incident_new)
				header
			}
			"3" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_other_news_3x)
				val header = activity.getString(R.string.traffic_news_type_3)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_3)
				header
			}
			"4" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_weather_alerts)
				val header = activity.getString(R.string.traffic_news_type_4)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_4)
				header
			}
			"5" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_td_news)
				val header = activity.getString(R.string.traffic_news_type_5)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_5)
				header
			}
			"6" -> {
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_public_transport_service_news)
				val header = activity.getString(R.string.traffic_news_type_6)
				viewHolder.timeLabel.visibility = View.VISIBLE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_6)
				header
			}
			"roadworks" -> {
				val header = activity.getString(R.string.traffic_news_type_rw_information)
				// Operator "B" picks the blue road-work icon; any other operator gets the default
				// one.
				if (operator == "B")
					viewHolder.iconView.setImageResource(R.drawable.map_layer_road_work_blue)
				else
					viewHolder.iconView.setImageResource(R.drawable.road_work_3x)
				viewHolder.timeLabel.visibility = View.GONE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_rw_information)
				header
			}
			"notice" -> {
				val header = activity.getString(R.string.traffic_news_type_arrangement)
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_arrangement)
				viewHolder.timeLabel.visibility = View.GONE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_arrangement)
				header
			}
			else -> {
				val header = activity.getString(R.string.traffic_news_type_3)
				viewHolder.iconView.setImageResource(R.drawable.traffic_news_other_news_3x)
				viewHolder.timeLabel.visibility = View.GONE
				viewHolder.typeLabel.text = activity.getString(R.string.traffic_news_type_3)
				header
			}
		}
		val preview = alert.preview
		if (preview != "") {
			viewHolder.previewLabel.visibility = View.VISIBLE
			viewHolder.previewLabel.text = preview
		}
		// The title label shows the header field from the content string, not the localized title;
		// the header vals inside the branches above are scoped to those branches.
		viewHolder.titleLabel.text = header
		if (type != "notice" && type != "roadworks") {
			// The typeface is reset to normal (style 0) first, so a row is bold only when both the
			// headline and preview flags are on.
			viewHolder.titleLabel.setTypeface(null, 0)
			if (Main.oblaLioHeadlineEnable && Main.oblaLioPreviewEnable) {
				viewHolder.titleLabel.setTypeface(null, Typeface.BOLD)
				viewHolder.titleLabel.visibility = View.VISIBLE
				viewHolder.previewLabel.visibility = View.VISIBLE
			}
			else if (Main.oblaLioHeadlineEnable) {
				viewHolder.titleLabel.visibility = View.VISIBLE
				viewHolder.previewLabel.visibility = View.GONE
			}
			else if (Main.oblaLioPreviewEnable) {
				viewHolder.titleLabel.visibility = View.GONE
				viewHolder.previewLabel.visibility = View.VISIBLE
			}
			else {
				viewHolder.titleLabel.visibility = View.GONE
				viewHolder.previewLabel.visibility = View.GONE
			}
		}
		// This decides the final time and period visibility. Notice and roadworks rows show only
		// the day in the period label; all others show "day time", for example "Mon 08:00".
		if (type == "notice" || type == "roadworks") {
			viewHolder.timeLabel.visibility = View.GONE
			viewHolder.periodLabel.visibility = View.VISIBLE
		}
		else {
			viewHolder.timeLabel.visibility = View.VISIBLE
			viewHolder.periodLabel.visibility = View.GONE
		}
		viewHolder.periodLabel.text = day
		viewHolder.timeLabel.text = "$day $time"
		UiHelper.setTextViewStyle(viewHolder.periodLabel, R.dimen.font_size_tiny_small, 46, activity)
		UiHelper.setTextViewStyle(viewHolder.timeLabel, R.dimen.font_size_tiny_small, 2, activity)
		val isVoiceoverEnable = Main.voiceoverEnable
		if (isVoiceoverEnable) {
			viewHolder.speakerView.visibility = View.VISIBLE
			val header = if (type != "notice" && type != "roadworks") {
				Helpers.concat3(title, ", ", alert.speech)
			}
			else {
				// Region codes HK, KL and NT map to their own localized names; any other code,
				// such as an empty field, gets the NA string.
				val regionName = when (region) {
					"HK" -> activity.getString(R.string.traffic_news_my_news_HK)
					"KL" -> activity.getString(R.string.traffic_news_my_news_KL)
					"NT" -> activity.getString(R.string.traffic_news_my_news_NT)
					else -> activity.getString(R.string.traffic_news_my_news_NA)
				}
				StringBuilder().append(title).append(", ").append(day).append(", ").append(regionName).append(", ").append(header).append(" ").toString()
			}
			// The speaker button receives the assembled spoken text and the row position, so each
			// row reads its own entry.
			viewHolder.speakerIcon.setOnClickListener(DispatchClickListener(this, header, position, 1))
		}
		else
			viewHolder.speakerView.visibility = View.GONE
		UiHelper.setViewBackgroundColor(viewHolder.speakerView, 34, 0, 0, activity)
		viewHolder.speakerIcon.setImageDrawable(UiHelper.getDrawableResource(activity, R.drawable.sound_3x, 8))
		// Marking the holder non-recyclable stops RecyclerView from reusing it for another
		// position.
		viewHolder.setIsRecyclable(false)
		// Without speech the description is "title day time header,unread,button". With speech,
		// the speech text follows the header. For a read entry the unread text is empty, so two
		// separators end up next to each other, as in "Jam,,button".
		when (alert.speech) {
			"" -> {
				val unread = if (alert.enabled)
					""
				else
					activity.getString(R.string.talkback_unread)
				val release = activity.getString(R.string.talkback_button)
				val separator = ","
				val builder = StringBuilder().append(title).append(" ").append(day).append(" ").append(time)
				builder.append(" ").append(header).append(separator).append(unread)
				viewHolder.item.contentDescription = builder.append(separator).append(release).toString()
			}
			else -> {
				val description = alert.speech
				val unread = if (alert.enabled)
					""
				else
					activity.getString(R.string.talkback_unread)
				val release = activity.getString(R.string.talkback_button)
				val separator = ","
				val builder = StringBuilder().append(title).append(" ").append(day).append(" ").append(time)
				builder.append(" ").append(header).append(" ").append(description)
				viewHolder.item.contentDescription = builder.append(separator).append(unread).append(separator).append(release).toString()
			}
		}
	}

	companion object
}
