/*
 * Wraps the taxi content layout. inflate builds the view tree, checks that its label and its list
 * are present, and returns a binding that holds the label, the list and the root. The required
 * views are looked up in turn, and the first one missing aborts with an exception naming its
 * resource, so a returned binding has a non-null label and list. The two constructors take the
 * same three views in opposite orders; their parameter types all differ, so the compiler picks one
 * from the argument types.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListHeaderBinding {
    public final LinearLayout container;
    public final RecyclerView itemList;
    public final TextView headerText;

    public ListHeaderBinding(TextView headerText, RecyclerView itemList, LinearLayout container) {
        this.headerText = headerText;
        this.itemList = itemList;
        this.container = container;
    }

    public ListHeaderBinding(LinearLayout container, RecyclerView itemList, TextView headerText) {
        this.container = container;
        this.itemList = itemList;
        this.headerText = headerText;
    }

    // The taxi page's stand list (R.layout.taxi_content_view), and its root and list under the names the taxi page uses.
    public static ListHeaderBinding inflate(android.view.LayoutInflater inflater) {
        // With no parent and attachToRoot false, the inflated root comes back unattached, so the
        // caller must add it to a hierarchy. Without a parent, the root's layout_ attributes are
        // not turned into layout params.
        android.view.View rootView = inflater.inflate(com.galbefen.R.layout.taxi_content_view, null, false);
        // missingId starts at the label's id and moves to the list's id only once the label is
        // found, so at the throw it names the first view that was not found.
        int missingId = com.galbefen.R.id.taxi_content_view_label;
        TextView label = (TextView) util.ViewFinder.findViewById(rootView, com.galbefen.R.id.taxi_content_view_label);
        if (label != null) {
            missingId = com.galbefen.R.id.taxi_content_view_list;
            RecyclerView list = (RecyclerView) util.ViewFinder.findViewById(rootView, com.galbefen.R.id.taxi_content_view_list);
            if (list != null) {
                // The root is cast to LinearLayout; a root of any other class would throw
                // ClassCastException here instead of the missing-view error.
                return new ListHeaderBinding(label, list, (LinearLayout) rootView);
            }
        }
        // Reached when either lookup returned null. getResourceName turns the numeric id into its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public LinearLayout getTaxiContentView() {
        return container;
    }

    public RecyclerView getTaxiContentViewList() {
        return itemList;
    }
}
