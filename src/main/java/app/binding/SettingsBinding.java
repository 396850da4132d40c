/*
 * Holds final references to the views of a settings screen: text labels, on/off switches, radio
 * choices and the layouts that group them. Each field is assigned once in the constructor and
 * stays fixed. Nothing here finds views, so the caller must look them up and pass them in the
 * constructor's order.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

/**
 * There are no getters or listener wiring here; reading a switch or radio state, or reacting to a
 * change, is left to whoever holds the binding.
 */
public final class SettingsBinding {
  /**
   * alertText pairs with alertSwitch by name only. alertLayout, declared much later, is a separate
   * reference, and nothing in this class ties the three together.
   */
  public final TextView alertText;

  public final Switch alertSwitch;

  public final TextView soundText;

  public final Switch soundSwitch;

  public final LinearLayout fontSizeLayout;

  public final TextView fontSizeText;

  /**
   * The four font size buttons are stored without a RadioGroup field of their own, unlike the four
   * theme buttons, which have themeRadioGroup beside them.
   */
  public final RadioButton fontSmallRadio;

  public final RadioButton fontMediumRadio;

  public final RadioButton fontLargeRadio;

  public final RadioButton fontXLargeRadio;

  /**
   * The theme buttons are declared ahead of themeRadioGroup. If they sit inside that group in the
   * layout, the RadioGroup keeps at most one of them checked.
   */
  public final RadioButton themeLightRadio;

  public final RadioButton themeDarkRadio;

  public final RadioButton themeSystemRadio;

  public final RadioButton themeAutoRadio;

  public final RadioGroup themeRadioGroup;

  public final TextView themeText;

  public final Switch bikeSwitch;

  public final LinearLayout contactLayout;

  public final TextView contactText;

  public final LinearLayout locationLayout;

  public final TextView locationText;

  public final LinearLayout mapLayout;

  public final LinearLayout mapRowLayout;

  public final TextView mapText;

  public final Switch mapSwitch;

  public final LinearLayout notificationLayout;

  public final TextView notificationText;

  public final TextView reminderText;

  public final Switch reminderSwitch;

  public final LinearLayout supportLayout;

  public final TextView supportText;

  public final LinearLayout privacyLayout;

  public final TextView privacyText;

  public final TextView locationDetailText;

  public final Switch locationSwitch;

  public final Switch networkSwitch;

  public final Switch wifiSwitch;

  public final Switch dataSwitch;

  public final ImageView helpIcon;

  public final TextView helpText;

  public final Switch pushSwitch;

  public final Switch feedbackSwitch;

  public final TextView mapDetailText;

  public final Switch transitSwitch;

  public final Switch trafficSwitch;

  public final Switch updateSwitch;

  public final TextView unitText;

  public final LinearLayout unitLayout;

  /**
   * unitSwitch is a separate control from unitRadioGroup further down. Both are kept as fields,
   * and nothing here links their states.
   */
  public final Switch unitSwitch;

  public final Switch shareSwitch;

  public final Switch contactSwitch;

  public final Switch analyticsSwitch;

  public final LinearLayout accountLayout;

  public final LinearLayout alertLayout;

  public final TextView aboutText;

  public final LinearLayout soundLayout;

  public final Switch termsSwitch;

  public final Switch privacySwitch;

  public final ImageView privacyIcon;

  public final TextView languageText;

  public final Switch vibrationSwitch;

  /**
   * getCheckedRadioButtonId on this group returns -1 while neither metricRadio nor imperialRadio
   * is checked, so callers reading it need a case for no selection.
   */
  public final RadioGroup unitRadioGroup;

  public final Switch debugSwitch;

  public final RadioButton metricRadio;

  public final RadioButton imperialRadio;

  public final Switch walkSwitch;

  public final LinearLayout vibrationLayout;

  public final LinearLayout bottomLayout;

  /**
   * The constructor takes 105 positional parameters, most of them TextView or Switch. Swapping two
   * of the same type still compiles but binds the wrong view, so every call site must follow this
   * exact order.
   */
  public SettingsBinding(TextView alertText, Switch alertSwitch, TextView soundText, Switch soundSwitch,
      LinearLayout fontSizeLayout, TextView fontSizeText, RadioButton fontSmallRadio,
      RadioButton fontMediumRadio, RadioButton fontLargeRadio, RadioButton fontXLargeRadio,
      RadioButton themeLightRadio, RadioButton themeDarkRadio, RadioButton themeSystemRadio,
      RadioButton themeAutoRadio, RadioGroup themeRadioGroup, TextView themeText, Switch bikeSwitch,
      LinearLayout contactLayout, TextView contactText, LinearLayout locationLayout, TextView locationText,
      LinearLayout mapLayout, LinearLayout mapRowLayout, TextView mapText, Switch mapSwitch,
      LinearLayout notificationLayout, TextView notificationText, TextView reminderText, Switch reminderSwitch,
      LinearLayout supportLayout, TextView supportText, LinearLayout privacyLayout,
      LinearLayout privacyRowLayout, TextView privacyText, TextView locationDetailText, Switch locationSwitch,
      TextView networkLabel, Switch networkSwitch, TextView wifiLabel, Switch wifiSwitch, TextView dataLabel,
      Switch dataSwitch, ImageView helpIcon, TextView helpText, Switch pushSwitch, TextView feedbackLabel,
      Switch feedbackSwitch, TextView mapDetailText, TextView transitLabel, Switch transitSwitch,
      TextView trafficLabel, Switch trafficSwitch, TextView updateLabel, Switch updateSwitch,
      TextView unitText, LinearLayout unitLayout, TextView unitSwitchLabel, Switch unitSwitch,
      TextView shareLabel, Switch shareSwitch, TextView contactSwitchLabel, Switch contactSwitch,
      TextView analyticsTitle, TextView analyticsLabel, Switch analyticsSwitch, TextView analyticsDetailText,
      LinearLayout accountLayout, LinearLayout alertLayout, TextView aboutText, LinearLayout soundLayout,
      TextView aboutDetailText, TextView termsLabel, Switch termsSwitch, TextView privacySwitchLabel,
      Switch privacySwitch, ImageView privacyIcon, TextView languageText, Switch vibrationSwitch,
      TextView vibrationDetailText, TextView firstUnitNote, TextView secondUnitNote, TextView thirdUnitNote,
      TextView fourthUnitNote, TextView fifthUnitNote, TextView sixthUnitNote, TextView seventhUnitNote,
      TextView eighthUnitNote, TextView ninthUnitNote, RadioGroup unitRadioGroup, TextView debugLabel,
      Switch debugSwitch, LinearLayout unitRadioLayout, TextView unitOptionTitle, TextView unitOptionHint,
      RadioButton metricRadio, RadioButton imperialRadio, TextView metricDescription,
      TextView imperialDescription, TextView walkTitle, TextView walkDescription, LinearLayout walkLayout,
      Switch walkSwitch, TextView walkLabel, LinearLayout vibrationLayout, LinearLayout bottomLayout) {
    // Each field takes the same-named parameter with no checks or copying, so a null argument
    // leaves that field null.
    this.alertText = alertText;
    this.alertSwitch = alertSwitch;
    this.soundText = soundText;
    this.soundSwitch = soundSwitch;
    this.fontSizeLayout = fontSizeLayout;
    this.fontSizeText = fontSizeText;
    this.fontSmallRadio = fontSmallRadio;
    this.fontMediumRadio = fontMediumRadio;
    this.fontLargeRadio = fontLargeRadio;
    this.fontXLargeRadio = fontXLargeRadio;
    this.themeLightRadio = themeLightRadio;
    this.themeDarkRadio = themeDarkRadio;
    this.themeSystemRadio = themeSystemRadio;
    this.themeAutoRadio = themeAutoRadio;
    this.themeRadioGroup = themeRadioGroup;
    this.themeText = themeText;
    this.bikeSwitch = bikeSwitch;
    this.contactLayout = contactLayout;
    this.contactText = contactText;
    this.locationLayout = locationLayout;
    this.locationText = locationText;
    this.mapLayout = mapLayout;
    this.mapRowLayout = mapRowLayout;
    this.mapText = mapText;
    this.mapSwitch = mapSwitch;
    this.notificationLayout = notificationLayout;
    this.notificationText = notificationText;
    this.reminderText = reminderText;
    this.reminderSwitch = reminderSwitch;
    this.supportLayout = supportLayout;
    this.supportText = supportText;
    this.privacyLayout = privacyLayout;
    this.privacyText = privacyText;
    this.locationDetailText = locationDetailText;
    this.locationSwitch = locationSwitch;
    this.networkSwitch = networkSwitch;
    this.wifiSwitch = wifiSwitch;
    this.dataSwitch = dataSwitch;
    this.helpIcon = helpIcon;
    this.helpText = helpText;
    this.pushSwitch = pushSwitch;
    this.feedbackSwitch = feedbackSwitch;
    this.mapDetailText = mapDetailText;
    this.transitSwitch = transitSwitch;
    this.trafficSwitch = trafficSwitch;
    this.updateSwitch = updateSwitch;
    this.unitText = unitText;
    this.unitLayout = unitLayout;
    this.unitSwitch = unitSwitch;
    this.shareSwitch = shareSwitch;
    this.contactSwitch = contactSwitch;
    this.analyticsSwitch = analyticsSwitch;
    this.accountLayout = accountLayout;
    this.alertLayout = alertLayout;
    this.aboutText = aboutText;
    this.soundLayout = soundLayout;
    this.termsSwitch = termsSwitch;
    this.privacySwitch = privacySwitch;
    this.privacyIcon = privacyIcon;
    this.languageText = languageText;
    this.vibrationSwitch = vibrationSwitch;
    // The radio group and its two buttons are stored as independent references. Changing a
    // button's checked state through its own field still updates the group's checked id, because
    // RadioGroup tracks the child buttons it contains.
    this.unitRadioGroup = unitRadioGroup;
    this.debugSwitch = debugSwitch;
    this.metricRadio = metricRadio;
    this.imperialRadio = imperialRadio;
    this.walkSwitch = walkSwitch;
    this.vibrationLayout = vibrationLayout;
    // bottomLayout is the last parameter and the last assignment. Adding a view means extending
    // both the signature and every call that builds this binding.
    this.bottomLayout = bottomLayout;
  }
}
