package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.galbefen.R

/** Views of the my news summary (traffic_news_my_news_content_view); root is its LinearLayout. */
class TrafficNewsMyNewsContentViewBinding(
    val root: LinearLayout,
    val oblaLioMyNewsContent0Bar: LinearLayout,
    val oblaLioMyNewsContent0DetailLabel: TextView,
    val oblaLioMyNewsContent0DetailView: LinearLayout,
    val oblaLioMyNewsContent0Label: TextView,
    val oblaLioMyNewsContent0View: LinearLayout,
    val oblaLioMyNewsContent1Bar: LinearLayout,
    val oblaLioMyNewsContent1DetailView: LinearLayout,
    val oblaLioMyNewsContent1Label: TextView,
    val oblaLioMyNewsContent1View: LinearLayout,
    val oblaLioMyNewsContentAddressLabel: TextView,
    val oblaLioMyNewsContentAddressValue1: TextView,
    val oblaLioMyNewsContentAddressValue2: TextView,
    val oblaLioMyNewsContentAddressValue3: TextView,
    val oblaLioMyNewsContentDataView: LinearLayout,
    val oblaLioMyNewsContentDistrictLabel: TextView,
    val oblaLioMyNewsContentDistrictValue: TextView,
    val oblaLioMyNewsContentHomeImg: ImageView,
    val oblaLioMyNewsContentMtrLabel: TextView,
    val oblaLioMyNewsContentMtrValue: TextView,
    val oblaLioMyNewsContentNotificationLabel: TextView,
    val oblaLioMyNewsContentNotificationValue: TextView,
    val oblaLioMyNewsContentOfficeImg: ImageView,
    val oblaLioMyNewsContentOnOffLabel: TextView,
    val oblaLioMyNewsContentReceiveNotificationSwitch: Switch,
    val oblaLioMyNewsContentRoadLabel: TextView,
    val oblaLioMyNewsContentRoadValue: TextView,
    val oblaLioMyNewsContentSilentPeriodLabel: TextView,
    val oblaLioMyNewsContentSilentPeriodValue1: TextView,
    val oblaLioMyNewsContentSilentPeriodValue2: TextView,
    val oblaLioMyNewsContentSilentPeriodValue3: TextView,
    val oblaLioMyNewsContentTitleLabel: TextView,
    val oblaLioMyNewsContentTitleView: LinearLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TrafficNewsMyNewsContentViewBinding {
            val view = inflater.inflate(R.layout.traffic_news_my_news_content_view, null, false)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return TrafficNewsMyNewsContentViewBinding(
                view as LinearLayout,
                find(R.id.obla_lio_my_news_content0_bar),
                find(R.id.obla_lio_my_news_content0_detail_label),
                find(R.id.obla_lio_my_news_content0_detail_view),
                find(R.id.obla_lio_my_news_content0_label),
                find(R.id.obla_lio_my_news_content0_view),
                find(R.id.obla_lio_my_news_content1_bar),
                find(R.id.obla_lio_my_news_content1_detail_view),
                find(R.id.obla_lio_my_news_content1_label),
                find(R.id.obla_lio_my_news_content1_view),
                find(R.id.obla_lio_my_news_content_address_label),
                find(R.id.obla_lio_my_news_content_address_value1),
                find(R.id.obla_lio_my_news_content_address_value2),
                find(R.id.obla_lio_my_news_content_address_value3),
                find(R.id.obla_lio_my_news_content_data_view),
                find(R.id.obla_lio_my_news_content_district_label),
                find(R.id.obla_lio_my_news_content_district_value),
                find(R.id.obla_lio_my_news_content_home_img),
                find(R.id.obla_lio_my_news_content_mtr_label),
                find(R.id.obla_lio_my_news_content_mtr_value),
                find(R.id.obla_lio_my_news_content_notification_label),
                find(R.id.obla_lio_my_news_content_notification_value),
                find(R.id.obla_lio_my_news_content_office_img),
                find(R.id.obla_lio_my_news_content_on_off_label),
                find(R.id.obla_lio_my_news_content_receive_notification_switch),
                find(R.id.obla_lio_my_news_content_road_label),
                find(R.id.obla_lio_my_news_content_road_value),
                find(R.id.obla_lio_my_news_content_silent_period_label),
                find(R.id.obla_lio_my_news_content_silent_period_value1),
                find(R.id.obla_lio_my_news_content_silent_period_value2),
                find(R.id.obla_lio_my_news_content_silent_period_value3),
                find(R.id.obla_lio_my_news_content_title_label),
                find(R.id.obla_lio_my_news_content_title_view),
            )
        }
    }
}
