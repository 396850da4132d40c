/*
 * Inflates the traffic_news_view layout and collects typed references to its child views into one
 * immutable holder, so callers read public fields instead of looking views up by ID. The static
 * inflate method walks a fixed chain of resource IDs, resolving each through
 * util.ViewFinder.findChildViewById against the new root, casting it to the expected widget type
 * and going on only while results are non-null. When every lookup succeeds, it passes the views,
 * plus the root cast to LinearLayout, to the constructor, whose parameter order mirrors the field
 * order. When a lookup yields null, the shared id variable still names that view, and the single
 * throw at the end reports it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galbefen.R;

/**
 * Holds only view references and does no work after construction. Every field is public and final,
 * so a binding can be passed around but never pointed at another tree. Keeping a binding reachable
 * also keeps the whole inflated hierarchy reachable, through rootView and through every child
 * field.
 */
public final class OblaLioViewBinding {
    /**
     * Set from traffic_news_arrangement_hk_bar, the first lookup whose result is stored. It comes
     * right after the unstored arrangement border check, so that border must exist before this
     * field is ever reached.
     */
    public final LinearLayout oblaLioArrangementHkBar;
    /**
     * Comes from traffic_news_arrangement_hk_icon and must be an ImageView, or a subclass of it,
     * in the layout, because inflate casts the found view before testing it for null.
     */
    public final ImageView oblaLioArrangementHkIcon;
    /**
     * Resolved from traffic_news_arrangement_hk_label. Any TextView subclass at that ID passes the
     * cast, while a plain View there throws ClassCastException instead of the missing-view
     * message.
     */
    public final TextView oblaLioArrangementHkLabel;
    /**
     * Bound to traffic_news_arrangement_hk_view, which closes the first group of four lookups. The
     * same bar, icon, label and view shape repeats for the other groups below.
     */
    public final LinearLayout oblaLioArrangementHkView;
    /**
     * From traffic_news_arrangement_kl_bar. The kl group is checked only after the whole hk group
     * has been found, so a missing hk view hides any problem in the kl group.
     */
    public final LinearLayout oblaLioArrangementKlBar;
    /**
     * From traffic_news_arrangement_kl_icon, cast to ImageView. Like every field, it is non-null
     * whenever the binding was produced by inflate.
     */
    public final ImageView oblaLioArrangementKlIcon;
    /**
     * From traffic_news_arrangement_kl_label. It is held as a TextView, so callers can call
     * setText and similar methods without a further cast.
     */
    public final TextView oblaLioArrangementKlLabel;
    /**
     * From traffic_news_arrangement_kl_view, the last lookup of the kl group before inflate moves
     * on to the na group.
     */
    public final LinearLayout oblaLioArrangementKlView;
    /**
     * From traffic_news_arrangement_na_bar. The fields are declared sorted by name, and that is
     * also the order in which the constructor takes its arguments and inflate performs its
     * lookups.
     */
    public final LinearLayout oblaLioArrangementNaBar;
    /**
     * From traffic_news_arrangement_na_icon, cast to ImageView before its null test, like every
     * other lookup.
     */
    public final ImageView oblaLioArrangementNaIcon;
    /**
     * From traffic_news_arrangement_na_label. If this view is missing, the failure reports this
     * ID, because id is reassigned just before the lookup.
     */
    public final TextView oblaLioArrangementNaLabel;
    /**
     * From traffic_news_arrangement_na_view, which closes the na group. The arrangement no-result
     * pair is checked next.
     */
    public final LinearLayout oblaLioArrangementNaView;
    /**
     * From traffic_news_arrangement_no_result_label. Inflate checks it between the na and nt
     * groups, following the sorted field order.
     */
    public final TextView oblaLioArrangementNoResultLabel;
    /**
     * From traffic_news_arrangement_no_result_view. It is required like every stored field, so a
     * layout that omits this ID cannot be bound at all.
     */
    public final LinearLayout oblaLioArrangementNoResultView;
    /**
     * From traffic_news_arrangement_nt_bar, the first view of the nt group, which is the last of
     * the four arrangement groups.
     */
    public final LinearLayout oblaLioArrangementNtBar;
    /**
     * From traffic_news_arrangement_nt_icon, typed as ImageView, so the layout must hold an
     * ImageView or a subclass at that ID.
     */
    public final ImageView oblaLioArrangementNtIcon;
    /**
     * From traffic_news_arrangement_nt_label, typed as TextView. A Button or other TextView
     * subclass at that ID would also pass the cast.
     */
    public final TextView oblaLioArrangementNtLabel;
    /**
     * From traffic_news_arrangement_nt_view, which closes the nt group before the arrangement list
     * and refresh container are looked up.
     */
    public final LinearLayout oblaLioArrangementNtView;
    /**
     * From traffic_news_arrangement_recycler_view. This class only exposes the RecyclerView and
     * sets neither a layout manager nor an adapter, so the code using the binding must supply
     * both.
     */
    public final RecyclerView oblaLioArrangementRecyclerView;
    /**
     * From traffic_news_arrangement_refresh_view, an androidx SwipeRefreshLayout. The binding
     * attaches no refresh listener of its own, so reacting to a pull gesture is up to the caller.
     */
    public final SwipeRefreshLayout oblaLioArrangementRefreshView;
    /**
     * From traffic_news_arrangement_view, the last arrangement lookup before the unstored
     * traffic_news_border_1_view check.
     */
    public final LinearLayout oblaLioArrangementView;
    /**
     * From traffic_news_header_view. It is looked up only after traffic_news_border_1_view has
     * been confirmed present.
     */
    public final LinearLayout oblaLioHeaderView;
    /**
     * From traffic_news_incident_no_result_label. The incident section has no bar, icon and label
     * groups, only this label, its view, a list, a refresh container and an outer view.
     */
    public final TextView oblaLioIncidentNoResultLabel;
    /**
     * From traffic_news_incident_no_result_view, typed as LinearLayout. It is checked right after
     * its label and before the incident list.
     */
    public final LinearLayout oblaLioIncidentNoResultView;
    /**
     * From traffic_news_incident_recycler_view. Like the other two lists, it arrives from this
     * class with no adapter set.
     */
    public final RecyclerView oblaLioIncidentRecyclerView;
    /**
     * From traffic_news_incident_refresh_view, the incident section's SwipeRefreshLayout. As with
     * the others, no listener is attached here.
     */
    public final SwipeRefreshLayout oblaLioIncidentRefreshView;
    /**
     * From traffic_news_incident_view. Right after it, inflate confirms that the FrameLayout
     * traffic_news_main_view exists, but does not keep it.
     */
    public final LinearLayout oblaLioIncidentView;
    /**
     * From traffic_news_menu_view, the first lookup after the main view check.
     */
    public final LinearLayout oblaLioMenuView;
    /**
     * From traffic_news_my_news_page0_1abel, a TextView checked before the page0 button.
     */
    public final TextView oblaLioMyNewsPage01abel;
    /**
     * From traffic_news_my_news_page0_2_button. It is typed as Button, so a plain TextView at that
     * ID would fail the cast, even though Button itself extends TextView.
     */
    public final Button oblaLioMyNewsPage02Button;
    /**
     * From traffic_news_my_news_page0_view, the LinearLayout checked after the page0 label and
     * button fields.
     */
    public final LinearLayout oblaLioMyNewsPage0View;
    /**
     * From traffic_news_my_news_page1_view, checked after page0 and before the enclosing My News
     * container.
     */
    public final LinearLayout oblaLioMyNewsPage1View;
    /**
     * From traffic_news_my_news_view, the only RelativeLayout in the binding. The layout must use
     * that class, or a subclass of it, at this ID.
     */
    public final RelativeLayout oblaLioMyNewsView;
    /**
     * From traffic_news_roadwork_all_bar. The roadwork all group is checked before the roadwork
     * border, and the border comes before the hk group.
     */
    public final LinearLayout oblaLioRoadworkAllBar;
    /**
     * From traffic_news_roadwork_all_icon, typed as ImageView.
     */
    public final ImageView oblaLioRoadworkAllIcon;
    /**
     * From traffic_news_roadwork_all_label, typed as TextView.
     */
    public final TextView oblaLioRoadworkAllLabel;
    /**
     * From traffic_news_roadwork_all_view, which closes the all group. The next check is the
     * unstored roadwork border.
     */
    public final LinearLayout oblaLioRoadworkAllView;
    /**
     * From traffic_news_roadwork_hk_bar. The roadwork groups have the same bar, icon, label and
     * view shape as the arrangement groups, but their IDs are separate.
     */
    public final LinearLayout oblaLioRoadworkHkBar;
    /**
     * From traffic_news_roadwork_hk_icon. It is a distinct view from oblaLioArrangementHkIcon,
     * because the two come from different IDs.
     */
    public final ImageView oblaLioRoadworkHkIcon;
    /**
     * From traffic_news_roadwork_hk_label, typed as TextView.
     */
    public final TextView oblaLioRoadworkHkLabel;
    /**
     * From traffic_news_roadwork_hk_view, which closes the roadwork hk group.
     */
    public final LinearLayout oblaLioRoadworkHkView;
    /**
     * From traffic_news_roadwork_kl_bar. It is reached only if all roadwork hk views were found.
     */
    public final LinearLayout oblaLioRoadworkKlBar;
    /**
     * From traffic_news_roadwork_kl_icon, typed as ImageView.
     */
    public final ImageView oblaLioRoadworkKlIcon;
    /**
     * From traffic_news_roadwork_kl_label, typed as TextView.
     */
    public final TextView oblaLioRoadworkKlLabel;
    /**
     * From traffic_news_roadwork_kl_view, which closes the roadwork kl group. The roadwork
     * no-result pair follows, in sorted order.
     */
    public final LinearLayout oblaLioRoadworkKlView;
    /**
     * From traffic_news_roadwork_no_result_label, checked between the roadwork kl and nt groups.
     */
    public final TextView oblaLioRoadworkNoResultLabel;
    /**
     * From traffic_news_roadwork_no_result_view, typed as LinearLayout.
     */
    public final LinearLayout oblaLioRoadworkNoResultView;
    /**
     * From traffic_news_roadwork_nt_bar. Roadwork has no na group, unlike arrangement, so its nt
     * group follows the no-result pair directly.
     */
    public final LinearLayout oblaLioRoadworkNtBar;
    /**
     * From traffic_news_roadwork_nt_icon, typed as ImageView.
     */
    public final ImageView oblaLioRoadworkNtIcon;
    /**
     * From traffic_news_roadwork_nt_label, typed as TextView.
     */
    public final TextView oblaLioRoadworkNtLabel;
    /**
     * From traffic_news_roadwork_nt_view, which closes the last bar, icon, label and view group in
     * the chain.
     */
    public final LinearLayout oblaLioRoadworkNtView;
    /**
     * From traffic_news_roadwork_recycler_view. As with the other lists, this class leaves its
     * adapter and layout manager unset.
     */
    public final RecyclerView oblaLioRoadworkRecyclerView;
    /**
     * From traffic_news_roadwork_refresh_view, the roadwork section's SwipeRefreshLayout.
     */
    public final SwipeRefreshLayout oblaLioRoadworkRefreshView;
    /**
     * From traffic_news_roadwork_view, the last roadwork lookup before the scroll view.
     */
    public final LinearLayout oblaLioRoadworkView;
    /**
     * From traffic_news_scroll_view, the final lookup in inflate. It is the only
     * HorizontalScrollView in the binding.
     */
    public final HorizontalScrollView oblaLioScrollView;
    /**
     * The layout's top view, cast to LinearLayout in inflate. It has no parent when inflate
     * returns, so the caller decides where to attach it and gives it its layout parameters.
     */
    public final LinearLayout rootView;

    /**
     * Stores each argument in the field of the same name and checks nothing, so null or mismatched
     * arguments pass straight into the fields. Only inflate guarantees non-null views. Many
     * parameters share the LinearLayout type, so swapping two of them in a call still compiles but
     * binds the wrong views.
     */
    public OblaLioViewBinding(LinearLayout oblaLioArrangementHkBar, ImageView oblaLioArrangementHkIcon, TextView oblaLioArrangementHkLabel, LinearLayout oblaLioArrangementHkView, LinearLayout oblaLioArrangementKlBar, ImageView oblaLioArrangementKlIcon, TextView oblaLioArrangementKlLabel, LinearLayout oblaLioArrangementKlView, LinearLayout oblaLioArrangementNaBar, ImageView oblaLioArrangementNaIcon, TextView oblaLioArrangementNaLabel, LinearLayout oblaLioArrangementNaView, TextView oblaLioArrangementNoResultLabel, LinearLayout oblaLioArrangementNoResultView, LinearLayout oblaLioArrangementNtBar, ImageView oblaLioArrangementNtIcon, TextView oblaLioArrangementNtLabel, LinearLayout oblaLioArrangementNtView, RecyclerView oblaLioArrangementRecyclerView, SwipeRefreshLayout oblaLioArrangementRefreshView, LinearLayout oblaLioArrangementView, LinearLayout oblaLioHeaderView, TextView oblaLioIncidentNoResultLabel, LinearLayout oblaLioIncidentNoResultView, RecyclerView oblaLioIncidentRecyclerView, SwipeRefreshLayout oblaLioIncidentRefreshView, LinearLayout oblaLioIncidentView, LinearLayout oblaLioMenuView, TextView oblaLioMyNewsPage01abel, Button oblaLioMyNewsPage02Button, LinearLayout oblaLioMyNewsPage0View, LinearLayout oblaLioMyNewsPage1View, RelativeLayout oblaLioMyNewsView, LinearLayout oblaLioRoadworkAllBar, ImageView oblaLioRoadworkAllIcon, TextView oblaLioRoadworkAllLabel, LinearLayout oblaLioRoadworkAllView, LinearLayout oblaLioRoadworkHkBar, ImageView oblaLioRoadworkHkIcon, TextView oblaLioRoadworkHkLabel, LinearLayout oblaLioRoadworkHkView, LinearLayout oblaLioRoadworkKlBar, ImageView oblaLioRoadworkKlIcon, TextView oblaLioRoadworkKlLabel, LinearLayout oblaLioRoadworkKlView, TextView oblaLioRoadworkNoResultLabel, LinearLayout oblaLioRoadworkNoResultView, LinearLayout oblaLioRoadworkNtBar, ImageView oblaLioRoadworkNtIcon, TextView oblaLioRoadworkNtLabel, LinearLayout oblaLioRoadworkNtView, RecyclerView oblaLioRoadworkRecyclerView, SwipeRefreshLayout oblaLioRoadworkRefreshView, LinearLayout oblaLioRoadworkView, HorizontalScrollView oblaLioScrollView, LinearLayout rootView) {
        this.oblaLioArrangementHkBar = oblaLioArrangementHkBar;
        this.oblaLioArrangementHkIcon = oblaLioArrangementHkIcon;
        this.oblaLioArrangementHkLabel = oblaLioArrangementHkLabel;
        this.oblaLioArrangementHkView = oblaLioArrangementHkView;
        this.oblaLioArrangementKlBar = oblaLioArrangementKlBar;
        this.oblaLioArrangementKlIcon = oblaLioArrangementKlIcon;
        this.oblaLioArrangementKlLabel = oblaLioArrangementKlLabel;
        this.oblaLioArrangementKlView = oblaLioArrangementKlView;
        this.oblaLioArrangementNaBar = oblaLioArrangementNaBar;
        this.oblaLioArrangementNaIcon = oblaLioArrangementNaIcon;
        this.oblaLioArrangementNaLabel = oblaLioArrangementNaLabel;
        this.oblaLioArrangementNaView = oblaLioArrangementNaView;
        this.oblaLioArrangementNoResultLabel = oblaLioArrangementNoResultLabel;
        this.oblaLioArrangementNoResultView = oblaLioArrangementNoResultView;
        this.oblaLioArrangementNtBar = oblaLioArrangementNtBar;
        this.oblaLioArrangementNtIcon = oblaLioArrangementNtIcon;
        this.oblaLioArrangementNtLabel = oblaLioArrangementNtLabel;
        this.oblaLioArrangementNtView = oblaLioArrangementNtView;
        this.oblaLioArrangementRecyclerView = oblaLioArrangementRecyclerView;
        this.oblaLioArrangementRefreshView = oblaLioArrangementRefreshView;
        this.oblaLioArrangementView = oblaLioArrangementView;
        this.oblaLioHeaderView = oblaLioHeaderView;
        this.oblaLioIncidentNoResultLabel = oblaLioIncidentNoResultLabel;
        this.oblaLioIncidentNoResultView = oblaLioIncidentNoResultView;
        this.oblaLioIncidentRecyclerView = oblaLioIncidentRecyclerView;
        this.oblaLioIncidentRefreshView = oblaLioIncidentRefreshView;
        this.oblaLioIncidentView = oblaLioIncidentView;
        this.oblaLioMenuView = oblaLioMenuView;
        this.oblaLioMyNewsPage01abel = oblaLioMyNewsPage01abel;
        this.oblaLioMyNewsPage02Button = oblaLioMyNewsPage02Button;
        this.oblaLioMyNewsPage0View = oblaLioMyNewsPage0View;
        this.oblaLioMyNewsPage1View = oblaLioMyNewsPage1View;
        this.oblaLioMyNewsView = oblaLioMyNewsView;
        this.oblaLioRoadworkAllBar = oblaLioRoadworkAllBar;
        this.oblaLioRoadworkAllIcon = oblaLioRoadworkAllIcon;
        this.oblaLioRoadworkAllLabel = oblaLioRoadworkAllLabel;
        this.oblaLioRoadworkAllView = oblaLioRoadworkAllView;
        this.oblaLioRoadworkHkBar = oblaLioRoadworkHkBar;
        this.oblaLioRoadworkHkIcon = oblaLioRoadworkHkIcon;
        this.oblaLioRoadworkHkLabel = oblaLioRoadworkHkLabel;
        this.oblaLioRoadworkHkView = oblaLioRoadworkHkView;
        this.oblaLioRoadworkKlBar = oblaLioRoadworkKlBar;
        this.oblaLioRoadworkKlIcon = oblaLioRoadworkKlIcon;
        this.oblaLioRoadworkKlLabel = oblaLioRoadworkKlLabel;
        this.oblaLioRoadworkKlView = oblaLioRoadworkKlView;
        this.oblaLioRoadworkNoResultLabel = oblaLioRoadworkNoResultLabel;
        this.oblaLioRoadworkNoResultView = oblaLioRoadworkNoResultView;
        this.oblaLioRoadworkNtBar = oblaLioRoadworkNtBar;
        this.oblaLioRoadworkNtIcon = oblaLioRoadworkNtIcon;
        this.oblaLioRoadworkNtLabel = oblaLioRoadworkNtLabel;
        this.oblaLioRoadworkNtView = oblaLioRoadworkNtView;
        this.oblaLioRoadworkRecyclerView = oblaLioRoadworkRecyclerView;
        this.oblaLioRoadworkRefreshView = oblaLioRoadworkRefreshView;
        this.oblaLioRoadworkView = oblaLioRoadworkView;
        this.oblaLioScrollView = oblaLioScrollView;
        // rootView is assigned last, but no field depends on another, so the order of these
        // assignments has no effect.
        this.rootView = rootView;
    }

    // Inflates the layout and binds every child; a missing required view throws with its resource name.
    public static OblaLioViewBinding inflate(LayoutInflater layoutInflater) {
        // Inflating with a null parent and attachToRoot false returns the layout's own top view,
        // detached, and its root layout_ attributes are not turned into LayoutParams. Every call
        // builds a fresh tree, so two bindings never share views.
        View root = layoutInflater.inflate(R.layout.traffic_news_view, null, false);
        // id is reassigned before every lookup and read only by the final throw. After a failed
        // check, it therefore still names the missing view. For example, if
        // traffic_news_arrangement_hk_icon is absent, id holds that ID when control falls out of
        // the nested ifs.
        int id = R.ViewIds.traffic_news_arrangement_border_1_view;
        // First of four presence-only checks. This border view is required but never stored. A
        // non-null result of another class would throw ClassCastException here, because of the
        // cast.
        if (((LinearLayout) util.ViewFinder.findChildViewById(root, id)) != null) {
            // Each nested if runs only if every earlier view was found. Lookups stop at the first
            // missing view, and the views after it are never examined.
            id = R.ViewIds.traffic_news_arrangement_hk_bar;
            // The cast runs before the null test. Null casts without error, so a missing view
            // reaches the failure path, while a view of the wrong class throws ClassCastException
            // rather than the descriptive NullPointerException.
            LinearLayout oblaLioArrangementHkBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
            // No level has an else branch. A false test skips to the end of the method, where the
            // single throw handles every failure.
            if (oblaLioArrangementHkBar != null) {
                id = R.ViewIds.traffic_news_arrangement_hk_icon;
                ImageView oblaLioArrangementHkIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                if (oblaLioArrangementHkIcon != null) {
                    id = R.ViewIds.traffic_news_arrangement_hk_label;
                    TextView oblaLioArrangementHkLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                    if (oblaLioArrangementHkLabel != null) {
                        id = R.ViewIds.traffic_news_arrangement_hk_view;
                        LinearLayout oblaLioArrangementHkView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                        if (oblaLioArrangementHkView != null) {
                            // The kl group repeats the hk pattern. Adding a view means inserting
                            // its lookup at the matching place in this chain and its argument at
                            // the matching constructor position.
                            id = R.ViewIds.traffic_news_arrangement_kl_bar;
                            LinearLayout oblaLioArrangementKlBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                            if (oblaLioArrangementKlBar != null) {
                                id = R.ViewIds.traffic_news_arrangement_kl_icon;
                                ImageView oblaLioArrangementKlIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                if (oblaLioArrangementKlIcon != null) {
                                    id = R.ViewIds.traffic_news_arrangement_kl_label;
                                    TextView oblaLioArrangementKlLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                    if (oblaLioArrangementKlLabel != null) {
                                        id = R.ViewIds.traffic_news_arrangement_kl_view;
                                        LinearLayout oblaLioArrangementKlView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                        if (oblaLioArrangementKlView != null) {
                                            id = R.ViewIds.traffic_news_arrangement_na_bar;
                                            LinearLayout oblaLioArrangementNaBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                            if (oblaLioArrangementNaBar != null) {
                                                id = R.ViewIds.traffic_news_arrangement_na_icon;
                                                ImageView oblaLioArrangementNaIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                                if (oblaLioArrangementNaIcon != null) {
                                                    id = R.ViewIds.traffic_news_arrangement_na_label;
                                                    TextView oblaLioArrangementNaLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                    if (oblaLioArrangementNaLabel != null) {
                                                        id = R.ViewIds.traffic_news_arrangement_na_view;
                                                        LinearLayout oblaLioArrangementNaView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                        if (oblaLioArrangementNaView != null) {
                                                            // The no-result label is checked between the na and
                                                            // nt groups, matching its field's place in sorted
                                                            // order.
                                                            id = R.ViewIds.traffic_news_arrangement_no_result_label;
                                                            TextView oblaLioArrangementNoResultLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                            if (oblaLioArrangementNoResultLabel != null) {
                                                                id = R.ViewIds.traffic_news_arrangement_no_result_view;
                                                                LinearLayout oblaLioArrangementNoResultView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                if (oblaLioArrangementNoResultView != null) {
                                                                    id = R.ViewIds.traffic_news_arrangement_nt_bar;
                                                                    LinearLayout oblaLioArrangementNtBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                    if (oblaLioArrangementNtBar != null) {
                                                                        id = R.ViewIds.traffic_news_arrangement_nt_icon;
                                                                        ImageView oblaLioArrangementNtIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                                                        if (oblaLioArrangementNtIcon != null) {
                                                                            id = R.ViewIds.traffic_news_arrangement_nt_label;
                                                                            TextView oblaLioArrangementNtLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                            if (oblaLioArrangementNtLabel != null) {
                                                                                id = R.ViewIds.traffic_news_arrangement_nt_view;
                                                                                LinearLayout oblaLioArrangementNtView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                if (oblaLioArrangementNtView != null) {
                                                                                    // The lookup is typed by its field, so the layout
                                                                                    // must hold a RecyclerView, or a subclass of it, at
                                                                                    // this ID.
                                                                                    id = R.ViewIds.traffic_news_arrangement_recycler_view;
                                                                                    RecyclerView oblaLioArrangementRecyclerView = (RecyclerView) util.ViewFinder.findChildViewById(root, id);
                                                                                    if (oblaLioArrangementRecyclerView != null) {
                                                                                        id = R.ViewIds.traffic_news_arrangement_refresh_view;
                                                                                        SwipeRefreshLayout oblaLioArrangementRefreshView = (SwipeRefreshLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                        if (oblaLioArrangementRefreshView != null) {
                                                                                            id = R.ViewIds.traffic_news_arrangement_view;
                                                                                            LinearLayout oblaLioArrangementView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                            if (oblaLioArrangementView != null) {
                                                                                                // Second presence-only check.
                                                                                                // traffic_news_border_1_view must exist, but its
                                                                                                // reference is dropped as soon as it is confirmed.
                                                                                                id = R.ViewIds.traffic_news_border_1_view;
                                                                                                if (((LinearLayout) util.ViewFinder.findChildViewById(root, id)) != null) {
                                                                                                    id = R.ViewIds.traffic_news_header_view;
                                                                                                    LinearLayout oblaLioHeaderView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                    if (oblaLioHeaderView != null) {
                                                                                                        id = R.ViewIds.traffic_news_incident_no_result_label;
                                                                                                        TextView oblaLioIncidentNoResultLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                        if (oblaLioIncidentNoResultLabel != null) {
                                                                                                            id = R.ViewIds.traffic_news_incident_no_result_view;
                                                                                                            LinearLayout oblaLioIncidentNoResultView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                            if (oblaLioIncidentNoResultView != null) {
                                                                                                                id = R.ViewIds.traffic_news_incident_recycler_view;
                                                                                                                RecyclerView oblaLioIncidentRecyclerView = (RecyclerView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                if (oblaLioIncidentRecyclerView != null) {
                                                                                                                    id = R.ViewIds.traffic_news_incident_refresh_view;
                                                                                                                    SwipeRefreshLayout oblaLioIncidentRefreshView = (SwipeRefreshLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                    if (oblaLioIncidentRefreshView != null) {
                                                                                                                        id = R.ViewIds.traffic_news_incident_view;
                                                                                                                        LinearLayout oblaLioIncidentView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                        if (oblaLioIncidentView != null) {
                                                                                                                            // Third presence-only check, and the only lookup
                                                                                                                            // typed as FrameLayout. The main view is discarded
                                                                                                                            // once confirmed.
                                                                                                                            id = R.ViewIds.traffic_news_main_view;
                                                                                                                            if (((FrameLayout) util.ViewFinder.findChildViewById(root, id)) != null) {
                                                                                                                                id = R.ViewIds.traffic_news_menu_view;
                                                                                                                                LinearLayout oblaLioMenuView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                if (oblaLioMenuView != null) {
                                                                                                                                    // The My News lookups run in field order: the label,
                                                                                                                                    // the button, the page0 view, the page1 view, and
                                                                                                                                    // then the RelativeLayout container.
                                                                                                                                    id = R.ViewIds.traffic_news_my_news_page0_1abel;
                                                                                                                                    TextView oblaLioMyNewsPage01abel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                    if (oblaLioMyNewsPage01abel != null) {
                                                                                                                                        id = R.ViewIds.traffic_news_my_news_page0_2_button;
                                                                                                                                        Button oblaLioMyNewsPage02Button = (Button) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                        if (oblaLioMyNewsPage02Button != null) {
                                                                                                                                            id = R.ViewIds.traffic_news_my_news_page0_view;
                                                                                                                                            LinearLayout oblaLioMyNewsPage0View = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                            if (oblaLioMyNewsPage0View != null) {
                                                                                                                                                id = R.ViewIds.traffic_news_my_news_page1_view;
                                                                                                                                                LinearLayout oblaLioMyNewsPage1View = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                if (oblaLioMyNewsPage1View != null) {
                                                                                                                                                    id = R.ViewIds.traffic_news_my_news_view;
                                                                                                                                                    RelativeLayout oblaLioMyNewsView = (RelativeLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                    if (oblaLioMyNewsView != null) {
                                                                                                                                                        // The roadwork all group begins here, before the
                                                                                                                                                        // roadwork border check.
                                                                                                                                                        id = R.ViewIds.traffic_news_roadwork_all_bar;
                                                                                                                                                        LinearLayout oblaLioRoadworkAllBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                        if (oblaLioRoadworkAllBar != null) {
                                                                                                                                                            id = R.ViewIds.traffic_news_roadwork_all_icon;
                                                                                                                                                            ImageView oblaLioRoadworkAllIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                            if (oblaLioRoadworkAllIcon != null) {
                                                                                                                                                                id = R.ViewIds.traffic_news_roadwork_all_label;
                                                                                                                                                                TextView oblaLioRoadworkAllLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                if (oblaLioRoadworkAllLabel != null) {
                                                                                                                                                                    id = R.ViewIds.traffic_news_roadwork_all_view;
                                                                                                                                                                    LinearLayout oblaLioRoadworkAllView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                    if (oblaLioRoadworkAllView != null) {
                                                                                                                                                                        // Fourth and last presence-only check. This border
                                                                                                                                                                        // sits between the roadwork all group and the
                                                                                                                                                                        // roadwork hk group in the chain.
                                                                                                                                                                        id = R.ViewIds.traffic_news_roadwork_border_1_view;
                                                                                                                                                                        if (((LinearLayout) util.ViewFinder.findChildViewById(root, id)) != null) {
                                                                                                                                                                            id = R.ViewIds.traffic_news_roadwork_hk_bar;
                                                                                                                                                                            LinearLayout oblaLioRoadworkHkBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                            if (oblaLioRoadworkHkBar != null) {
                                                                                                                                                                                id = R.ViewIds.traffic_news_roadwork_hk_icon;
                                                                                                                                                                                ImageView oblaLioRoadworkHkIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                if (oblaLioRoadworkHkIcon != null) {
                                                                                                                                                                                    id = R.ViewIds.traffic_news_roadwork_hk_label;
                                                                                                                                                                                    TextView oblaLioRoadworkHkLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                    if (oblaLioRoadworkHkLabel != null) {
                                                                                                                                                                                        id = R.ViewIds.traffic_news_roadwork_hk_view;
                                                                                                                                                                                        LinearLayout oblaLioRoadworkHkView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                        if (oblaLioRoadworkHkView != null) {
                                                                                                                                                                                            id = R.ViewIds.traffic_news_roadwork_kl_bar;
                                                                                                                                                                                            LinearLayout oblaLioRoadworkKlBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                            if (oblaLioRoadworkKlBar != null) {
                                                                                                                                                                                                id = R.ViewIds.traffic_news_roadwork_kl_icon;
                                                                                                                                                                                                ImageView oblaLioRoadworkKlIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                if (oblaLioRoadworkKlIcon != null) {
                                                                                                                                                                                                    id = R.ViewIds.traffic_news_roadwork_kl_label;
                                                                                                                                                                                                    TextView oblaLioRoadworkKlLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                    if (oblaLioRoadworkKlLabel != null) {
                                                                                                                                                                                                        id = R.ViewIds.traffic_news_roadwork_kl_view;
                                                                                                                                                                                                        LinearLayout oblaLioRoadworkKlView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                        if (oblaLioRoadworkKlView != null) {
                                                                                                                                                                                                            id = R.ViewIds.traffic_news_roadwork_no_result_label;
                                                                                                                                                                                                            TextView oblaLioRoadworkNoResultLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                            if (oblaLioRoadworkNoResultLabel != null) {
                                                                                                                                                                                                                id = R.ViewIds.traffic_news_roadwork_no_result_view;
                                                                                                                                                                                                                LinearLayout oblaLioRoadworkNoResultView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                if (oblaLioRoadworkNoResultView != null) {
                                                                                                                                                                                                                    id = R.ViewIds.traffic_news_roadwork_nt_bar;
                                                                                                                                                                                                                    LinearLayout oblaLioRoadworkNtBar = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                    if (oblaLioRoadworkNtBar != null) {
                                                                                                                                                                                                                        id = R.ViewIds.traffic_news_roadwork_nt_icon;
                                                                                                                                                                                                                        ImageView oblaLioRoadworkNtIcon = (ImageView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                        if (oblaLioRoadworkNtIcon != null) {
                                                                                                                                                                                                                            id = R.ViewIds.traffic_news_roadwork_nt_label;
                                                                                                                                                                                                                            TextView oblaLioRoadworkNtLabel = (TextView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                            if (oblaLioRoadworkNtLabel != null) {
                                                                                                                                                                                                                                id = R.ViewIds.traffic_news_roadwork_nt_view;
                                                                                                                                                                                                                                LinearLayout oblaLioRoadworkNtView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                                if (oblaLioRoadworkNtView != null) {
                                                                                                                                                                                                                                    // The roadwork list and refresh container follow the
                                                                                                                                                                                                                                    // nt group, in the same order as in the arrangement
                                                                                                                                                                                                                                    // section.
                                                                                                                                                                                                                                    id = R.ViewIds.traffic_news_roadwork_recycler_view;
                                                                                                                                                                                                                                    RecyclerView oblaLioRoadworkRecyclerView = (RecyclerView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                                    if (oblaLioRoadworkRecyclerView != null) {
                                                                                                                                                                                                                                        id = R.ViewIds.traffic_news_roadwork_refresh_view;
                                                                                                                                                                                                                                        SwipeRefreshLayout oblaLioRoadworkRefreshView = (SwipeRefreshLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                                        if (oblaLioRoadworkRefreshView != null) {
                                                                                                                                                                                                                                            id = R.ViewIds.traffic_news_roadwork_view;
                                                                                                                                                                                                                                            LinearLayout oblaLioRoadworkView = (LinearLayout) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                                            if (oblaLioRoadworkView != null) {
                                                                                                                                                                                                                                                // Last lookup. Once it passes, every stored view is
                                                                                                                                                                                                                                                // known to be non-null.
                                                                                                                                                                                                                                                id = R.ViewIds.traffic_news_scroll_view;
                                                                                                                                                                                                                                                HorizontalScrollView oblaLioScrollView = (HorizontalScrollView) util.ViewFinder.findChildViewById(root, id);
                                                                                                                                                                                                                                                if (oblaLioScrollView != null) {
                                                                                                                                                                                                                                                    // The only return in the method. Arguments follow
                                                                                                                                                                                                                                                    // the constructor's parameter order exactly. The
                                                                                                                                                                                                                                                    // final (LinearLayout) root cast throws
                                                                                                                                                                                                                                                    // ClassCastException if the layout's top element is
                                                                                                                                                                                                                                                    // some other ViewGroup.
                                                                                                                                                                                                                                                    return new OblaLioViewBinding(oblaLioArrangementHkBar, oblaLioArrangementHkIcon, oblaLioArrangementHkLabel, oblaLioArrangementHkView, oblaLioArrangementKlBar, oblaLioArrangementKlIcon, oblaLioArrangementKlLabel, oblaLioArrangementKlView, oblaLioArrangementNaBar, oblaLioArrangementNaIcon, oblaLioArrangementNaLabel, oblaLioArrangementNaView, oblaLioArrangementNoResultLabel, oblaLioArrangementNoResultView, oblaLioArrangementNtBar, oblaLioArrangementNtIcon, oblaLioArrangementNtLabel, oblaLioArrangementNtView, oblaLioArrangementRecyclerView, oblaLioArrangementRefreshView, oblaLioArrangementView, oblaLioHeaderView, oblaLioIncidentNoResultLabel, oblaLioIncidentNoResultView, oblaLioIncidentRecyclerView, oblaLioIncidentRefreshView, oblaLioIncidentView, oblaLioMenuView, oblaLioMyNewsPage01abel, oblaLioMyNewsPage02Button, oblaLioMyNewsPage0View, oblaLioMyNewsPage1View, oblaLioMyNewsView, oblaLioRoadworkAllBar, oblaLioRoadworkAllIcon, oblaLioRoadworkAllLabel, oblaLioRoadworkAllView, oblaLioRoadworkHkBar, oblaLioRoadworkHkIcon, oblaLioRoadworkHkLabel, oblaLioRoadworkHkView, oblaLioRoadworkKlBar, oblaLioRoadworkKlIcon, oblaLioRoadworkKlLabel, oblaLioRoadworkKlView, oblaLioRoadworkNoResultLabel, oblaLioRoadworkNoResultView, oblaLioRoadworkNtBar, oblaLioRoadworkNtIcon, oblaLioRoadworkNtLabel, oblaLioRoadworkNtView, oblaLioRoadworkRecyclerView, oblaLioRoadworkRefreshView, oblaLioRoadworkView, oblaLioScrollView, (LinearLayout) root);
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
        // Reached only when some check failed. id then holds the missing view's ID, and
        // getResourceName turns it into the package:type/entry form, such as
        // "<package>:id/traffic_news_scroll_view" when the scroll view is the first missing view.
        // The exception is a NullPointerException even though nothing was dereferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
