/*
 * Bundles a long, fixed list of view references so other code can reach each widget through a
 * named field instead of looking it up again. The single constructor takes one argument per field
 * and stores it as is. There is no other method and no logic, so data only flows in through
 * construction and out through direct field reads. Field types are TextView, LinearLayout, Switch,
 * ImageView and ScrollView, and callers must supply every argument positionally in declaration
 * order. Nothing here checks, links or configures the views.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Declared final, so it cannot be subclassed, and it has no methods; any listeners, text or
 * visibility changes happen in code that holds the instance, since this class sets none.
 */
public final class DetailLayoutHolder {
    /**
     * Every field is public and final: readers access it directly, and after construction no field
     * can be pointed at a different view, though the view itself stays mutable through its own
     * setters.
     */
    public final TextView titleText;
    public final TextView subtitleText;
    public final LinearLayout headerLayout;
    public final TextView captionText;
    /**
     * Switch fields hold the widget rather than its state, so isChecked() returns the live
     * position at each call, not a value captured when the holder was built.
     */
    public final Switch enableSwitch;
    public final LinearLayout contentLayout;
    public final TextView bodyText;
    public final TextView valueText;
    public final Switch optionSwitch;
    public final LinearLayout optionLayout;
    public final TextView optionText;
    public final LinearLayout rowLayout;
    public final TextView rowText;
    public final LinearLayout groupLayout;
    public final TextView hintText;
    public final TextView summaryText;
    public final Switch stateSwitch;
    public final LinearLayout stateLayout;
    public final TextView stateText;
    public final Switch modeSwitch;
    public final LinearLayout modeLayout;
    public final TextView modeText;
    public final LinearLayout itemLayout;
    public final TextView itemText;
    public final TextView itemSubText;
    /**
     * detailLayout and detailLayoutTwo are separate LinearLayout slots; the suffix only
     * distinguishes the names, and the class does not relate the two.
     */
    public final LinearLayout detailLayout;
    public final LinearLayout detailContainer;
    public final TextView detailText;
    public final LinearLayout detailLayoutTwo;
    public final TextView extraText;
    public final LinearLayout extraLayout;
    public final TextView footerText;
    public final TextView footerSubText;
    public final LinearLayout footerLayout;
    /**
     * iconView is the only ImageView field, so image setters such as setImageResource apply to it
     * alone; the neighbouring iconText and badgeText fields are TextViews.
     */
    public final ImageView iconView;
    public final LinearLayout iconLayout;
    public final TextView iconText;
    public final TextView badgeText;
    public final TextView tagText;
    public final TextView noteText;
    public final LinearLayout noteLayout;
    public final Switch noteSwitch;
    public final LinearLayout scrollLayout;
    /**
     * scrollView is the only ScrollView field. The holder keeps no parent or child links, so
     * whether scrollText or scrollContentLayout sit inside it is decided by the view tree the
     * arguments came from, not by this class.
     */
    public final ScrollView scrollView;
    public final TextView scrollText;
    public final LinearLayout scrollContentLayout;
    /**
     * Fields sharing a prefix such as action, advanced, privacy or link are grouped only by name
     * and position; the class gives them no common behavior, and each one can be used
     * independently.
     */
    public final TextView actionText;
    public final TextView actionSubText;
    public final LinearLayout actionLayout;
    public final LinearLayout actionContainer;
    public final LinearLayout actionRowLayout;
    public final TextView actionTitleText;
    public final TextView actionValueText;
    public final Switch actionSwitch;
    public final LinearLayout actionBodyLayout;
    public final TextView actionBodyText;
    public final TextView actionHintText;
    public final TextView actionHintTwoText;
    public final Switch advancedSwitch;
    public final LinearLayout advancedLayout;
    public final TextView advancedText;
    public final TextView advancedSubText;
    public final LinearLayout advancedRowLayout;
    /**
     * advancedToggle and advancedSwitch are both Switch fields filled from separate arguments, so
     * toggling one leaves the other unchanged unless the caller passed the same widget for both.
     */
    public final Switch advancedToggle;
    public final LinearLayout advancedContentLayout;
    public final TextView advancedContentText;
    public final LinearLayout privacyLayout;
    public final TextView privacyText;
    public final LinearLayout privacyRowLayout;
    public final TextView privacyTitleText;
    public final TextView privacySubText;
    public final LinearLayout privacyContainer;
    public final TextView privacyValueText;
    public final LinearLayout privacyBodyLayout;
    public final TextView privacyBodyText;
    /**
     * privacySwitch and privacyOptionSwitch follow the same rule: two distinct slots, each showing
     * only the widget its own argument supplied.
     */
    public final Switch privacySwitch;
    public final LinearLayout privacyOptionLayout;
    public final TextView privacyOptionText;
    public final TextView privacyOptionSubText;
    public final Switch privacyOptionSwitch;
    public final LinearLayout privacyFooterLayout;
    /**
     * privacyFooterLayout, privacyFooterContainer, privacyFooterRowLayout and
     * privacyFooterBodyLayout are all LinearLayout; their roles come from the layout the views
     * were taken from, not from any code here.
     */
    public final LinearLayout privacyFooterContainer;
    public final TextView privacyFooterText;
    public final LinearLayout privacyFooterRowLayout;
    public final TextView privacyFooterSubText;
    public final LinearLayout privacyFooterBodyLayout;
    public final TextView privacyFooterBodyText;
    public final LinearLayout linkLayout;
    public final TextView linkText;
    public final TextView linkSubText;
    public final TextView linkValueText;
    public final LinearLayout linkContainer;
    public final TextView linkHintText;
    public final Switch linkSwitch;
    public final LinearLayout linkFooterLayout;

    /**
     * Takes one argument per field, in exactly the order the fields are declared, and stores each
     * without validation, so a null argument leaves a null field that fails only when a caller
     * dereferences it. Many neighbouring parameters share a type, which lets mistakes compile:
     * passing the body view in the valueText slot and the value view in the bodyText slot
     * type-checks, and valueText.setText(...) would then change the body view.
     */
    public DetailLayoutHolder(
            TextView titleText,
            TextView subtitleText,
            LinearLayout headerLayout,
            TextView captionText,
            Switch enableSwitch,
            LinearLayout contentLayout,
            TextView bodyText,
            TextView valueText,
            Switch optionSwitch,
            LinearLayout optionLayout,
            TextView optionText,
            LinearLayout rowLayout,
            TextView rowText,
            LinearLayout groupLayout,
            TextView hintText,
            TextView summaryText,
            Switch stateSwitch,
            LinearLayout stateLayout,
            TextView stateText,
            Switch modeSwitch,
            LinearLayout modeLayout,
            TextView modeText,
            LinearLayout itemLayout,
            TextView itemText,
            TextView itemSubText,
            LinearLayout detailLayout,
            LinearLayout detailContainer,
            TextView detailText,
            LinearLayout detailLayoutTwo,
            TextView extraText,
            LinearLayout extraLayout,
            TextView footerText,
            TextView footerSubText,
            LinearLayout footerLayout,
            ImageView iconView,
            LinearLayout iconLayout,
            TextView iconText,
            TextView badgeText,
            TextView tagText,
            TextView noteText,
            LinearLayout noteLayout,
            Switch noteSwitch,
            LinearLayout scrollLayout,
            ScrollView scrollView,
            TextView scrollText,
            LinearLayout scrollContentLayout,
            TextView actionText,
            TextView actionSubText,
            LinearLayout actionLayout,
            LinearLayout actionContainer,
            LinearLayout actionRowLayout,
            TextView actionTitleText,
            TextView actionValueText,
            Switch actionSwitch,
            LinearLayout actionBodyLayout,
            TextView actionBodyText,
            TextView actionHintText,
            TextView actionHintTwoText,
            Switch advancedSwitch,
            LinearLayout advancedLayout,
            TextView advancedText,
            TextView advancedSubText,
            LinearLayout advancedRowLayout,
            Switch advancedToggle,
            LinearLayout advancedContentLayout,
            TextView advancedContentText,
            LinearLayout privacyLayout,
            TextView privacyText,
            LinearLayout privacyRowLayout,
            TextView privacyTitleText,
            TextView privacySubText,
            LinearLayout privacyContainer,
            TextView privacyValueText,
            LinearLayout privacyBodyLayout,
            TextView privacyBodyText,
            Switch privacySwitch,
            LinearLayout privacyOptionLayout,
            TextView privacyOptionText,
            TextView privacyOptionSubText,
            Switch privacyOptionSwitch,
            LinearLayout privacyFooterLayout,
            LinearLayout privacyFooterContainer,
            TextView privacyFooterText,
            LinearLayout privacyFooterRowLayout,
            TextView privacyFooterSubText,
            LinearLayout privacyFooterBodyLayout,
            TextView privacyFooterBodyText,
            LinearLayout linkLayout,
            TextView linkText,
            TextView linkSubText,
            TextView linkValueText,
            LinearLayout linkContainer,
            TextView linkHintText,
            Switch linkSwitch,
            LinearLayout linkFooterLayout) {
        // Each line copies the reference, not the view, so the holder and the caller share the
        // same widget objects and a change made through either is visible through both.
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.headerLayout = headerLayout;
        this.captionText = captionText;
        this.enableSwitch = enableSwitch;
        this.contentLayout = contentLayout;
        this.bodyText = bodyText;
        this.valueText = valueText;
        this.optionSwitch = optionSwitch;
        this.optionLayout = optionLayout;
        this.optionText = optionText;
        this.rowLayout = rowLayout;
        this.rowText = rowText;
        this.groupLayout = groupLayout;
        this.hintText = hintText;
        this.summaryText = summaryText;
        this.stateSwitch = stateSwitch;
        this.stateLayout = stateLayout;
        this.stateText = stateText;
        this.modeSwitch = modeSwitch;
        this.modeLayout = modeLayout;
        this.modeText = modeText;
        this.itemLayout = itemLayout;
        this.itemText = itemText;
        this.itemSubText = itemSubText;
        this.detailLayout = detailLayout;
        this.detailContainer = detailContainer;
        this.detailText = detailText;
        this.detailLayoutTwo = detailLayoutTwo;
        this.extraText = extraText;
        this.extraLayout = extraLayout;
        this.footerText = footerText;
        this.footerSubText = footerSubText;
        this.footerLayout = footerLayout;
        this.iconView = iconView;
        this.iconLayout = iconLayout;
        this.iconText = iconText;
        this.badgeText = badgeText;
        this.tagText = tagText;
        this.noteText = noteText;
        this.noteLayout = noteLayout;
        this.noteSwitch = noteSwitch;
        this.scrollLayout = scrollLayout;
        // The ScrollView itself is stored, so scroll calls such as scrollTo or fullScroll made
        // through this field go straight to that widget.
        this.scrollView = scrollView;
        this.scrollText = scrollText;
        this.scrollContentLayout = scrollContentLayout;
        this.actionText = actionText;
        this.actionSubText = actionSubText;
        this.actionLayout = actionLayout;
        this.actionContainer = actionContainer;
        this.actionRowLayout = actionRowLayout;
        this.actionTitleText = actionTitleText;
        this.actionValueText = actionValueText;
        this.actionSwitch = actionSwitch;
        this.actionBodyLayout = actionBodyLayout;
        this.actionBodyText = actionBodyText;
        this.actionHintText = actionHintText;
        this.actionHintTwoText = actionHintTwoText;
        this.advancedSwitch = advancedSwitch;
        this.advancedLayout = advancedLayout;
        this.advancedText = advancedText;
        this.advancedSubText = advancedSubText;
        this.advancedRowLayout = advancedRowLayout;
        this.advancedToggle = advancedToggle;
        this.advancedContentLayout = advancedContentLayout;
        this.advancedContentText = advancedContentText;
        this.privacyLayout = privacyLayout;
        this.privacyText = privacyText;
        this.privacyRowLayout = privacyRowLayout;
        this.privacyTitleText = privacyTitleText;
        this.privacySubText = privacySubText;
        this.privacyContainer = privacyContainer;
        this.privacyValueText = privacyValueText;
        this.privacyBodyLayout = privacyBodyLayout;
        this.privacyBodyText = privacyBodyText;
        this.privacySwitch = privacySwitch;
        this.privacyOptionLayout = privacyOptionLayout;
        this.privacyOptionText = privacyOptionText;
        this.privacyOptionSubText = privacyOptionSubText;
        this.privacyOptionSwitch = privacyOptionSwitch;
        this.privacyFooterLayout = privacyFooterLayout;
        this.privacyFooterContainer = privacyFooterContainer;
        this.privacyFooterText = privacyFooterText;
        this.privacyFooterRowLayout = privacyFooterRowLayout;
        this.privacyFooterSubText = privacyFooterSubText;
        this.privacyFooterBodyLayout = privacyFooterBodyLayout;
        this.privacyFooterBodyText = privacyFooterBodyText;
        this.linkLayout = linkLayout;
        this.linkText = linkText;
        this.linkSubText = linkSubText;
        this.linkValueText = linkValueText;
        this.linkContainer = linkContainer;
        this.linkHintText = linkHintText;
        this.linkSwitch = linkSwitch;
        // Java requires every final field to be assigned exactly once here, so a new field needs a
        // matching parameter and assignment; appending both at the end keeps the parameter list
        // aligned with the field order that positional callers rely on.
        this.linkFooterLayout = linkFooterLayout;
    }
}
