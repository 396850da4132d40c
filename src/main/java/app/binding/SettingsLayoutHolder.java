/*
 * Holds view references in public final fields, filled by one of two constructors that take the
 * views positionally and store them unchanged. The constructors use different argument orders and,
 * for several slots, different view types: the first passes Switches into fields typed Button or
 * View, while the second passes Buttons and LinearLayouts into some TextView and View fields.
 * Field types are broad enough to accept both, so what a field holds at runtime depends on which
 * constructor built the instance, and any downcast must match that constructor. The class has no
 * other methods.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Final, with nothing but fields and two constructors; since every field is final, an instance
 * never changes which view it holds, but the views themselves stay mutable.
 */
public final class SettingsLayoutHolder {
    public final LinearLayout containerLayout;
    /**
     * Typed Button so it accepts the Switch the first constructor passes and the plain Button the
     * second passes; Switch extends Button through CompoundButton. Reading isChecked needs a cast
     * to Switch, which throws ClassCastException on an instance from the second constructor. The
     * other Button fields follow the same rule.
     */
    public final Button primaryButton;
    public final TextView titleText;
    public final LinearLayout rowLayout;
    public final Button secondaryButton;
    public final TextView subtitleText;
    public final TextView valueText;
    public final LinearLayout sectionLayout;
    public final Button tertiaryButton;
    public final TextView labelText;
    public final LinearLayout itemLayout;
    public final Button quaternaryButton;
    public final TextView hintText;
    public final LinearLayout groupLayout;
    /**
     * dividerView, separatorView and borderView are typed View because the first constructor
     * stores Switches in them and the second LinearLayouts; without a cast only View methods such
     * as setVisibility are available.
     */
    public final View dividerView;
    public final TextView captionText;
    public final LinearLayout blockLayout;
    public final TextView summaryText;
    public final TextView detailText;
    public final View separatorView;
    public final LinearLayout bodyLayout;
    public final View borderView;
    public final TextView footerText;
    public final LinearLayout footerLayout;
    public final TextView statusText;
    public final Button actionButton;
    public final LinearLayout cardLayout;
    public final TextView badgeText;
    public final TextView tagText;
    public final TextView accentText;
    public final TextView noteText;
    public final LinearLayout panelLayout;
    public final TextView extraText;
    public final TextView auxText;
    public final Button confirmButton;
    /**
     * Typed TextView; the first constructor passes a TextView and the second a Button, which
     * extends TextView, so setText works on either without a cast.
     */
    public final TextView sideText;
    public final LinearLayout toggleLayout;
    public final Button resetButton;
    /**
     * rowDivider, listDivider and footerDivider receive TextViews from the first constructor and
     * LinearLayouts from the second, so a cast to either type holds only for instances built by
     * the matching constructor.
     */
    public final View rowDivider;
    public final LinearLayout listLayout;
    public final View listDivider;
    /**
     * listTitleText and listValueText get TextViews from the first constructor and Buttons from
     * the second; both satisfy the TextView field type.
     */
    public final TextView listTitleText;
    public final TextView listValueText;
    /**
     * Holds a Switch from the first constructor and a LinearLayout from the second.
     */
    public final View helpView;
    public final LinearLayout headerLayout;
    public final LinearLayout extraLayout;
    public final Button moreButton;
    public final View footerDivider;
    public final LinearLayout bottomLayout;

    /**
     * Takes its arguments in field declaration order and stores each without validation, so a null
     * stays null until a caller uses it. Each parameter type must be assignable to its field:
     * Switch to Button or View, TextView to View. The two constructors differ in parameter types
     * and count, so each call resolves to one of them; within a list, swapping two same-typed
     * arguments still compiles and silently points two fields at the wrong views.
     */
    public SettingsLayoutHolder(
            LinearLayout containerLayout,
            Switch primaryButton,
            TextView titleText,
            LinearLayout rowLayout,
            Switch secondaryButton,
            TextView subtitleText,
            TextView valueText,
            LinearLayout sectionLayout,
            Switch tertiaryButton,
            TextView labelText,
            LinearLayout itemLayout,
            Switch quaternaryButton,
            TextView hintText,
            LinearLayout groupLayout,
            Switch dividerView,
            TextView captionText,
            LinearLayout blockLayout,
            TextView summaryText,
            TextView detailText,
            Switch separatorView,
            LinearLayout bodyLayout,
            Switch borderView,
            TextView footerText,
            LinearLayout footerLayout,
            TextView statusText,
            Switch actionButton,
            LinearLayout cardLayout,
            TextView badgeText,
            TextView tagText,
            TextView accentText,
            TextView noteText,
            LinearLayout panelLayout,
            TextView extraText,
            TextView auxText,
            Switch confirmButton,
            TextView sideText,
            LinearLayout toggleLayout,
            Switch resetButton,
            TextView rowDivider,
            LinearLayout listLayout,
            TextView listDivider,
            TextView listTitleText,
            TextView listValueText,
            Switch helpView,
            LinearLayout headerLayout,
            LinearLayout extraLayout,
            Switch moreButton,
            TextView footerDivider,
            LinearLayout bottomLayout) {
        // Assignments copy references only, so the holder shares the caller's view objects. Java
        // requires each final field to be assigned exactly once in every constructor, so a new
        // field needs an assignment here and in the other constructor or the class will not
        // compile.
        this.containerLayout = containerLayout;
        this.primaryButton = primaryButton;
        this.titleText = titleText;
        this.rowLayout = rowLayout;
        this.secondaryButton = secondaryButton;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.sectionLayout = sectionLayout;
        this.tertiaryButton = tertiaryButton;
        this.labelText = labelText;
        this.itemLayout = itemLayout;
        this.quaternaryButton = quaternaryButton;
        this.hintText = hintText;
        this.groupLayout = groupLayout;
        this.dividerView = dividerView;
        this.captionText = captionText;
        this.blockLayout = blockLayout;
        this.summaryText = summaryText;
        this.detailText = detailText;
        this.separatorView = separatorView;
        this.bodyLayout = bodyLayout;
        this.borderView = borderView;
        this.footerText = footerText;
        this.footerLayout = footerLayout;
        this.statusText = statusText;
        this.actionButton = actionButton;
        this.cardLayout = cardLayout;
        this.badgeText = badgeText;
        this.tagText = tagText;
        this.accentText = accentText;
        this.noteText = noteText;
        this.panelLayout = panelLayout;
        this.extraText = extraText;
        this.auxText = auxText;
        this.confirmButton = confirmButton;
        this.sideText = sideText;
        this.toggleLayout = toggleLayout;
        this.resetButton = resetButton;
        this.rowDivider = rowDivider;
        this.listLayout = listLayout;
        this.listDivider = listDivider;
        this.listTitleText = listTitleText;
        this.listValueText = listValueText;
        this.helpView = helpView;
        this.headerLayout = headerLayout;
        this.extraLayout = extraLayout;
        this.moreButton = moreButton;
        this.footerDivider = footerDivider;
        this.bottomLayout = bottomLayout;
    }

    /**
     * Uses an argument order that differs from the field order and from the first constructor: the
     * second argument is primaryButton there but titleText here, and primaryButton moves to tenth.
     * An argument list written for one constructor therefore cannot be reused for the other, and
     * several slots take Buttons or LinearLayouts where the first takes Switches or TextViews.
     */
    public SettingsLayoutHolder(
            LinearLayout containerLayout,
            TextView titleText,
            LinearLayout rowLayout,
            LinearLayout sectionLayout,
            TextView subtitleText,
            LinearLayout itemLayout,
            LinearLayout groupLayout,
            TextView valueText,
            LinearLayout blockLayout,
            Button primaryButton,
            TextView labelText,
            LinearLayout bodyLayout,
            Button secondaryButton,
            Button tertiaryButton,
            Button quaternaryButton,
            LinearLayout footerLayout,
            TextView hintText,
            ScrollView scrollView,
            LinearLayout cardLayout,
            TextView captionText,
            TextView summaryText,
            LinearLayout panelLayout,
            TextView detailText,
            TextView footerText,
            LinearLayout toggleLayout,
            LinearLayout listLayout,
            TextView statusText,
            TextView badgeText,
            LinearLayout headerLayout,
            LinearLayout extraLayout,
            TextView tagText,
            TextView accentText,
            LinearLayout bottomLayout,
            LinearLayout dividerView,
            LinearLayout separatorView,
            LinearLayout borderView,
            Button actionButton,
            Button confirmButton,
            Button resetButton,
            LinearLayout helpView,
            TextView noteText,
            Button moreButton,
            Button sideText,
            LinearLayout rowDivider,
            TextView extraText,
            ScrollView contentScroll,
            LinearLayout listDivider,
            Button listTitleText,
            Button listValueText,
            TextView auxText,
            ScrollView footerScroll,
            LinearLayout footerDivider) {
        // Assignments follow this constructor's parameter order rather than the field order; Java
        // accepts any order as long as each final field is assigned exactly once.
        this.containerLayout = containerLayout;
        this.titleText = titleText;
        this.rowLayout = rowLayout;
        this.sectionLayout = sectionLayout;
        this.subtitleText = subtitleText;
        this.itemLayout = itemLayout;
        this.groupLayout = groupLayout;
        this.valueText = valueText;
        this.blockLayout = blockLayout;
        this.primaryButton = primaryButton;
        this.labelText = labelText;
        this.bodyLayout = bodyLayout;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.quaternaryButton = quaternaryButton;
        this.footerLayout = footerLayout;
        this.hintText = hintText;
        this.cardLayout = cardLayout;
        this.captionText = captionText;
        this.summaryText = summaryText;
        this.panelLayout = panelLayout;
        this.detailText = detailText;
        this.footerText = footerText;
        this.toggleLayout = toggleLayout;
        this.listLayout = listLayout;
        this.statusText = statusText;
        this.badgeText = badgeText;
        this.headerLayout = headerLayout;
        this.extraLayout = extraLayout;
        this.tagText = tagText;
        this.accentText = accentText;
        this.bottomLayout = bottomLayout;
        this.dividerView = dividerView;
        this.separatorView = separatorView;
        this.borderView = borderView;
        this.actionButton = actionButton;
        this.confirmButton = confirmButton;
        this.resetButton = resetButton;
        this.helpView = helpView;
        this.noteText = noteText;
        this.moreButton = moreButton;
        this.sideText = sideText;
        this.rowDivider = rowDivider;
        this.extraText = extraText;
        this.listDivider = listDivider;
        this.listTitleText = listTitleText;
        this.listValueText = listValueText;
        this.auxText = auxText;
        this.footerDivider = footerDivider;
    }
}
