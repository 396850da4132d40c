/*
 * Inflates three layouts from a LayoutInflater and wraps each inflated root in a LayoutBinder that
 * exposes only that root view. Two of the factories walk a fixed list of child IDs. Each lookup is
 * cast to its expected widget type, and each check is nested inside the previous one, so the first
 * absent child stops the walk. A running int holds the ID being tested, so one shared throw at the
 * end can report that ID's resource name. The child views found are not kept, and the web view
 * factory checks only that inflation produced a view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbefen.R;
import com.galbefen.R.ViewIds;

import util.ViewFinder;

/**
 * Immutable holder for an inflated root. Instances come either from the static factories, which
 * validate the tree first, or from the public constructor, which performs no check at all.
 */
public final class LayoutBinder {
    /**
     * The inflated layout's top view. Every factory casts the inflated root to LinearLayout, so a
     * layout whose top element is another type fails with ClassCastException before any binder
     * exists. No child references are stored, so code that needs a child must look it up again
     * under this view.
     */
    public final LinearLayout root;

    /**
     * Stores the given layout as is, with no null or structure check, so a binder built directly
     * skips the child checks the factories perform.
     */
    public LayoutBinder(LinearLayout linearLayout) {
        // This is the only assignment to root, and the field is final, so a binder never changes
        // which view it wraps.
        this.root = linearLayout;
    }

    /**
     * Inflates base_web_view. Unlike the other two factories, it requires no children; it only
     * requires that inflation returned a view that can be cast to LinearLayout.
     */
    public static LayoutBinder inflateBaseWebView(LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, inflate returns the layout's own root,
        // detached from any hierarchy. The caller must place it in a window or container, and
        // root-level layout parameters from the XML are not resolved against a parent here.
        View inflate = layoutInflater.inflate(R.layout.base_web_view, null, false);
        // Tests the inflation result before the cast, so a null result becomes a
        // NullPointerException naming rootView rather than a binder that wraps null.
        if (inflate != null) {
            // The cast throws ClassCastException if the layout's top element is not a
            // LinearLayout.
            return new LayoutBinder((LinearLayout) inflate);
        }
        // Reached only when inflation yielded null; the message is the fixed word rootView, not a
        // resource name.
        throw new NullPointerException("rootView");
    }

    /**
     * Inflates nearby_type_view and requires a long fixed sequence of descendants before returning
     * a binder. The groups run in order: legend labels and views, drive car park radio buttons and
     * their group, metered then non-metered dialog rows, and finally the nearby_type containers,
     * scroll views, labels and switch. Reordering the checks changes only which ID is reported
     * when several are absent, never whether the call succeeds.
     */
    public static LayoutBinder inflateNearbyTypeView(LayoutInflater layoutInflater) {
        // Inflated detached, as in the web view factory. This same view is the search root for
        // every lookup below and becomes the binder's root at the end.
        View inflate = layoutInflater.inflate(R.layout.nearby_type_view, null, false);
        // Every required child must be present; otherwise report the first missing ID.
        int i = ViewIds.bottom_filter_dialog_legend_label;
        // Each test follows one pattern: store the ID in i, then look it up and cast it. The cast
        // is a runtime type check, so a child that exists under the right ID but is a different
        // widget raises ClassCastException instead of the missing-view message. The found view is
        // discarded; only its presence matters.
        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.bottom_filter_dialog_legend_label)) != null) {
            // i is assigned before each test, so it always equals the ID whose lookup failed. For
            // example, if both legend labels are found but legend_view is absent, i holds
            // bottom_filter_dialog_legend_view when control falls through to the throw.
            i = ViewIds.bottom_filter_dialog_legend_label2;
            if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.bottom_filter_dialog_legend_label2)) != null) {
                // The two legend labels must both be present before either legend container is
                // looked up.
                i = ViewIds.bottom_filter_dialog_legend_view;
                if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.bottom_filter_dialog_legend_view)) != null) {
                    i = ViewIds.bottom_filter_dialog_legend_view2;
                    // Second legend container; after this, the legend section is complete and the
                    // radio buttons are examined.
                    if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.bottom_filter_dialog_legend_view2)) != null) {
                        // Start of the drive car park radio options: others, car, coach, hgv, lgv,
                        // mini bus, motorcycle and truck. Each must be a RadioButton, which is
                        // narrower than the TextView checks used elsewhere.
                        i = ViewIds.cycle_filter_car_park_option_others_radio;
                        if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_car_park_option_others_radio)) != null) {
                            // For example, if the others radio is found but the car radio is
                            // missing, the walk stops here and none of the later coach through
                            // truck radios are looked up at all.
                            i = ViewIds.cycle_filter_drive_car_park_option_car_radio;
                            if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_car_radio)) != null) {
                                i = ViewIds.cycle_filter_drive_car_park_option_coach_radio;
                                if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_coach_radio)) != null) {
                                    i = ViewIds.cycle_filter_drive_car_park_option_hgv_radio;
                                    if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_hgv_radio)) != null) {
                                        i = ViewIds.cycle_filter_drive_car_park_option_lgv_radio;
                                        if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_lgv_radio)) != null) {
                                            i = ViewIds.cycle_filter_drive_car_park_option_mini_bus_radio;
                                            if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_mini_bus_radio)) != null) {
                                                // The motorcycle and truck radios are the last
                                                // buttons checked before their group.
                                                i = ViewIds.cycle_filter_drive_car_park_option_motorcycle_radio;
                                                if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_motorcycle_radio)) != null) {
                                                    i = ViewIds.cycle_filter_drive_car_park_option_truck_radio;
                                                    if (((RadioButton) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_option_truck_radio)) != null) {
                                                        i = ViewIds.cycle_filter_drive_car_park_options;
                                                        // The enclosing RadioGroup is checked after its
                                                        // buttons. If a button and the group are both
                                                        // absent, the button's ID is the one reported.
                                                        if (((RadioGroup) ViewFinder.findChildViewById(inflate, ViewIds.cycle_filter_drive_car_park_options)) != null) {
                                                        // Metered parking dialog checks begin. The bus,
                                                        // goods vehicle, light vehicle and spaces rows each
                                                        // repeat the same five steps in the same order:
                                                        // image container, label, Switch, switch ImageView,
                                                        // then row container.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_bus_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_bus_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_bus_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_bus_label)) != null) {
                                                        // Every _switch ID in the dialog sections is cast to
                                                        // android.widget.Switch, so a SwitchCompat or other
                                                        // toggle placed under these IDs would fail here with
                                                        // ClassCastException unless it extends that class.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_bus_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_bus_switch)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_bus_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_bus_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_bus_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_bus_view)) != null) {
                                                        // Second row, goods vehicle, using the same
                                                        // five-step order as the bus row above. For example,
                                                        // with the bus row complete but goods_vehicle_label
                                                        // absent, i names goods_vehicle_label.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_label)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_switch)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_goods_vehicle_view)) != null) {
                                                        // The dialog's own image and label are checked
                                                        // between the goods vehicle and light vehicle rows.
                                                        // Here the bare _img ID is an ImageView, while the
                                                        // _img_view IDs are LinearLayout containers.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_img)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_label)) != null) {
                                                        // Light vehicle row of the metered dialog, with all
                                                        // five steps, including the switch image.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_label)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_switch)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_switch_img)) != null) {
                                                        // Closing container of the light vehicle row; the
                                                        // spaces row follows.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_light_vehicle_view)) != null) {
                                                        // Spaces row, the last five-step row of the metered
                                                        // dialog.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_spaces_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_spaces_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_spaces_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_spaces_label)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_spaces_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_spaces_switch)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_spaces_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_spaces_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_spaces_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_spaces_view)) != null) {
                                                        // The metered dialog's own Switch and switch image
                                                        // are checked only after all its rows, followed by
                                                        // its outer container.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_switch)) != null) {
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_switch_img)) != null) {
                                                        // Outer metered dialog container; with it present,
                                                        // every metered dialog ID has been confirmed.
                                                        i = ViewIds.cycle_osp_metered_parking_dialog_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_metered_parking_dialog_view)) != null) {
                                                        // Non-metered dialog checks begin, using the same
                                                        // five-step pattern. Rows run in order: bus,
                                                        // disable, goods vehicle, then the dialog's image
                                                        // container and label, then light vehicle, motor
                                                        // cycles and spaces.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_bus_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_bus_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_bus_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_bus_label)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_bus_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_bus_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_bus_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_bus_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_bus_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_bus_view)) != null) {
                                                        // Disable row; this one appears only in the
                                                        // non-metered dialog, between bus and goods vehicle.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_disable_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_disable_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_disable_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_disable_label)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_disable_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_disable_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_disable_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_disable_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_disable_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_disable_view)) != null) {
                                                        // Goods vehicle row of the non-metered dialog,
                                                        // mirroring the metered one.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_label)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_goods_vehicle_view)) != null) {
                                                        // Unlike the metered dialog, no standalone ImageView
                                                        // under a bare _img ID is required here; only the
                                                        // image container and the label are checked.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_label)) != null) {
                                                        // Light vehicle row of the non-metered dialog.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_label)) != null) {
                                                        // After the Switch, this row goes straight to its
                                                        // row container. No light vehicle switch image ID is
                                                        // looked up in the non-metered dialog.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_light_vehicle_view)) != null) {
                                                        // Motor cycles row, a full five-step row that
                                                        // appears only in the non-metered dialog.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_label)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_motor_cycles_view)) != null) {
                                                        // Spaces row, the last row before the non-metered
                                                        // dialog's own switch, switch image and outer
                                                        // container.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_spaces_img_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_spaces_img_view)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_spaces_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_spaces_label)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_spaces_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_spaces_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_spaces_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_spaces_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_spaces_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_spaces_view)) != null) {
                                                        // The non-metered dialog's own Switch, switch image
                                                        // and container close this section, in the same
                                                        // order used for the metered dialog.
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_switch)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_switch_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_switch_img)) != null) {
                                                        i = ViewIds.cycle_osp_non_metered_parking_dialog_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_non_metered_parking_dialog_view)) != null) {
                                                        // Both scroll list containers are required as
                                                        // LinearLayout; a ScrollView placed directly under
                                                        // either ID would fail this cast.
                                                        i = ViewIds.cycle_osp_park_type_non_metered_dialog_scroll_list_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_park_type_non_metered_dialog_scroll_list_view)) != null) {
                                                        i = ViewIds.cycle_osp_type_dialog_scroll_list_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.cycle_osp_type_dialog_scroll_list_view)) != null) {
                                                        // Taxi section: a label, then a list container that
                                                        // is a LinearLayout, not a RecyclerView.
                                                        i = ViewIds.nearby_taxi_show_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_taxi_show_label)) != null) {
                                                        i = ViewIds.nearby_taxi_show_list;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_taxi_show_list)) != null) {
                                                        // Close image, then its container, then the content
                                                        // view.
                                                        i = ViewIds.nearby_type_close_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_close_img)) != null) {
                                                        i = ViewIds.nearby_type_close_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_close_view)) != null) {
                                                        i = ViewIds.nearby_type_content_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_content_view)) != null) {
                                                        // The cycling filter view must be a ScrollView. The
                                                        // three _filter_scroll IDs checked later are
                                                        // ScrollViews too, while every other container in
                                                        // this method is a LinearLayout.
                                                        i = ViewIds.nearby_type_cycling_filter_view;
                                                        if (((ScrollView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_cycling_filter_view)) != null) {
                                                        // Cycling layer container, checked after the cycling
                                                        // filter scroll view.
                                                        i = ViewIds.nearby_type_cycling_layer_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_cycling_layer_view)) != null) {
                                                        // Drive car park section: container, filter scroll
                                                        // and filter view, image, label, options label,
                                                        // Switch, then title.
                                                        i = ViewIds.nearby_type_drive_car_park;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_car_park)) != null) {
                                                        i = ViewIds.nearby_type_drive_carpark_filter_scroll;
                                                        if (((ScrollView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_filter_scroll)) != null) {
                                                        i = ViewIds.nearby_type_drive_carpark_filter_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_filter_view)) != null) {
                                                        i = ViewIds.nearby_type_drive_carpark_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_img)) != null) {
                                                        // The car park label and the options label are
                                                        // distinct TextViews and both are required.
                                                        i = ViewIds.nearby_type_drive_carpark_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_label)) != null) {
                                                        i = ViewIds.nearby_type_drive_carpark_options_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_options_label)) != null) {
                                                        // This Switch sits outside the dialog sections but
                                                        // is cast the same way.
                                                        i = ViewIds.nearby_type_drive_carpark_switch;
                                                        if (((Switch) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_switch)) != null) {
                                                        i = ViewIds.nearby_type_drive_carpark_title;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_carpark_title)) != null) {
                                                        // On-street parking section: filter scroll, filter
                                                        // view, then title.
                                                        i = ViewIds.nearby_type_drive_on_street_parking_filter_scroll;
                                                        if (((ScrollView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_on_street_parking_filter_scroll)) != null) {
                                                        i = ViewIds.nearby_type_drive_on_street_parking_filter_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_on_street_parking_filter_view)) != null) {
                                                        i = ViewIds.nearby_type_drive_on_street_parking_title;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_drive_on_street_parking_title)) != null) {
                                                        // General filter label, then the on-street legend
                                                        // title and its container.
                                                        i = ViewIds.nearby_type_filter_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_filter_label)) != null) {
                                                        i = ViewIds.nearby_type_on_street_park_legend_title;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_on_street_park_legend_title)) != null) {
                                                        i = ViewIds.nearby_type_on_street_parking_legend_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_on_street_parking_legend_view)) != null) {
                                                        // Scroll content container, show label, then show
                                                        // list, which is again a plain LinearLayout.
                                                        i = ViewIds.nearby_type_scroll_content_view;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_scroll_content_view)) != null) {
                                                        i = ViewIds.nearby_type_show_label;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_show_label)) != null) {
                                                        i = ViewIds.nearby_type_show_list;
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_show_list)) != null) {
                                                        // The root cast happens here, after all earlier
                                                        // children are confirmed but before the last three
                                                        // checks. A root that is not a LinearLayout
                                                        // therefore raises ClassCastException only when
                                                        // those earlier children exist, and the final three
                                                        // lookups never run.
                                                        LinearLayout linearLayout = (LinearLayout) inflate;
                                                        // The xbi filter scroll, title and view are the last
                                                        // three required children.
                                                        i = ViewIds.nearby_type_xbi_filter_scroll;
                                                        if (((ScrollView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_xbi_filter_scroll)) != null) {
                                                        i = ViewIds.nearby_type_xbi_filter_title;
                                                        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_xbi_filter_title)) != null) {
                                                        i = ViewIds.nearby_type_xbi_filter_view;
                                                        // Last check; if nearby_type_xbi_filter_view is
                                                        // absent, i names it in the message.
                                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.nearby_type_xbi_filter_view)) != null) {
                                                        // Reached only when every lookup returned non-null.
                                                        // It wraps the root already cast at the step above.
                                                        return new LayoutBinder(linearLayout);
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shared failure exit: a failed test leaves every enclosing block and lands here with i
        // still holding the failing ID. getResourceName gives the qualified name in
        // package:type/entry form, so the message names the view instead of printing a raw
        // integer. Only the first absent child is reported, even when several are missing.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    /**
     * Inflates simple_search_dialog and requires, in order, its history, loading, empty-state,
     * result, search field and top menu children. It uses the same i-tracking pattern and the same
     * message format on failure.
     */
    public static LayoutBinder inflateSimpleSearchDialog(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.simple_search_dialog, null, false);
        // i starts at the first ID, so a failure on the very first lookup already reports
        // history_label.
        int i = ViewIds.simple_search_dialog_history_label;
        if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_history_label)) != null) {
            i = ViewIds.simple_search_dialog_history_recycler_view;
            // Must be an androidx RecyclerView; any other widget under this ID fails the cast with
            // ClassCastException rather than with the missing-view message.
            if (((RecyclerView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_history_recycler_view)) != null) {
                i = ViewIds.simple_search_dialog_history_view;
                // History container, checked after the history label and list inside it.
                if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_history_view)) != null) {
                    i = ViewIds.simple_search_dialog_loading_label;
                    // Loading section: label, then container.
                    if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_loading_label)) != null) {
                        i = ViewIds.simple_search_dialog_loading_view;
                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_loading_view)) != null) {
                            i = ViewIds.simple_search_dialog_no_history_label;
                            // Two separate empty-state labels are required, one for no history and
                            // one for no result, checked before the result list.
                            if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_no_history_label)) != null) {
                                i = ViewIds.simple_search_dialog_no_result_label;
                                if (((TextView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_no_result_label)) != null) {
                                    i = ViewIds.simple_search_dialog_recycler_view;
                                    // Second RecyclerView, for results, followed by its result
                                    // container.
                                    if (((RecyclerView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_recycler_view)) != null) {
                                        i = ViewIds.simple_search_dialog_result_view;
                                        if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_result_view)) != null) {
                                            i = ViewIds.simple_search_dialog_search_field;
                                            // The search field must be an EditText. EditText
                                            // extends TextView, so a plain TextView under this ID
                                            // fails the cast.
                                            if (((EditText) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_search_field)) != null) {
                                                i = ViewIds.simple_search_dialog_search_go_view;
                                                // The go view container, then the top menu container
                                                // and its image, close the sequence.
                                                if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_search_go_view)) != null) {
                                                    i = ViewIds.simple_search_dialog_top_menu;
                                                    if (((LinearLayout) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_top_menu)) != null) {
                                                        i = ViewIds.simple_search_dialog_top_menu_img;
                                                        if (((ImageView) ViewFinder.findChildViewById(inflate, ViewIds.simple_search_dialog_top_menu_img)) != null) {
                                                            // Unlike the nearby factory, the root is cast only
                                                            // after all checks pass, so a missing child is
                                                            // reported before a wrong root type.
                                                            return new LayoutBinder((LinearLayout) inflate);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same shared exit as the nearby factory, reached with i naming the first absent child of
        // the search dialog.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
