/*
 * Binds the general recycler layout: a header LinearLayout, a RecyclerView for the content and the
 * root LinearLayout. inflate requires the content view first and the header second, and reports
 * the first missing id in a NullPointerException. Three constructors fill the same fields, and
 * each has a distinct order of parameter types, so Java picks one from the static types passed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbefen.R;

import util.ViewFinder;

public final class RecyclerViewBinding {
    public final LinearLayout headerLayout;
    public final LinearLayout rootLayout;
    public final RecyclerView contentView;

    /**
     * The two LinearLayout parameters share a type, so passing them in swapped order compiles and
     * binds them the wrong way round.
     */
    public RecyclerViewBinding(LinearLayout headerLayout, LinearLayout rootLayout, RecyclerView contentView) {
        this.headerLayout = headerLayout;
        this.rootLayout = rootLayout;
        this.contentView = contentView;
    }

    public static RecyclerViewBinding inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.general_recycler_view, null, false);
        int missingId = R.id.general_recycler_content_view;
        RecyclerView contentView = (RecyclerView) ViewFinder.findViewById(rootView, R.id.general_recycler_content_view);
        if (contentView != null) {
            missingId = R.id.general_recycler_header_view;
            LinearLayout headerLayout = (LinearLayout) ViewFinder.findViewById(rootView, R.id.general_recycler_header_view);
            if (headerLayout != null) {
                LinearLayout rootLayout = (LinearLayout) rootView;
                // The argument types pick the RecyclerView-first constructor; headerLayout must
                // come before rootLayout here.
                return new RecyclerViewBinding(contentView, headerLayout, rootLayout);
            }
        }
        String missingIdName = rootView.getResources().getResourceName(missingId);
        // The message carries the resource name of the content or header id, whichever lookup came
        // back null first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    public RecyclerViewBinding(LinearLayout headerLayout, RecyclerView contentView, LinearLayout rootLayout) {
        this.headerLayout = headerLayout;
        this.contentView = contentView;
        this.rootLayout = rootLayout;
    }

    public RecyclerViewBinding(RecyclerView contentView, LinearLayout headerLayout, LinearLayout rootLayout) {
        this.contentView = contentView;
        this.headerLayout = headerLayout;
        this.rootLayout = rootLayout;
    }
}
