/*
 * Holds references to the views of a detail layout as public final fields, so callers reach each
 * widget directly instead of looking it up. Two constructors accept two different sets of view
 * classes for the same fields. Each field is therefore declared with a supertype both sets share:
 * View for the dividers, ViewGroup for the containers and TextView for the texts. The constructor
 * that built an instance decides the concrete class behind each field, so a caller that casts a
 * field must know which constructor was used.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailBinding {
    public final TextView subtitleText;
    /**
     * From the first constructor this is a Button, which is a TextView subclass, and from the
     * second a plain TextView, so only TextView members are usable without a cast.
     */
    public final TextView titleText;
    /**
     * containerOne through containerFive are LinearLayouts from the first constructor and
     * RecyclerViews from the second, so a cast to RecyclerView succeeds only on instances built by
     * the second.
     */
    public final ViewGroup containerOne;
    public final ImageView iconStart;
    public final LinearLayout headerRow;
    public final LinearLayout bodyRow;
    /**
     * Receives a RelativeLayout from the first constructor and a TextView from the second, which
     * is why it is typed as plain View.
     */
    public final View dividerOne;
    public final LinearLayout footerRow;
    /**
     * dividerTwo and dividerThree are WebViews from the first constructor and TextViews from the
     * second. WebView members such as loading a page need a cast that holds only for the first.
     */
    public final View dividerTwo;
    public final View dividerThree;
    public final LinearLayout actionRow;
    /**
     * dividerFour through dividerEight are LinearLayouts from the first constructor and TextViews
     * from the second.
     */
    public final View dividerFour;
    public final View dividerFive;
    public final View dividerSix;
    public final View dividerSeven;
    public final View dividerEight;
    public final ViewGroup containerTwo;
    public final ViewGroup containerThree;
    public final ViewGroup containerFour;
    public final ViewGroup containerFive;
    public final ImageView iconEnd;

    /**
     * Parameters named headerLayout, bodyLayout, footerLayout and actionLayout are stored in
     * headerRow, bodyRow, footerRow and actionRow. Arguments are matched by position, and long
     * runs share a type: dividerFour through containerFive are all LinearLayout. Swapping two of
     * them still compiles and binds the wrong view.
     */
    public DetailBinding(LinearLayout headerLayout, Button titleText, ImageView iconStart, ImageView iconEnd, LinearLayout bodyLayout, RelativeLayout dividerOne, TextView subtitleText, LinearLayout footerLayout, WebView dividerTwo, WebView dividerThree, LinearLayout actionLayout, LinearLayout dividerFour, LinearLayout dividerFive, LinearLayout dividerSix, LinearLayout dividerSeven, LinearLayout dividerEight, LinearLayout containerOne, LinearLayout containerTwo, LinearLayout containerThree, LinearLayout containerFour, LinearLayout containerFive) {
        this.headerRow = headerLayout;
        this.titleText = titleText;
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.bodyRow = bodyLayout;
        this.dividerOne = dividerOne;
        this.subtitleText = subtitleText;
        this.footerRow = footerLayout;
        this.dividerTwo = dividerTwo;
        this.dividerThree = dividerThree;
        this.actionRow = actionLayout;
        this.dividerFour = dividerFour;
        this.dividerFive = dividerFive;
        this.dividerSix = dividerSix;
        this.dividerSeven = dividerSeven;
        this.dividerEight = dividerEight;
        this.containerOne = containerOne;
        this.containerTwo = containerTwo;
        this.containerThree = containerThree;
        this.containerFour = containerFour;
        this.containerFive = containerFive;
    }

    /**
     * The compiler picks between the two constructors from the argument types. This one is chosen
     * for a layout whose containers are RecyclerViews and whose dividers are TextViews, and its
     * argument order differs from the first constructor.
     */
    public DetailBinding(TextView subtitleText, TextView titleText, RecyclerView containerOne, ImageView iconStart, LinearLayout headerRow, LinearLayout bodyRow, TextView dividerOne, TextView dividerTwo, RecyclerView containerTwo, TextView dividerThree, TextView dividerFour, RecyclerView containerThree, TextView dividerFive, TextView dividerSix, RecyclerView containerFour, TextView dividerSeven, TextView dividerEight, RecyclerView containerFive, ImageView iconEnd, LinearLayout footerRow, LinearLayout actionRow) {
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.containerOne = containerOne;
        this.iconStart = iconStart;
        this.headerRow = headerRow;
        this.bodyRow = bodyRow;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.containerTwo = containerTwo;
        this.dividerThree = dividerThree;
        this.dividerFour = dividerFour;
        this.containerThree = containerThree;
        this.dividerFive = dividerFive;
        this.dividerSix = dividerSix;
        this.containerFour = containerFour;
        this.dividerSeven = dividerSeven;
        this.dividerEight = dividerEight;
        this.containerFive = containerFive;
        this.iconEnd = iconEnd;
        this.footerRow = footerRow;
        this.actionRow = actionRow;
    }
}
