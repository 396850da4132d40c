/*
 * Holds the views of settings layouts in public final fields and offers getters, under the
 * voiceover page's names, that return some of them cast to concrete classes. Three constructors
 * fill the same fields from three different layouts, so names such as firstDivider or seventhTitle
 * do not stand for a fixed widget. firstDivider, for instance, is a Switch from the first
 * constructor and an ImageView from the second. Fields that receive unrelated classes are typed
 * View, and fields that receive only TextViews or Switches are typed TextView, since Switch is a
 * TextView subclass. Whether a getter's cast succeeds or throws ClassCastException depends on
 * which constructor built the instance.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SettingsBinding2 {
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final View firstDivider;
    public final View secondDivider;
    public final TextView firstTitle;
    public final LinearLayout thirdRow;
    public final TextView thirdTitle;
    public final TextView fourthTitle;
    public final View fourthDivider;
    public final View fifthDivider;
    public final LinearLayout fourthRow;
    public final TextView fifthTitle;
    public final LinearLayout fifthRow;
    public final TextView sixthTitle;
    public final LinearLayout sixthRow;
    public final View seventhDivider;
    public final TextView seventhTitle;
    public final View eighthDivider;
    public final View ninthDivider;
    public final View tenthDivider;
    public final View eleventhDivider;
    public final TextView eighthTitle;
    public final View twelfthDivider;
    public final View thirteenthDivider;
    public final View fourteenthDivider;

    /**
     * Gives the getters below the classes they cast to. Here seventhDivider and eighthDivider
     * through eleventhDivider receive TextViews, and fourteenthDivider receives a LinearLayout, so
     * every getter returns without error on an instance built here. fourthTitle, fifthTitle and
     * sixthTitle receive Switches, which still fit their TextView fields.
     */
    public SettingsBinding2(Switch firstDivider, Switch secondDivider, Switch fourthTitle, LinearLayout firstRow, TextView firstTitle, LinearLayout secondRow, TextView thirdTitle, LinearLayout thirdRow, TextView seventhDivider, LinearLayout fourthRow, TextView seventhTitle, LinearLayout fifthRow, TextView eighthDivider, TextView ninthDivider, Switch fourthDivider, TextView tenthDivider, TextView eleventhDivider, LinearLayout sixthRow, TextView eighthTitle, LinearLayout twelfthDivider, Switch fifthDivider, LinearLayout thirteenthDivider, LinearLayout fourteenthDivider, Switch fifthTitle, Switch sixthTitle) {
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.fourthTitle = fourthTitle;
        this.firstRow = firstRow;
        this.firstTitle = firstTitle;
        this.secondRow = secondRow;
        this.thirdTitle = thirdTitle;
        this.thirdRow = thirdRow;
        this.seventhDivider = seventhDivider;
        this.fourthRow = fourthRow;
        this.seventhTitle = seventhTitle;
        this.fifthRow = fifthRow;
        this.eighthDivider = eighthDivider;
        this.ninthDivider = ninthDivider;
        this.fourthDivider = fourthDivider;
        this.tenthDivider = tenthDivider;
        this.eleventhDivider = eleventhDivider;
        this.sixthRow = sixthRow;
        this.eighthTitle = eighthTitle;
        this.twelfthDivider = twelfthDivider;
        this.fifthDivider = fifthDivider;
        this.thirteenthDivider = thirteenthDivider;
        this.fourteenthDivider = fourteenthDivider;
        this.fifthTitle = fifthTitle;
        this.sixthTitle = sixthTitle;
    }

    /**
     * Fills the same fields from a layout of ImageViews, LinearLayouts and TextViews, with one
     * RecyclerView in seventhDivider. Arguments are positional and neighbours often share a type,
     * such as firstDivider and secondDivider (both ImageView), so a swap compiles and binds the
     * wrong view.
     */
    public SettingsBinding2(LinearLayout firstRow, LinearLayout secondRow, ImageView firstDivider, ImageView secondDivider, TextView firstTitle, LinearLayout thirdRow, TextView thirdTitle, TextView fourthTitle, ImageView fourthDivider, ImageView fifthDivider, LinearLayout fourthRow, TextView fifthTitle, LinearLayout fifthRow, TextView sixthTitle, LinearLayout sixthRow, RecyclerView seventhDivider, TextView seventhTitle, LinearLayout eighthDivider, LinearLayout ninthDivider, ImageView tenthDivider, LinearLayout eleventhDivider, TextView eighthTitle, TextView twelfthDivider, LinearLayout thirteenthDivider, LinearLayout fourteenthDivider) {
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.firstTitle = firstTitle;
        this.thirdRow = thirdRow;
        this.thirdTitle = thirdTitle;
        this.fourthTitle = fourthTitle;
        this.fourthDivider = fourthDivider;
        this.fifthDivider = fifthDivider;
        this.fourthRow = fourthRow;
        this.fifthTitle = fifthTitle;
        this.fifthRow = fifthRow;
        this.sixthTitle = sixthTitle;
        this.sixthRow = sixthRow;
        this.seventhDivider = seventhDivider;
        this.seventhTitle = seventhTitle;
        this.eighthDivider = eighthDivider;
        this.ninthDivider = ninthDivider;
        this.tenthDivider = tenthDivider;
        this.eleventhDivider = eleventhDivider;
        this.eighthTitle = eighthTitle;
        this.twelfthDivider = twelfthDivider;
        this.thirteenthDivider = thirteenthDivider;
        this.fourteenthDivider = fourteenthDivider;
    }

    /**
     * Takes a layout made mostly of Switches and TextViews, so each argument's position has to
     * match this parameter list exactly. Swapping two Switches compiles without warning and binds
     * the wrong one.
     */
    public SettingsBinding2(TextView spareText, Switch firstDivider, LinearLayout firstRow, TextView spareText1, TextView spareText2, Switch secondDivider, LinearLayout secondRow, TextView spareText3, Switch fourthTitle, TextView spareText4, Switch fourthDivider, TextView spareText5, Switch fifthDivider, TextView spareText6, Switch fifthTitle, TextView spareText7, Switch sixthTitle, TextView spareText8, Switch seventhDivider, TextView spareText9, Switch seventhTitle, LinearLayout spareLayout, TextView spareText10, TextView spareText11, Switch eighthDivider, TextView spareText12, LinearLayout thirdRow, TextView firstTitle, LinearLayout fourthRow, LinearLayout spareLayout1, TextView spareText13, TextView spareText14, Switch ninthDivider, TextView spareText15, Switch tenthDivider, TextView spareText16, Switch eleventhDivider, LinearLayout spareLayout2, TextView thirdTitle, TextView spareText17, Switch eighthTitle, TextView spareText18, Switch twelfthDivider, LinearLayout fifthRow, TextView spareText19, TextView spareText20, LinearLayout sixthRow, Switch thirteenthDivider, Switch fourteenthDivider) {
        this.firstDivider = firstDivider;
        this.firstRow = firstRow;
        this.secondDivider = secondDivider;
        this.secondRow = secondRow;
        this.fourthTitle = fourthTitle;
        this.fourthDivider = fourthDivider;
        this.fifthDivider = fifthDivider;
        this.fifthTitle = fifthTitle;
        this.sixthTitle = sixthTitle;
        this.seventhDivider = seventhDivider;
        this.seventhTitle = seventhTitle;
        this.eighthDivider = eighthDivider;
        this.thirdRow = thirdRow;
        this.firstTitle = firstTitle;
        this.fourthRow = fourthRow;
        this.ninthDivider = ninthDivider;
        this.tenthDivider = tenthDivider;
        this.eleventhDivider = eleventhDivider;
        this.thirdTitle = thirdTitle;
        this.eighthTitle = eighthTitle;
        this.twelfthDivider = twelfthDivider;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.thirteenthDivider = thirteenthDivider;
        this.fourteenthDivider = fourteenthDivider;
    }

    // The voiceover settings page (first constructor) under the names its page uses.
    public LinearLayout getSettingVoiceoverView() { return (LinearLayout) fourteenthDivider; }
    /**
     * From the first constructor eighthDivider is a TextView. From the second it is a LinearLayout
     * and the cast throws; from the third it is a Switch, which passes the cast because Switch is
     * a TextView subclass.
     */
    public TextView getSettingVoiceoverReadDetailsLabel0() { return (TextView) eighthDivider; }
    /**
     * Same outcome as the getter above: ninthDivider is a TextView, a LinearLayout or a Switch
     * depending on the constructor, and only the LinearLayout case throws.
     */
    public TextView getSettingVoiceoverReadDetailsLabel1() { return (TextView) ninthDivider; }
    /**
     * tenthDivider is an ImageView from the second constructor, so that case throws
     * ClassCastException; the first and third pass.
     */
    public TextView getSettingVoiceoverReadNewsSwitchLabel0() { return (TextView) tenthDivider; }
    /**
     * eleventhDivider throws only for the second constructor, where it is a LinearLayout.
     */
    public TextView getSettingVoiceoverReadNewsSwitchLabel1() { return (TextView) eleventhDivider; }
    /**
     * No cast is needed because eighthTitle is already typed TextView, so this getter cannot
     * throw. From the third constructor the returned view is a Switch.
     */
    public TextView getSettingVoiceoverRoadIncidentSwitchLabel() { return eighthTitle; }
    /**
     * firstTitle is a plain TextView from all three constructors.
     */
    public TextView getSettingVoiceoverHeavyTrafficSwitchLabel() { return firstTitle; }
    /**
     * seventhTitle needs no cast. It is a TextView from the first two constructors and a Switch
     * from the third.
     */
    public TextView getSettingVoiceoverRailwayIncidentSwitchLabel() { return seventhTitle; }
    /**
     * thirdTitle, like firstTitle, is a TextView in all three constructors.
     */
    public TextView getSettingVoiceoverOtherNewsSwitchLabel() { return thirdTitle; }
    /**
     * seventhDivider is a RecyclerView from the second constructor, where this cast throws
     * ClassCastException. The first constructor gives a TextView and the third a Switch.
     */
    public TextView getSettingVoiceoverOtherWeatherSwitchLabel() { return (TextView) seventhDivider; }
}
