package app.bookmark3

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout

/** Views of the scheduled ETA push setting page (route_stop_push_setting_view). */
class RouteStopPushSettingViewBinding(
    @JvmField val routeStopPushSettingButton1: Button,
    @JvmField val routeStopPushSettingButton2: Button,
    @JvmField val routeStopPushSettingButton3: Button,
    @JvmField val routeStopPushSettingButtonView1: LinearLayout,
    @JvmField val routeStopPushSettingButtonView2: LinearLayout,
    @JvmField val routeStopPushSettingFlexbox1: FlexboxLayout,
    @JvmField val routeStopPushSettingFlexbox2: FlexboxLayout,
    @JvmField val routeStopPushSettingHeaderView: LinearLayout,
    @JvmField val routeStopPushSettingLabel: TextView,
    @JvmField val routeStopPushSettingPeriodLabel1: TextView,
    @JvmField val routeStopPushSettingPeriodLabel2: TextView,
    @JvmField val routeStopPushSettingTimeLabel1: TextView,
    @JvmField val routeStopPushSettingTimeLabel2: TextView,
    @JvmField val routeStopPushSettingTimeValue1: TextView,
    @JvmField val routeStopPushSettingTimeValue2: TextView,
    @JvmField val root: LinearLayout
)
