/*
 * Holds 107 views of the transport info layout, one final field per view id, and builds them all
 * in a single inflate call. inflate passes each findViewById result by position, so the nth
 * argument lands in the nth field. The field names carry no id; the mapping exists only in that
 * argument list. No lookup is checked: an absent id leaves its field null, while a view of another
 * class under an id throws ClassCastException during inflate. Fields are grouped by the layout's
 * sections, such as bus, ferry, gmb, residents, taxi and tram.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbefen.R;

public final class ScreenBinding {
    /**
     * button1 and button2 receive the deeplink test buttons with the bus and gmb ids, in that
     * order.
     */
    public final Button button1;
    public final Button button2;
    /**
     * textView1 through layout5 take the eleven transport_info_bus_ ids: bookmark label and list,
     * content ScrollView, history label and list, the two empty-state labels, the recycler, the
     * scroll and search-field layouts, and the bus section view.
     */
    public final TextView textView1;
    public final LinearLayout layout1;
    public final ScrollView scrollView1;
    public final TextView textView2;
    public final LinearLayout layout2;
    /**
     * textView3 and textView4 are the bus section's no-bookmark and no-history labels, in that
     * order.
     */
    public final TextView textView3;
    public final TextView textView4;
    /**
     * The bus section's RecyclerView, bound separately from its bookmark and history
     * LinearLayouts.
     */
    public final RecyclerView recyclerView1;
    /**
     * layout3 is bound from bus_scroll_view but typed LinearLayout, so that id must name a
     * LinearLayout in the layout file, or inflate throws ClassCastException.
     */
    public final LinearLayout layout3;
    public final LinearLayout layout4;
    public final LinearLayout layout5;
    /**
     * horizontalScrollView1 and layout6 come from transport_info_content_scroll_view and
     * transport_info_content_view, the only ids besides the deeplink buttons that carry no section
     * segment.
     */
    public final HorizontalScrollView horizontalScrollView1;
    public final LinearLayout layout6;
    /**
     * textView5 to textView7 and layout7 to layout9 are the three eta item labels and item views,
     * indices 1 to 3 in order; textView8 is eta_label1.
     */
    public final TextView textView5;
    public final TextView textView6;
    public final TextView textView7;
    public final LinearLayout layout7;
    public final LinearLayout layout8;
    public final LinearLayout layout9;
    public final TextView textView8;
    /**
     * recyclerView2, horizontalScrollView2, layout10 and layout11 are the ferry recycler, scroll
     * view, search field and section view; the ferry scroll id binds as a HorizontalScrollView,
     * while bus_scroll_view binds as a LinearLayout.
     */
    public final RecyclerView recyclerView2;
    public final HorizontalScrollView horizontalScrollView2;
    public final LinearLayout layout10;
    public final LinearLayout layout11;
    /**
     * layout12 through layout19 cover the gmb section in 22 fields, running from its buttons view
     * to its section view in the order the ids appear in inflate.
     */
    public final LinearLayout layout12;
    /**
     * button3 is the gmb all button; button4, button5 and button6 are its hk, kl and nt buttons.
     */
    public final Button button3;
    /**
     * textView9 and textView10 are the gmb bookmark label and the remark label that follows it.
     */
    public final TextView textView9;
    public final TextView textView10;
    /**
     * layout13 is the gmb bookmark list and scrollView2 the gmb content view.
     */
    public final LinearLayout layout13;
    public final ScrollView scrollView2;
    /**
     * textView11, layout14 and layout15 are the gmb history label, history list and history view.
     */
    public final TextView textView11;
    public final LinearLayout layout14;
    public final LinearLayout layout15;
    public final Button button4;
    /**
     * textView12 and layout16 pair with the hk button; the kl button, button5, has no label or
     * view field of its own.
     */
    public final TextView textView12;
    public final LinearLayout layout16;
    public final Button button5;
    /**
     * textView13 and textView14 are the gmb no-bookmark and no-history labels; textView15 and
     * layout17 are its note label and note view.
     */
    public final TextView textView13;
    public final TextView textView14;
    public final TextView textView15;
    public final LinearLayout layout17;
    public final Button button6;
    /**
     * textView16 is the nt label; recyclerView3, layout18 and layout19 then close the gmb section
     * as its recycler, search field and section view.
     */
    public final TextView textView16;
    public final RecyclerView recyclerView3;
    public final LinearLayout layout18;
    public final LinearLayout layout19;
    /**
     * textView17 to textView19 and layout20 to layout22 are the lrt item labels and item views,
     * indices 1 to 3.
     */
    public final TextView textView17;
    public final TextView textView18;
    public final TextView textView19;
    public final LinearLayout layout20;
    public final LinearLayout layout21;
    public final LinearLayout layout22;
    /**
     * button7 to button12 take six buttons whose id suffixes are, in order, button11, button12,
     * button2, button31, button32 and button4, so field numbers do not track id numbers; that
     * section's three item labels, three item views, two labels and ScrollView follow in
     * textView20 through scrollView3.
     */
    public final Button button7;
    public final Button button8;
    public final Button button9;
    public final Button button10;
    public final Button button11;
    public final Button button12;
    public final TextView textView20;
    public final TextView textView21;
    public final TextView textView22;
    public final LinearLayout layout23;
    public final LinearLayout layout24;
    public final LinearLayout layout25;
    public final TextView textView23;
    public final TextView textView24;
    public final ScrollView scrollView3;
    /**
     * layout26 through layout33 repeat the gmb pattern for the residents ids, again 22 fields from
     * buttons view to section view, so the two sections correspond field for field: layout12 to
     * layout26, button3 to button13, and so on down to layout19 and layout33.
     */
    public final LinearLayout layout26;
    /**
     * button13 is the residents all button; button14, button15 and button16 are its hk, kl and nt
     * buttons.
     */
    public final Button button13;
    public final TextView textView25;
    public final TextView textView26;
    public final LinearLayout layout27;
    /**
     * scrollView4 is the residents content view, placed between the bookmark list layout27 and the
     * history label textView27 just as scrollView2 is in the gmb section.
     */
    public final ScrollView scrollView4;
    public final TextView textView27;
    public final LinearLayout layout28;
    public final LinearLayout layout29;
    public final Button button14;
    public final TextView textView28;
    public final LinearLayout layout30;
    public final Button button15;
    public final TextView textView29;
    public final TextView textView30;
    public final TextView textView31;
    public final LinearLayout layout31;
    public final Button button16;
    public final TextView textView32;
    /**
     * recyclerView4 is the residents recycler; layout32 and layout33 are its search field and
     * section view.
     */
    public final RecyclerView recyclerView4;
    public final LinearLayout layout32;
    public final LinearLayout layout33;
    /**
     * textView33 and scrollView5 are the rmb content label and rmb view.
     */
    public final TextView textView33;
    public final ScrollView scrollView5;
    /**
     * textView34 with layout34 and textView35 with layout35 are the taxi1 and taxi2 label and view
     * pairs; button17 and button18 are the two taxi buttons, and layout36 and layout37 are the
     * taxi content and section views.
     */
    public final TextView textView34;
    public final LinearLayout layout34;
    public final TextView textView35;
    public final LinearLayout layout35;
    public final Button button17;
    public final Button button18;
    public final LinearLayout layout36;
    public final LinearLayout layout37;
    /**
     * recyclerView5 and layout38 are the tram recycler and section view; the tram section binds no
     * search field.
     */
    public final RecyclerView recyclerView5;
    public final LinearLayout layout38;
    /**
     * textView36, layout39, textView37 and scrollView6 are the last four arguments: wt item
     * label1, item view1, label1 and the wt ScrollView.
     */
    public final TextView textView36;
    public final LinearLayout layout39;
    public final TextView textView37;
    public final ScrollView scrollView6;

    /**
     * Assigns each parameter to the field of the same name; this parameter order is the contract
     * inflate relies on, so adding or moving a view means editing the field list, this list and
     * the inflate arguments at the same position.
     */
    public ScreenBinding(Button button1, Button button2, TextView textView1, LinearLayout layout1,
            ScrollView scrollView1, TextView textView2, LinearLayout layout2, TextView textView3,
            TextView textView4, RecyclerView recyclerView1, LinearLayout layout3, LinearLayout layout4,
            LinearLayout layout5, HorizontalScrollView horizontalScrollView1, LinearLayout layout6,
            TextView textView5, TextView textView6, TextView textView7, LinearLayout layout7,
            LinearLayout layout8, LinearLayout layout9, TextView textView8, RecyclerView recyclerView2,
            HorizontalScrollView horizontalScrollView2, LinearLayout layout10, LinearLayout layout11,
            LinearLayout layout12, Button button3, TextView textView9, TextView textView10,
            LinearLayout layout13, ScrollView scrollView2, TextView textView11, LinearLayout layout14,
            LinearLayout layout15, Button button4, TextView textView12, LinearLayout layout16,
            Button button5, TextView textView13, TextView textView14, TextView textView15,
            LinearLayout layout17, Button button6, TextView textView16, RecyclerView recyclerView3,
            LinearLayout layout18, LinearLayout layout19, TextView textView17, TextView textView18,
            TextView textView19, LinearLayout layout20, LinearLayout layout21, LinearLayout layout22,
            Button button7, Button button8, Button button9, Button button10, Button button11,
            Button button12, TextView textView20, TextView textView21, TextView textView22,
            LinearLayout layout23, LinearLayout layout24, LinearLayout layout25, TextView textView23,
            TextView textView24, ScrollView scrollView3, LinearLayout layout26, Button button13,
            TextView textView25, TextView textView26, LinearLayout layout27, ScrollView scrollView4,
            TextView textView27, LinearLayout layout28, LinearLayout layout29, Button button14,
            TextView textView28, LinearLayout layout30, Button button15, TextView textView29,
            TextView textView30, TextView textView31, LinearLayout layout31, Button button16,
            TextView textView32, RecyclerView recyclerView4, LinearLayout layout32,
            LinearLayout layout33, TextView textView33, ScrollView scrollView5, TextView textView34,
            LinearLayout layout34, TextView textView35, LinearLayout layout35, Button button17,
            Button button18, LinearLayout layout36, LinearLayout layout37, RecyclerView recyclerView5,
            LinearLayout layout38, TextView textView36, LinearLayout layout39, TextView textView37,
            ScrollView scrollView6) {
        this.button1 = button1;
        this.button2 = button2;
        this.textView1 = textView1;
        this.layout1 = layout1;
        this.scrollView1 = scrollView1;
        this.textView2 = textView2;
        this.layout2 = layout2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.recyclerView1 = recyclerView1;
        this.layout3 = layout3;
        this.layout4 = layout4;
        this.layout5 = layout5;
        this.horizontalScrollView1 = horizontalScrollView1;
        this.layout6 = layout6;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.layout7 = layout7;
        this.layout8 = layout8;
        this.layout9 = layout9;
        this.textView8 = textView8;
        this.recyclerView2 = recyclerView2;
        this.horizontalScrollView2 = horizontalScrollView2;
        this.layout10 = layout10;
        this.layout11 = layout11;
        this.layout12 = layout12;
        this.button3 = button3;
        this.textView9 = textView9;
        this.textView10 = textView10;
        this.layout13 = layout13;
        this.scrollView2 = scrollView2;
        this.textView11 = textView11;
        this.layout14 = layout14;
        this.layout15 = layout15;
        this.button4 = button4;
        this.textView12 = textView12;
        this.layout16 = layout16;
        this.button5 = button5;
        this.textView13 = textView13;
        this.textView14 = textView14;
        this.textView15 = textView15;
        this.layout17 = layout17;
        this.button6 = button6;
        this.textView16 = textView16;
        this.recyclerView3 = recyclerView3;
        this.layout18 = layout18;
        this.layout19 = layout19;
        this.textView17 = textView17;
        this.textView18 = textView18;
        this.textView19 = textView19;
        this.layout20 = layout20;
        this.layout21 = layout21;
        this.layout22 = layout22;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.button10 = button10;
        this.button11 = button11;
        this.button12 = button12;
        this.textView20 = textView20;
        this.textView21 = textView21;
        this.textView22 = textView22;
        this.layout23 = layout23;
        this.layout24 = layout24;
        this.layout25 = layout25;
        this.textView23 = textView23;
        this.textView24 = textView24;
        this.scrollView3 = scrollView3;
        this.layout26 = layout26;
        this.button13 = button13;
        this.textView25 = textView25;
        this.textView26 = textView26;
        this.layout27 = layout27;
        this.scrollView4 = scrollView4;
        this.textView27 = textView27;
        this.layout28 = layout28;
        this.layout29 = layout29;
        this.button14 = button14;
        this.textView28 = textView28;
        this.layout30 = layout30;
        this.button15 = button15;
        this.textView29 = textView29;
        this.textView30 = textView30;
        this.textView31 = textView31;
        this.layout31 = layout31;
        this.button16 = button16;
        this.textView32 = textView32;
        this.recyclerView4 = recyclerView4;
        this.layout32 = layout32;
        this.layout33 = layout33;
        this.textView33 = textView33;
        this.scrollView5 = scrollView5;
        this.textView34 = textView34;
        this.layout34 = layout34;
        this.textView35 = textView35;
        this.layout35 = layout35;
        this.button17 = button17;
        this.button18 = button18;
        this.layout36 = layout36;
        this.layout37 = layout37;
        this.recyclerView5 = recyclerView5;
        this.layout38 = layout38;
        this.textView36 = textView36;
        this.layout39 = layout39;
        this.textView37 = textView37;
        this.scrollView6 = scrollView6;
    }

    /**
     * Inflates R.layout.transport_info_view without a parent and binds its views in field order.
     * Its root is the content view (layout6), so the caller can add it to any container.
     */
    public static ScreenBinding inflate(LayoutInflater inflater) {
        // root.findViewById searches root and all its descendants; it is called directly here
        // rather than through ViewFinder, and its null results are passed on unchecked.
        View root = inflater.inflate(R.layout.transport_info_view, null, false);
        // Each cast applies to a lookup result: a null passes through and is stored, while a view
        // of the wrong class throws ClassCastException before the constructor runs, so a partly
        // built binding is never returned.
        return new ScreenBinding(
                (Button) root.findViewById(R.id.deeplink_bus_test_btn),
                (Button) root.findViewById(R.id.deeplink_gmb_test_btn),
                (TextView) root.findViewById(R.id.transport_info_bus_bookmark_label),
                (LinearLayout) root.findViewById(R.id.transport_info_bus_bookmark_list),
                (ScrollView) root.findViewById(R.id.transport_info_bus_content_view),
                (TextView) root.findViewById(R.id.transport_info_bus_history_label),
                (LinearLayout) root.findViewById(R.id.transport_info_bus_history_list),
                (TextView) root.findViewById(R.id.transport_info_bus_no_bookmark_label),
                (TextView) root.findViewById(R.id.transport_info_bus_no_history_label),
                (RecyclerView) root.findViewById(R.id.transport_info_bus_recycler_view),
                (LinearLayout) root.findViewById(R.id.transport_info_bus_scroll_view),
                (LinearLayout) root.findViewById(R.id.transport_info_bus_search_field_view),
                (LinearLayout) root.findViewById(R.id.transport_info_bus_view),
                (HorizontalScrollView) root.findViewById(R.id.transport_info_content_scroll_view),
                (LinearLayout) root.findViewById(R.id.transport_info_content_view),
                (TextView) root.findViewById(R.id.transport_info_eta_item_label1),
                (TextView) root.findViewById(R.id.transport_info_eta_item_label2),
                (TextView) root.findViewById(R.id.transport_info_eta_item_label3),
                (LinearLayout) root.findViewById(R.id.transport_info_eta_item_view1),
                (LinearLayout) root.findViewById(R.id.transport_info_eta_item_view2),
                (LinearLayout) root.findViewById(R.id.transport_info_eta_item_view3),
                (TextView) root.findViewById(R.id.transport_info_eta_label1),
                (RecyclerView) root.findViewById(R.id.transport_info_ferry_recycler_view),
                (HorizontalScrollView) root.findViewById(R.id.transport_info_ferry_scroll_view),
                (LinearLayout) root.findViewById(R.id.transport_info_ferry_search_field_view),
                (LinearLayout) root.findViewById(R.id.transport_info_ferry_view),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_buttons_view),
                (Button) root.findViewById(R.id.transport_info_gmb_all_button),
                (TextView) root.findViewById(R.id.transport_info_gmb_bookmark_label),
                (TextView) root.findViewById(R.id.transport_info_gmb_bookmark_label_remark),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_bookmark_list),
                (ScrollView) root.findViewById(R.id.transport_info_gmb_content_view),
                (TextView) root.findViewById(R.id.transport_info_gmb_history_label),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_history_list),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_history_view),
                (Button) root.findViewById(R.id.transport_info_gmb_hk_button),
                (TextView) root.findViewById(R.id.transport_info_gmb_hk_label),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_hk_view),
                (Button) root.findViewById(R.id.transport_info_gmb_kl_button),
                (TextView) root.findViewById(R.id.transport_info_gmb_no_bookmark_label),
                (TextView) root.findViewById(R.id.transport_info_gmb_no_history_label),
                (TextView) root.findViewById(R.id.transport_info_gmb_note_label),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_note_view),
                (Button) root.findViewById(R.id.transport_info_gmb_nt_button),
                (TextView) root.findViewById(R.id.transport_info_gmb_nt_label),
                (RecyclerView) root.findViewById(R.id.transport_info_gmb_recycler_view),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_search_field_view),
                (LinearLayout) root.findViewById(R.id.transport_info_gmb_view),
                (TextView) root.findViewById(R.id.transport_info_lrt_item_label1),
                (TextView) root.findViewById(R.id.transport_info_lrt_item_label2),
                (TextView) root.findViewById(R.id.transport_info_lrt_item_label3),
                (LinearLayout) root.findViewById(R.id.transport_info_lrt_item_view1),
                (LinearLayout) root.findViewById(R.id.transport_info_lrt_item_view2),
                (LinearLayout) root.findViewById(R.id.transport_info_lrt_item_view3),
                (Button) root.findViewById(R.id.transport_info_mtr_button11),
                (Button) root.findViewById(R.id.transport_info_mtr_button12),
                (Button) root.findViewById(R.id.transport_info_mtr_button2),
                (Button) root.findViewById(R.id.transport_info_mtr_button31),
                (Button) root.findViewById(R.id.transport_info_mtr_button32),
                (Button) root.findViewById(R.id.transport_info_mtr_button4),
                (TextView) root.findViewById(R.id.transport_info_mtr_item_label1),
                (TextView) root.findViewById(R.id.transport_info_mtr_item_label2),
                (TextView) root.findViewById(R.id.transport_info_mtr_item_label3),
                (LinearLayout) root.findViewById(R.id.transport_info_mtr_item_view1),
                (LinearLayout) root.findViewById(R.id.transport_info_mtr_item_view2),
                (LinearLayout) root.findViewById(R.id.transport_info_mtr_item_view3),
                (TextView) root.findViewById(R.id.transport_info_mtr_label1),
                (TextView) root.findViewById(R.id.transport_info_mtr_label2),
                (ScrollView) root.findViewById(R.id.transport_info_mtr_view),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_buttons_view),
                (Button) root.findViewById(R.id.transport_info_residents_all_button),
                (TextView) root.findViewById(R.id.transport_info_residents_bookmark_label),
                (TextView) root.findViewById(R.id.transport_info_residents_bookmark_label_remark),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_bookmark_list),
                (ScrollView) root.findViewById(R.id.transport_info_residents_content_view),
                (TextView) root.findViewById(R.id.transport_info_residents_history_label),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_history_list),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_history_view),
                (Button) root.findViewById(R.id.transport_info_residents_hk_button),
                (TextView) root.findViewById(R.id.transport_info_residents_hk_label),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_hk_view),
                (Button) root.findViewById(R.id.transport_info_residents_kl_button),
                (TextView) root.findViewById(R.id.transport_info_residents_no_bookmark_label),
                (TextView) root.findViewById(R.id.transport_info_residents_no_history_label),
                (TextView) root.findViewById(R.id.transport_info_residents_note_label),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_note_view),
                (Button) root.findViewById(R.id.transport_info_residents_nt_button),
                (TextView) root.findViewById(R.id.transport_info_residents_nt_label),
                (RecyclerView) root.findViewById(R.id.transport_info_residents_recycler_view),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_search_field_view),
                (LinearLayout) root.findViewById(R.id.transport_info_residents_view),
                (TextView) root.findViewById(R.id.transport_info_rmb_content),
                (ScrollView) root.findViewById(R.id.transport_info_rmb_view),
                (TextView) root.findViewById(R.id.transport_info_taxi1_label),
                (LinearLayout) root.findViewById(R.id.transport_info_taxi1_view),
                (TextView) root.findViewById(R.id.transport_info_taxi2_label),
                (LinearLayout) root.findViewById(R.id.transport_info_taxi2_view),
                (Button) root.findViewById(R.id.transport_info_taxi_button1),
                (Button) root.findViewById(R.id.transport_info_taxi_button2),
                (LinearLayout) root.findViewById(R.id.transport_info_taxi_content_view),
                (LinearLayout) root.findViewById(R.id.transport_info_taxi_view),
                (RecyclerView) root.findViewById(R.id.transport_info_tram_recycler_view),
                (LinearLayout) root.findViewById(R.id.transport_info_tram_view),
                (TextView) root.findViewById(R.id.transport_info_wt_item_label1),
                (LinearLayout) root.findViewById(R.id.transport_info_wt_item_view1),
                (TextView) root.findViewById(R.id.transport_info_wt_label1),
                (ScrollView) root.findViewById(R.id.transport_info_wt_view));
    }
}
