/*
 * Collects the views of a screen whose root is a RelativeLayout into public final fields, so the
 * code that drives the screen can reach each widget by field. The single constructor is the only
 * place the fields are filled: each field is copied from the constructor argument of the same
 * name, and there are no other methods. The fields hold TextViews, ImageViews, LinearLayouts,
 * RecyclerViews and one FrameLayout, each typed to its concrete class, so using them needs no
 * cast. Nothing here sets text, images, adapters or visibility; all of that is left to the caller.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MainScreenBinding {
    /**
     * The only RelativeLayout among the fields, taken from the first constructor argument.
     */
    public final RelativeLayout rootLayout;
    public final TextView titleOne;
    public final TextView titleTwo;
    public final TextView titleThree;
    public final ImageView iconOne;
    public final TextView labelOne;
    /**
     * listOne, listTwo, listThree and listFour are RecyclerViews. A RecyclerView shows no items
     * until a layout manager and an adapter are set, and this class sets neither, so that setup
     * belongs to whoever uses the binding.
     */
    public final RecyclerView listOne;
    public final LinearLayout rowOne;
    public final LinearLayout rowTwo;
    public final TextView valueOne;
    public final LinearLayout rowThree;
    public final LinearLayout rowFour;
    public final TextView valueTwo;
    public final LinearLayout rowFive;
    public final LinearLayout rowSix;
    public final ImageView iconTwo;
    public final TextView labelTwo;
    public final LinearLayout rowSeven;
    /**
     * frameOne is the only FrameLayout field. A FrameLayout draws its children stacked over one
     * another rather than side by side.
     */
    public final FrameLayout frameOne;
    public final LinearLayout rowEight;
    public final ImageView iconThree;
    public final TextView labelThree;
    public final LinearLayout rowNine;
    public final TextView valueThree;
    public final TextView valueFour;
    public final LinearLayout rowTen;
    public final LinearLayout rowEleven;
    public final ImageView iconFour;
    public final TextView labelFour;
    public final LinearLayout rowTwelve;
    public final LinearLayout rowThirteen;
    public final LinearLayout rowFourteen;
    public final TextView valueFive;
    public final TextView valueSix;
    public final LinearLayout rowFifteen;
    public final TextView valueSeven;
    public final TextView valueEight;
    public final LinearLayout rowSixteen;
    public final RecyclerView listTwo;
    public final LinearLayout rowSeventeen;
    public final ImageView iconFive;
    public final TextView labelFive;
    public final LinearLayout rowEighteen;
    public final ImageView iconSix;
    public final TextView labelSix;
    public final LinearLayout rowNineteen;
    public final TextView labelSeven;
    public final LinearLayout rowTwenty;
    public final TextView labelEight;
    public final LinearLayout rowTwentyOne;
    public final ImageView iconSeven;
    public final LinearLayout rowTwentyTwo;
    public final TextView labelNine;
    public final TextView labelTen;
    public final LinearLayout rowTwentyThree;
    public final TextView labelEleven;
    public final LinearLayout rowTwentyFour;
    public final ImageView iconEight;
    public final LinearLayout rowTwentyFive;
    public final TextView valueNine;
    public final TextView valueTen;
    public final LinearLayout rowTwentySix;
    public final LinearLayout rowTwentySeven;
    public final LinearLayout rowTwentyEight;
    public final TextView valueEleven;
    public final LinearLayout rowTwentyNine;
    public final RecyclerView listThree;
    public final LinearLayout rowThirty;
    public final TextView valueTwelve;
    public final TextView valueThirteen;
    public final TextView valueFourteen;
    public final TextView valueFifteen;
    public final TextView valueSixteen;
    public final LinearLayout rowThirtyOne;
    public final ImageView iconNine;
    public final ImageView iconTen;
    public final TextView valueSeventeen;
    public final TextView valueEighteen;
    public final LinearLayout rowThirtyTwo;
    public final RecyclerView listFour;
    public final LinearLayout rowThirtyThree;
    public final ImageView iconEleven;
    public final TextView labelTwelve;
    public final LinearLayout rowThirtyFour;
    public final TextView labelThirteen;
    public final LinearLayout rowThirtyFive;

    /**
     * Arguments are matched by position, not by name, and long runs share a type. For example,
     * rowTwelve, rowThirteen and rowFourteen are consecutive LinearLayouts, and valueTwelve
     * through valueFifteen are consecutive TextViews. Exchanging two of them compiles and silently
     * binds the wrong view. No argument is checked for null: a null is stored as given and fails
     * only when that field is first used.
     */
    public MainScreenBinding(RelativeLayout rootLayout, TextView titleOne, TextView titleTwo, TextView titleThree, ImageView iconOne, TextView labelOne, RecyclerView listOne, LinearLayout rowOne, LinearLayout rowTwo, TextView valueOne, LinearLayout rowThree, LinearLayout rowFour, TextView valueTwo, LinearLayout rowFive, LinearLayout rowSix, ImageView iconTwo, TextView labelTwo, LinearLayout rowSeven, FrameLayout frameOne, LinearLayout rowEight, ImageView iconThree, TextView labelThree, LinearLayout rowNine, TextView valueThree, TextView valueFour, LinearLayout rowTen, LinearLayout rowEleven, ImageView iconFour, TextView labelFour, LinearLayout rowTwelve, LinearLayout rowThirteen, LinearLayout rowFourteen, TextView valueFive, TextView valueSix, LinearLayout rowFifteen, TextView valueSeven, TextView valueEight, LinearLayout rowSixteen, RecyclerView listTwo, LinearLayout rowSeventeen, ImageView iconFive, TextView labelFive, LinearLayout rowEighteen, ImageView iconSix, TextView labelSix, LinearLayout rowNineteen, TextView labelSeven, LinearLayout rowTwenty, TextView labelEight, LinearLayout rowTwentyOne, ImageView iconSeven, LinearLayout rowTwentyTwo, TextView labelNine, TextView labelTen, LinearLayout rowTwentyThree, TextView labelEleven, LinearLayout rowTwentyFour, ImageView iconEight, LinearLayout rowTwentyFive, LinearLayout spareLayout, TextView valueNine, TextView valueTen, LinearLayout rowTwentySix, LinearLayout rowTwentySeven, LinearLayout rowTwentyEight, TextView valueEleven, LinearLayout rowTwentyNine, RecyclerView listThree, LinearLayout spareLayout1, LinearLayout rowThirty, TextView valueTwelve, TextView valueThirteen, TextView valueFourteen, TextView valueFifteen, LinearLayout spareLayout2, ImageView spareImage, TextView valueSixteen, LinearLayout rowThirtyOne, ImageView iconNine, ImageView iconTen, TextView valueSeventeen, TextView valueEighteen, LinearLayout rowThirtyTwo, RecyclerView listFour, LinearLayout rowThirtyThree, LinearLayout spareLayout3, ImageView iconEleven, TextView labelTwelve, LinearLayout rowThirtyFour, LinearLayout spareLayout4, LinearLayout spareLayout5, ImageView spareImage1, TextView labelThirteen, LinearLayout rowThirtyFive) {
        // The order of these assignments has no effect. Every field is final, and Java requires
        // each to be assigned exactly once in this constructor, so leaving one out or assigning
        // one twice would not compile.
        this.rootLayout = rootLayout;
        this.titleOne = titleOne;
        this.titleTwo = titleTwo;
        this.titleThree = titleThree;
        this.iconOne = iconOne;
        this.labelOne = labelOne;
        this.listOne = listOne;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.valueOne = valueOne;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.valueTwo = valueTwo;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.iconTwo = iconTwo;
        this.labelTwo = labelTwo;
        this.rowSeven = rowSeven;
        this.frameOne = frameOne;
        this.rowEight = rowEight;
        this.iconThree = iconThree;
        this.labelThree = labelThree;
        this.rowNine = rowNine;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.rowTen = rowTen;
        this.rowEleven = rowEleven;
        this.iconFour = iconFour;
        this.labelFour = labelFour;
        this.rowTwelve = rowTwelve;
        this.rowThirteen = rowThirteen;
        this.rowFourteen = rowFourteen;
        this.valueFive = valueFive;
        this.valueSix = valueSix;
        this.rowFifteen = rowFifteen;
        this.valueSeven = valueSeven;
        this.valueEight = valueEight;
        this.rowSixteen = rowSixteen;
        this.listTwo = listTwo;
        this.rowSeventeen = rowSeventeen;
        this.iconFive = iconFive;
        this.labelFive = labelFive;
        this.rowEighteen = rowEighteen;
        this.iconSix = iconSix;
        this.labelSix = labelSix;
        this.rowNineteen = rowNineteen;
        this.labelSeven = labelSeven;
        this.rowTwenty = rowTwenty;
        this.labelEight = labelEight;
        this.rowTwentyOne = rowTwentyOne;
        this.iconSeven = iconSeven;
        this.rowTwentyTwo = rowTwentyTwo;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.rowTwentyThree = rowTwentyThree;
        this.labelEleven = labelEleven;
        this.rowTwentyFour = rowTwentyFour;
        this.iconEight = iconEight;
        this.rowTwentyFive = rowTwentyFive;
        this.valueNine = valueNine;
        this.valueTen = valueTen;
        this.rowTwentySix = rowTwentySix;
        this.rowTwentySeven = rowTwentySeven;
        this.rowTwentyEight = rowTwentyEight;
        this.valueEleven = valueEleven;
        this.rowTwentyNine = rowTwentyNine;
        this.listThree = listThree;
        this.rowThirty = rowThirty;
        this.valueTwelve = valueTwelve;
        this.valueThirteen = valueThirteen;
        this.valueFourteen = valueFourteen;
        this.valueFifteen = valueFifteen;
        this.valueSixteen = valueSixteen;
        this.rowThirtyOne = rowThirtyOne;
        this.iconNine = iconNine;
        this.iconTen = iconTen;
        this.valueSeventeen = valueSeventeen;
        this.valueEighteen = valueEighteen;
        this.rowThirtyTwo = rowThirtyTwo;
        this.listFour = listFour;
        this.rowThirtyThree = rowThirtyThree;
        this.iconEleven = iconEleven;
        this.labelTwelve = labelTwelve;
        this.rowThirtyFour = rowThirtyFour;
        this.labelThirteen = labelThirteen;
        this.rowThirtyFive = rowThirtyFive;
    }
}
