/*
 * Holds the views of an item card layout as public final fields, each typed to its concrete widget
 * class so callers need no casts. Two constructors fill the same eight fields from arguments given
 * in different orders. Arguments are not checked for null.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemCardBinding {
    public final LinearLayout container;
    public final ImageView iconView;
    public final TextView titleView;
    public final LinearLayout rowTwo;
    public final ImageView badgeIcon;
    public final TextView badgeText;
    public final LinearLayout footerRow;
    public final LinearLayout actionRow;

    public ItemCardBinding(LinearLayout container, ImageView iconView, TextView titleView, LinearLayout rowTwo, ImageView badgeIcon, TextView badgeText, LinearLayout footerRow, LinearLayout actionRow) {
        this.container = container;
        this.iconView = iconView;
        this.titleView = titleView;
        this.rowTwo = rowTwo;
        this.badgeIcon = badgeIcon;
        this.badgeText = badgeText;
        this.footerRow = footerRow;
        this.actionRow = actionRow;
    }

    /**
     * Expects the icon first and the outer container fourth, unlike the first constructor. Several
     * parameters share a type (two ImageViews and several LinearLayouts), so swapping two
     * same-typed arguments compiles and silently binds views to the wrong fields.
     */
    public ItemCardBinding(ImageView iconView, LinearLayout spareLayout, TextView titleView, LinearLayout container, TextView badgeText, ImageView badgeIcon, LinearLayout rowTwo, LinearLayout footerRow, LinearLayout actionRow) {
        this.iconView = iconView;
        this.titleView = titleView;
        this.container = container;
        this.badgeText = badgeText;
        this.badgeIcon = badgeIcon;
        this.rowTwo = rowTwo;
        this.footerRow = footerRow;
        this.actionRow = actionRow;
    }
}
