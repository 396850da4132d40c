/*
 * Binds an icon, a label and the root LinearLayout for four small layouts: a general button, the
 * incidents box, a news item and the weather view. Each inflate method inflates its layout without
 * a parent and looks up the required children in order. If one is missing, it throws a
 * NullPointerException that names the first missing id. Two constructors with different parameter
 * orders fill the same three fields, and the inflaters use both, so the argument types in each
 * call decide which constructor is chosen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.R;

import util.ViewFinder;

public final class ItemBinding {
    public final ImageView imageView;
    public final TextView labelView;
    public final LinearLayout rootLayout;

    public ItemBinding(ImageView imageView, TextView labelView, LinearLayout rootLayout) {
        this.imageView = imageView;
        this.labelView = labelView;
        this.rootLayout = rootLayout;
    }

    public static ItemBinding inflateGeneralButton(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.general_button, null, false);
        // Here the root is cast before any child is checked, so a root of another type fails with
        // ClassCastException first; the other inflaters cast it only after their lookups succeed.
        LinearLayout rootLayout = (LinearLayout) rootView;
        int missingId = R.id.general_button_img;
        ImageView imageView = (ImageView) ViewFinder.findViewById(rootView, R.id.general_button_img);
        if (imageView != null) {
            missingId = R.id.general_button_label;
            TextView labelView = (TextView) ViewFinder.findViewById(rootView, R.id.general_button_label);
            if (labelView != null) {
                // The argument types select the root-first constructor.
                return new ItemBinding(rootLayout, imageView, labelView);
            }
        }
        // missingId still holds the id whose lookup returned null, so the message names that view.
        String missingIdName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    public static ItemBinding inflateIncidents(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.incidents_view, null, false);
        int missingId = R.id.incidents_img;
        ImageView imageView = (ImageView) ViewFinder.findViewById(rootView, R.id.incidents_img);
        if (imageView != null) {
            missingId = R.id.incidents_label;
            TextView labelView = (TextView) ViewFinder.findViewById(rootView, R.id.incidents_label);
            if (labelView != null) {
                // Cast after both lookups, so a wrong root type surfaces only once the children
                // are found.
                LinearLayout rootLayout = (LinearLayout) rootView;
                return new ItemBinding(imageView, labelView, rootLayout);
            }
        }
        String missingIdName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    public static ItemBinding inflateOblaLioItem(LayoutInflater inflater) {
        // The method name stands as it is; it inflates R.layout.traffic_news_my_news_item and
        // reads that layout's img and label ids.
        View rootView = inflater.inflate(R.layout.traffic_news_my_news_item, null, false);
        int missingId = R.id.traffic_news_my_news_item_img;
        ImageView imageView = (ImageView) ViewFinder.findViewById(rootView, R.id.traffic_news_my_news_item_img);
        if (imageView != null) {
            missingId = R.id.traffic_news_my_news_item_label;
            TextView labelView = (TextView) ViewFinder.findViewById(rootView, R.id.traffic_news_my_news_item_label);
            if (labelView != null) {
                LinearLayout rootLayout = (LinearLayout) rootView;
                return new ItemBinding(imageView, labelView, rootLayout);
            }
        }
        String missingIdName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    public ItemBinding(LinearLayout rootLayout, ImageView imageView, TextView labelView) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.labelView = labelView;
    }

    /** The incidents box's root, under the name the map pages read. */
    public LinearLayout getIncidentsView() {
        return rootLayout;
    }

    // The weather view of the map screens (R.layout.weather_view): its icon, its text and its root.
    public static ItemBinding inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.weather_view, null, false);
        int missingId = R.id.weatherViewContainer;
        // The container is only checked for presence and is not stored; rootLayout becomes the
        // inflated root itself, cast at the return.
        if (ViewFinder.findViewById(rootView, R.id.weatherViewContainer) != null) {
            missingId = R.id.weatherViewIv;
            ImageView imageView = (ImageView) ViewFinder.findViewById(rootView, R.id.weatherViewIv);
            if (imageView != null) {
                missingId = R.id.weatherViewTv;
                TextView labelView = (TextView) ViewFinder.findViewById(rootView, R.id.weatherViewTv);
                if (labelView != null) {
                    return new ItemBinding(imageView, labelView, (LinearLayout) rootView);
                }
            }
        }
        String missingIdName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
