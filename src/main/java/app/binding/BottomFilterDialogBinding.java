/*
 * Inflates the bottom filter dialog layout with no parent, checks that thirteen child views exist
 * under it, and wraps only the root LinearLayout. The child lookups serve only as a presence check
 * and none of them is kept, so callers must find those views again on rootView. When a check
 * fails, the resource name of the first missing id is put into a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.R;

import util.ViewFinder;

public final class BottomFilterDialogBinding {
    /**
     * The inflated root, cast from the inflater's result; this class holds no other view.
     */
    public final LinearLayout rootView;

    public BottomFilterDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    // Every listed child view must exist; otherwise the first missing one is reported.
    public static BottomFilterDialogBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the returned view is the layout's own root
        // and is not yet inside any container.
        View view = inflater.inflate(R.layout.bottom_filter_dialog, null, false);
        // The cast runs before any check, so a root that is not a LinearLayout throws
        // ClassCastException instead of the missing-view error.
        LinearLayout rootLayout = (LinearLayout) view;
        // missingId is moved to each id just before that id is looked up, so when a lookup returns
        // null it still names the view that failed; for example, if legend_label2 is absent, the
        // error names it and the ten later ids are never checked.
        int missingId = R.id.bottom_filter_dialog_legend_label;
        // The casts only state the expected type: a null passes through them, but a view of
        // another class under the id throws ClassCastException.
        if ((TextView) ViewFinder.findViewById(view, R.id.bottom_filter_dialog_legend_label) != null) {
            missingId = R.id.bottom_filter_dialog_legend_label2;
            if ((TextView) ViewFinder.findViewById(view, R.id.bottom_filter_dialog_legend_label2) != null) {
                missingId = R.id.bottom_filter_dialog_legend_view;
                if ((LinearLayout) ViewFinder.findViewById(view, R.id.bottom_filter_dialog_legend_view) != null) {
                    missingId = R.id.bottom_filter_dialog_legend_view2;
                    if ((LinearLayout) ViewFinder.findViewById(view, R.id.bottom_filter_dialog_legend_view2) != null) {
                        missingId = R.id.bottom_filter_dialog_scroll_content_label;
                        if ((TextView) ViewFinder.findViewById(view,
                                R.id.bottom_filter_dialog_scroll_content_label) != null) {
                            missingId = R.id.bottom_filter_dialog_scroll_content_view;
                            if ((LinearLayout) ViewFinder.findViewById(view,
                                    R.id.bottom_filter_dialog_scroll_content_view) != null) {
                                missingId = R.id.bottom_filter_dialog_scroll_legend_view;
                                if ((LinearLayout) ViewFinder.findViewById(view,
                                        R.id.bottom_filter_dialog_scroll_legend_view) != null) {
                                    missingId = R.id.bottom_filter_dialog_scroll_legend_view2;
                                    if ((LinearLayout) ViewFinder.findViewById(view,
                                            R.id.bottom_filter_dialog_scroll_legend_view2) != null) {
                                        missingId = R.id.bottom_filter_dialog_scroll_list_view;
                                        if ((LinearLayout) ViewFinder.findViewById(view,
                                                R.id.bottom_filter_dialog_scroll_list_view) != null) {
                                            missingId = R.id.bottom_filter_dialog_title_close_img;
                                            if ((ImageView) ViewFinder.findViewById(view,
                                                    R.id.bottom_filter_dialog_title_close_img) != null) {
                                                missingId = R.id.bottom_filter_dialog_title_close_view;
                                                if ((LinearLayout) ViewFinder.findViewById(view,
                                                        R.id.bottom_filter_dialog_title_close_view) != null) {
                                                    missingId = R.id.bottom_filter_dialog_title_label;
                                                    if ((TextView) ViewFinder.findViewById(view,
                                                            R.id.bottom_filter_dialog_title_label) != null) {
                                                        missingId = R.id.bottom_filter_dialog_title_view;
                                                        if ((LinearLayout) ViewFinder.findViewById(view,
                                                                R.id.bottom_filter_dialog_title_view) != null) {
                                                            // Reached only when all thirteen lookups return a
                                                            // view.
                                                            return new BottomFilterDialogBinding(rootLayout);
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
        // getResourceName turns the numeric id into its full package:type/name form for the
        // message.
        String missingIdName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
