/*
 * Holds 33 views of the expand panel in fields typed View, ImageView, TextView or LinearLayout,
 * filled by either of two constructors that take different view types in different orders. The
 * constructor starting with a FrameLayout matches the getters, which cast fields back to
 * FrameLayout, ImageView or LinearLayout and name them after layout ids. The constructor starting
 * with rootLayout puts TextViews, two ImageViews and a Switch into many of those same fields. When
 * it built the object, a casting getter throws ClassCastException. Nothing here inflates or looks
 * up views; callers supply them all.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public final class SettingsRowBinding {
    /**
     * Typed View so it can hold a FrameLayout from the first constructor or a TextView from the
     * second; getExpandArrowImgView casts it back to FrameLayout.
     */
    public final View firstView;
    public final ImageView firstIcon;
    public final LinearLayout rootLayout;
    /**
     * sixteenthView to twentyFirstView are plain Views in the first constructor, and their getters
     * return them without a cast, so those getters work whichever constructor was used.
     */
    public final View sixteenthView;
    public final View seventeenthView;
    public final View eighteenthView;
    public final TextView titleLabel;
    public final View secondView;
    public final View nineteenthView;
    public final LinearLayout firstRow;
    public final View twentiethView;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;
    public final ImageView secondIcon;
    /**
     * Receives an ImageView from the first constructor and a TextView from the second;
     * getExpandViewLinearArrowImg2 casts it to ImageView.
     */
    public final View eighthView;
    public final LinearLayout fourthRow;
    public final LinearLayout fifthRow;
    public final LinearLayout sixthRow;
    public final View thirdView;
    public final View fourthView;
    public final LinearLayout seventhRow;
    public final LinearLayout eighthRow;
    public final View fifthView;
    public final View sixthView;
    /**
     * ninthView and tenthView to fourteenthView hold LinearLayouts from the first constructor; the
     * second passes TextViews, plus a Switch for fourteenthView, which the LinearLayout casts in
     * the getters reject.
     */
    public final View ninthView;
    public final View twentyFirstView;
    public final View tenthView;
    public final View eleventhView;
    public final View twelfthView;
    public final View thirteenthView;
    public final View fourteenthView;
    /**
     * A FrameLayout from the first constructor, read by getExpandViewMapView, and a TextView from
     * the second.
     */
    public final View seventhView;
    public final View fifteenthView;

    /**
     * Parameters follow the field declaration order exactly, and the getters below read the fields
     * in that same order.
     */
    public SettingsRowBinding(FrameLayout firstView, ImageView firstIcon, LinearLayout rootLayout,
            View sixteenthView, View seventeenthView, View eighteenthView, TextView titleLabel,
            FrameLayout secondView, View nineteenthView, LinearLayout firstRow, View twentiethView,
            LinearLayout secondRow, LinearLayout thirdRow, ImageView secondIcon, ImageView eighthView,
            LinearLayout fourthRow, LinearLayout fifthRow, LinearLayout sixthRow, FrameLayout thirdView,
            FrameLayout fourthView, LinearLayout seventhRow, LinearLayout eighthRow,
            FrameLayout fifthView, FrameLayout sixthView, LinearLayout ninthView, View twentyFirstView,
            LinearLayout tenthView, LinearLayout eleventhView, LinearLayout twelfthView,
            LinearLayout thirteenthView, LinearLayout fourteenthView, FrameLayout seventhView,
            LinearLayout fifteenthView) {
        this.firstView = firstView;
        this.firstIcon = firstIcon;
        this.rootLayout = rootLayout;
        this.sixteenthView = sixteenthView;
        this.seventeenthView = seventeenthView;
        this.eighteenthView = eighteenthView;
        this.titleLabel = titleLabel;
        this.secondView = secondView;
        this.nineteenthView = nineteenthView;
        this.firstRow = firstRow;
        this.twentiethView = twentiethView;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.secondIcon = secondIcon;
        this.eighthView = eighthView;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.seventhRow = seventhRow;
        this.eighthRow = eighthRow;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.ninthView = ninthView;
        this.twentyFirstView = twentyFirstView;
        this.tenthView = tenthView;
        this.eleventhView = eleventhView;
        this.twelfthView = twelfthView;
        this.thirteenthView = thirteenthView;
        this.fourteenthView = fourteenthView;
        this.seventhView = seventhView;
        this.fifteenthView = fifteenthView;
    }

    /**
     * Arguments arrive in a different order from the fields, with rootLayout, titleLabel and
     * firstRow first, and mostly as TextViews; firstIcon and secondIcon are the only ImageViews
     * and fourteenthView receives a Switch.
     */
    public SettingsRowBinding(LinearLayout rootLayout, TextView titleLabel, LinearLayout firstRow,
            TextView firstView, LinearLayout secondRow, LinearLayout thirdRow, LinearLayout fourthRow,
            TextView secondView, LinearLayout fifthRow, TextView thirdView, TextView fourthView,
            TextView fifthView, TextView sixthView, LinearLayout sixthRow, TextView seventhView,
            TextView eighthView, ImageView firstIcon, TextView ninthView, TextView tenthView,
            TextView eleventhView, TextView twelfthView, ImageView secondIcon, TextView thirteenthView,
            Switch fourteenthView, TextView fifteenthView, TextView sixteenthView,
            TextView seventeenthView, TextView eighteenthView, TextView nineteenthView,
            TextView twentiethView, TextView twentyFirstView, LinearLayout seventhRow,
            LinearLayout eighthRow) {
        this.rootLayout = rootLayout;
        this.titleLabel = titleLabel;
        this.firstRow = firstRow;
        this.firstView = firstView;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.secondView = secondView;
        this.fifthRow = fifthRow;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.sixthRow = sixthRow;
        this.seventhView = seventhView;
        this.eighthView = eighthView;
        this.firstIcon = firstIcon;
        this.ninthView = ninthView;
        this.tenthView = tenthView;
        this.eleventhView = eleventhView;
        this.twelfthView = twelfthView;
        this.secondIcon = secondIcon;
        this.thirteenthView = thirteenthView;
        this.fourteenthView = fourteenthView;
        this.fifteenthView = fifteenthView;
        this.sixteenthView = sixteenthView;
        this.seventeenthView = seventeenthView;
        this.eighteenthView = eighteenthView;
        this.nineteenthView = nineteenthView;
        this.twentiethView = twentiethView;
        this.twentyFirstView = twentyFirstView;
        this.seventhRow = seventhRow;
        this.eighthRow = eighthRow;
    }

    // The expand panel's views under their layout ids (the FrameLayout-first constructor).
    public FrameLayout getExpandArrowImgView() {
        return (FrameLayout) firstView;
    }

    public ImageView getExpandArrowImgViewArrowImg1() {
        // Returned without a cast, so it is valid whichever constructor was used.
        return firstIcon;
    }

    public LinearLayout getExpandLineView() {
        // rootLayout doubles as the expand line view; the second constructor takes it as its first
        // argument instead.
        return rootLayout;
    }

    public View getExpandLineViewCenterLine() {
        return sixteenthView;
    }

    public View getExpandLineViewLeftLine() {
        return seventeenthView;
    }

    public View getExpandLineViewRightLine() {
        return eighteenthView;
    }

    public TextView getExpandViewCopyRight() {
        return titleLabel;
    }

    public FrameLayout getExpandViewFrameExpandHomeView() {
        // Cast to FrameLayout; secondView is a TextView when the second constructor built the
        // object.
        return (FrameLayout) secondView;
    }

    public View getExpandViewLinearAddition1LineView() {
        return nineteenthView;
    }

    public LinearLayout getExpandViewLinearAddition1View() {
        return firstRow;
    }

    public View getExpandViewLinearAddition2LineView() {
        return twentiethView;
    }

    public LinearLayout getExpandViewLinearAddition2View() {
        return secondRow;
    }

    public LinearLayout getExpandViewLinearAddition3View() {
        return thirdRow;
    }

    public ImageView getExpandViewLinearArrowImg1() {
        return secondIcon;
    }

    public ImageView getExpandViewLinearArrowImg2() {
        // eighthView is declared as View, so this cast is the point where an ImageView is
        // required.
        return (ImageView) eighthView;
    }

    public LinearLayout getExpandViewLinearArrowLine() {
        return fourthRow;
    }

    public LinearLayout getExpandViewLinearArrowLineView() {
        return fifthRow;
    }

    public LinearLayout getExpandViewLinearArrowView() {
        return sixthRow;
    }

    public FrameLayout getExpandViewLinearBackgroundCover() {
        // thirdView and fourthView, like fifthView and sixthView below, are FrameLayouts only
        // under the first constructor.
        return (FrameLayout) thirdView;
    }

    public FrameLayout getExpandViewLinearContentView() {
        return (FrameLayout) fourthView;
    }

    public LinearLayout getExpandViewLinearExpandContent() {
        return seventhRow;
    }

    public LinearLayout getExpandViewLinearExpandView() {
        return eighthRow;
    }

    public FrameLayout getExpandViewLinearExpandViewContainer() {
        return (FrameLayout) fifthView;
    }

    public FrameLayout getExpandViewLinearExpandViewContainer2() {
        return (FrameLayout) sixthView;
    }

    public LinearLayout getExpandViewLinearHeaderView() {
        // ninthView, tenthView to fourteenthView and fifteenthView are all cast to LinearLayout in
        // these getters.
        return (LinearLayout) ninthView;
    }

    public View getExpandViewLinearLineView() {
        return twentyFirstView;
    }

    public LinearLayout getExpandViewLinearMenuView() {
        return (LinearLayout) tenthView;
    }

    public LinearLayout getExpandViewLinearOverlayView() {
        return (LinearLayout) eleventhView;
    }

    public LinearLayout getExpandViewLinearRollingView() {
        return (LinearLayout) twelfthView;
    }

    public LinearLayout getExpandViewLinearSmartKeyboard() {
        return (LinearLayout) thirteenthView;
    }

    public LinearLayout getExpandViewLinearView() {
        // fourteenthView holds a Switch under the second constructor, and this cast rejects it.
        return (LinearLayout) fourteenthView;
    }

    public FrameLayout getExpandViewMapView() {
        // seventhView is declared between fourteenthView and fifteenthView, matching its place in
        // the first constructor.
        return (FrameLayout) seventhView;
    }

    public LinearLayout getExpandViewTopAnimationContainer() {
        // The last getter; fifteenthView is the final parameter of the first constructor and a
        // TextView in the second.
        return (LinearLayout) fifteenthView;
    }
}
