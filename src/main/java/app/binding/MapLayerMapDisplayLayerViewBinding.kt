package app.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** Views of the map_layer_map_display_layer_view layout; root is its top layout. */
class MapLayerMapDisplayLayerViewBinding(
    val root: LinearLayout,
    val mapLayerMapDisplayLayerView: LinearLayout,
    val mapLayerMapDisplayLayerViewLabelViewTv: TextView,
    val mapLayerMapDisplayLayerViewMapStyleView: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1LeftBv: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1LeftContainer: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1LeftCv: androidx.cardview.widget.CardView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1LeftTv: TextView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1RightBv: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1RightContainer: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1RightCv: androidx.cardview.widget.CardView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine1RightTv: TextView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2LeftBv: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2LeftContainer: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2LeftCv: androidx.cardview.widget.CardView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2LeftTv: TextView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2RightBv: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2RightContainer: LinearLayout,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2RightCv: androidx.cardview.widget.CardView,
    val mapLayerMapDisplayLayerViewMapStyleViewLine2RightTv: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MapLayerMapDisplayLayerViewBinding = bind(inflater.inflate(R.layout.map_layer_map_display_layer_view, null, false))

        @JvmStatic
        fun bind(view: View): MapLayerMapDisplayLayerViewBinding {
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return MapLayerMapDisplayLayerViewBinding(
                view as LinearLayout,
                find(R.id.map_layer_map_display_layer_view),
                find(R.id.map_layer_map_display_layer_view_label_view_tv),
                find(R.id.map_layer_map_display_layer_view_map_style_view),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_left_bv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_left_container),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_left_cv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_left_tv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_right_bv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_right_container),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_right_cv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line1_right_tv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_left_bv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_left_container),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_left_cv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_left_tv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_right_bv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_right_container),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_right_cv),
                find(R.id.map_layer_map_display_layer_view_map_style_view_line2_right_tv),
            )
        }
    }
}
