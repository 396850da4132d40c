/*
 * Holds a card layout's views under fixed field names and does no inflation or lookup of its own.
 * Two constructors fill the same 23 fields from different kinds of views. The first takes
 * ImageViews for the icon slots. The second passes CardViews and LinearLayouts in those slots,
 * which the View-typed icon fields accept. The two argument orders differ, so a caller must follow
 * the parameter list of the constructor it calls rather than the field order.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class CardItemBinding {
    /**
     * Typed View rather than ImageView so it can hold either constructor's kind of view; cast it
     * before any image-specific call.
     */
    public final View firstIcon;
    public final TextView firstTitle;
    public final View secondIcon;
    public final TextView secondTitle;
    public final View thirdIcon;
    public final TextView thirdTitle;
    /**
     * rootLayout is the seventh parameter of the first constructor but the first parameter of the
     * second.
     */
    public final LinearLayout rootLayout;
    /**
     * Holds an ImageView from the first constructor or a LinearLayout from the second.
     */
    public final View fourthIcon;
    public final TextView fourthTitle;
    public final View fifthIcon;
    public final TextView fifthTitle;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;
    public final LinearLayout fourthRow;
    public final LinearLayout fifthRow;
    public final LinearLayout sixthRow;
    public final LinearLayout seventhRow;
    /**
     * Declared among the rows, matching its position between seventhRow and eighthRow in the first
     * constructor; it is an ImageView or a CardView depending on the constructor.
     */
    public final View sixthIcon;
    public final LinearLayout eighthRow;
    public final LinearLayout ninthRow;
    public final LinearLayout tenthRow;
    public final LinearLayout eleventhRow;

    /**
     * Icons and titles arrive in alternating pairs for the first five, then rootLayout, then the
     * rows, with sixthIcon placed between seventhRow and eighthRow.
     */
    public CardItemBinding(ImageView firstIcon, TextView firstTitle, ImageView secondIcon,
            TextView secondTitle, ImageView thirdIcon, TextView thirdTitle, LinearLayout rootLayout,
            ImageView fourthIcon, TextView fourthTitle, ImageView fifthIcon, TextView fifthTitle,
            LinearLayout firstRow, LinearLayout secondRow, LinearLayout thirdRow,
            LinearLayout fourthRow, LinearLayout fifthRow, LinearLayout sixthRow,
            LinearLayout seventhRow, ImageView sixthIcon, LinearLayout eighthRow,
            LinearLayout ninthRow, LinearLayout tenthRow, LinearLayout eleventhRow) {
        this.firstIcon = firstIcon;
        this.firstTitle = firstTitle;
        this.secondIcon = secondIcon;
        this.secondTitle = secondTitle;
        this.thirdIcon = thirdIcon;
        this.thirdTitle = thirdTitle;
        this.rootLayout = rootLayout;
        this.fourthIcon = fourthIcon;
        this.fourthTitle = fourthTitle;
        this.fifthIcon = fifthIcon;
        this.fifthTitle = fifthTitle;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
        this.sixthIcon = sixthIcon;
        this.eighthRow = eighthRow;
        this.ninthRow = ninthRow;
        this.tenthRow = tenthRow;
        this.eleventhRow = eleventhRow;
    }

    /**
     * Arguments come in repeating runs of a title, some rows and then a CardView, with fourthIcon
     * and fifthIcon receiving LinearLayouts; casting those two fields to ImageView or CardView
     * fails when this constructor built the object.
     */
    public CardItemBinding(LinearLayout rootLayout, TextView firstTitle, LinearLayout firstRow,
            LinearLayout secondRow, LinearLayout thirdRow, LinearLayout fourthRow,
            CardView firstIcon, TextView secondTitle, LinearLayout fifthRow,
            LinearLayout sixthRow, LinearLayout seventhRow, CardView secondIcon,
            TextView thirdTitle, LinearLayout eighthRow, LinearLayout ninthRow,
            LinearLayout tenthRow, CardView thirdIcon, TextView fourthTitle,
            LinearLayout eleventhRow, LinearLayout fourthIcon, LinearLayout fifthIcon,
            CardView sixthIcon, TextView fifthTitle) {
        this.rootLayout = rootLayout;
        this.firstTitle = firstTitle;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.firstIcon = firstIcon;
        this.secondTitle = secondTitle;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
        this.secondIcon = secondIcon;
        this.thirdTitle = thirdTitle;
        this.eighthRow = eighthRow;
        this.ninthRow = ninthRow;
        this.tenthRow = tenthRow;
        this.thirdIcon = thirdIcon;
        this.fourthTitle = fourthTitle;
        this.eleventhRow = eleventhRow;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
        this.sixthIcon = sixthIcon;
        this.fifthTitle = fifthTitle;
    }
}
