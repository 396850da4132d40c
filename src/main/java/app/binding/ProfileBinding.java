/*
 * Gathers the views of a layout that mixes texts, images, lists, progress bars and a scrolling
 * container into public final fields. Each field is typed to its concrete class, so callers use
 * the views without casts. The single constructor fills every field; the parameters ending in
 * Layout (headerLayout, avatarLayout, nameLayout, statsLayout, linksLayout, detailsLayout,
 * tabLayout) go into the matching Row fields, and the rest keep their names. There are no methods,
 * and nothing here sets text, images, adapters, progress or visibility.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public final class ProfileBinding {
    public final LinearLayout headerRow;
    public final LinearLayout avatarRow;
    public final LinearLayout nameRow;
    public final LinearLayout statsRow;
    /**
     * nameText, bioText, followersText and followingText are plain TextViews; their content is
     * written by the caller, never by this class.
     */
    public final TextView nameText;
    public final TextView bioText;
    public final LinearLayout linksRow;
    public final ImageView coverImage;
    public final LinearLayout detailsRow;
    public final ImageView avatarImage;
    public final TextView followersText;
    public final TextView followingText;
    /**
     * postList, photoList, videoList, albumList and gridOne through gridSix are all RecyclerViews.
     * Each needs a layout manager and an adapter from the caller before it shows any item.
     */
    public final RecyclerView postList;
    public final LinearLayout tabRow;
    public final RecyclerView photoList;
    public final RecyclerView videoList;
    public final RecyclerView albumList;
    public final ImageView badgeOne;
    /**
     * countOne through countEighteen are TextViews, and badgeOne through badgeSixteen are
     * ImageViews. They are interleaved with the numbered rows in the same order as the constructor
     * parameters.
     */
    public final TextView countOne;
    public final LinearLayout rowOne;
    public final TextView countTwo;
    public final ImageView badgeTwo;
    public final LinearLayout rowTwo;
    public final ImageView badgeThree;
    public final TextView countThree;
    public final ImageView badgeFour;
    public final LinearLayout rowThree;
    public final TextView countFour;
    /**
     * loadingOne, loadingTwo and loadingThree are the only ProgressBars. Their progress and when
     * they are shown or hidden are left to the caller.
     */
    public final ProgressBar loadingOne;
    public final TextView countFive;
    public final TextView countSix;
    public final LinearLayout rowFour;
    public final TextView countSeven;
    public final ImageView badgeFive;
    public final LinearLayout rowFive;
    public final ImageView badgeSix;
    public final TextView countEight;
    public final ImageView badgeSeven;
    public final LinearLayout rowSix;
    public final TextView countNine;
    public final ProgressBar loadingTwo;
    public final TextView countTen;
    public final TextView countEleven;
    public final LinearLayout rowSeven;
    public final TextView countTwelve;
    public final ImageView badgeEight;
    public final LinearLayout rowEight;
    public final ImageView badgeNine;
    public final TextView countThirteen;
    public final ImageView badgeTen;
    public final LinearLayout rowNine;
    public final TextView countFourteen;
    public final ProgressBar loadingThree;
    public final TextView countFifteen;
    public final TextView countSixteen;
    public final TextView countSeventeen;
    public final TextView countEighteen;
    public final LinearLayout rowTen;
    public final LinearLayout rowEleven;
    public final LinearLayout rowTwelve;
    /**
     * The only NestedScrollView. It accepts a single direct child and scrolls it vertically; which
     * of these views sit inside it depends on the layout, not on this class.
     */
    public final NestedScrollView scrollView;
    /**
     * captionOne through captionEight are TextViews, paired with badges and grids in the lower
     * part of the parameter list.
     */
    public final TextView captionOne;
    public final TextView captionTwo;
    public final LinearLayout rowThirteen;
    public final RecyclerView gridOne;
    public final RecyclerView gridTwo;
    public final RecyclerView gridThree;
    public final LinearLayout rowFourteen;
    public final ImageView badgeEleven;
    public final LinearLayout rowFifteen;
    public final ImageView badgeTwelve;
    public final TextView captionThree;
    public final TextView captionFour;
    public final RecyclerView gridFour;
    public final LinearLayout rowSixteen;
    public final ImageView badgeThirteen;
    public final LinearLayout rowSeventeen;
    public final ImageView badgeFourteen;
    public final TextView captionFive;
    public final TextView captionSix;
    public final RecyclerView gridFive;
    public final LinearLayout rowEighteen;
    public final ImageView badgeFifteen;
    public final LinearLayout rowNineteen;
    public final ImageView badgeSixteen;
    public final TextView captionSeven;
    public final TextView captionEight;
    public final RecyclerView gridSix;
    public final LinearLayout rowTwenty;

    /**
     * Parameters are positional, and many neighbours share a type. countFifteen through
     * countEighteen are four TextViews in a row, and rowTen to rowTwelve are three LinearLayouts,
     * so swapping two compiles and binds the wrong view without any error. Nulls are accepted
     * unchecked and stored as given.
     */
    public ProfileBinding(LinearLayout headerLayout, LinearLayout avatarLayout, LinearLayout nameLayout, LinearLayout statsLayout, TextView nameText, TextView bioText, LinearLayout linksLayout, ImageView coverImage, LinearLayout detailsLayout, ImageView avatarImage, TextView followersText, TextView followingText, RecyclerView postList, LinearLayout tabLayout, RecyclerView photoList, RecyclerView videoList, RecyclerView albumList, ImageView badgeOne, TextView countOne, LinearLayout rowOne, TextView countTwo, ImageView badgeTwo, LinearLayout rowTwo, ImageView badgeThree, TextView countThree, ImageView badgeFour, LinearLayout rowThree, TextView countFour, ProgressBar loadingOne, TextView countFive, TextView countSix, LinearLayout rowFour, TextView countSeven, ImageView badgeFive, LinearLayout rowFive, ImageView badgeSix, TextView countEight, ImageView badgeSeven, LinearLayout rowSix, TextView countNine, ProgressBar loadingTwo, TextView countTen, TextView countEleven, LinearLayout rowSeven, TextView countTwelve, ImageView badgeEight, LinearLayout rowEight, ImageView badgeNine, TextView countThirteen, ImageView badgeTen, LinearLayout rowNine, TextView countFourteen, ProgressBar loadingThree, TextView countFifteen, TextView countSixteen, TextView countSeventeen, TextView countEighteen, LinearLayout rowTen, LinearLayout rowEleven, LinearLayout rowTwelve, NestedScrollView scrollView, TextView captionOne, TextView captionTwo, LinearLayout rowThirteen, RecyclerView gridOne, RecyclerView gridTwo, RecyclerView gridThree, LinearLayout rowFourteen, ImageView badgeEleven, LinearLayout rowFifteen, ImageView badgeTwelve, TextView captionThree, TextView captionFour, RecyclerView gridFour, LinearLayout rowSixteen, ImageView badgeThirteen, LinearLayout rowSeventeen, ImageView badgeFourteen, TextView captionFive, TextView captionSix, RecyclerView gridFive, LinearLayout rowEighteen, ImageView badgeFifteen, LinearLayout rowNineteen, ImageView badgeSixteen, TextView captionSeven, TextView captionEight, RecyclerView gridSix, LinearLayout rowTwenty) {
        // Every field is final, so Java requires each to be assigned exactly once here. Leaving
        // one out would not compile, which keeps the parameter list and the field list in step.
        this.headerRow = headerLayout;
        this.avatarRow = avatarLayout;
        this.nameRow = nameLayout;
        this.statsRow = statsLayout;
        this.nameText = nameText;
        this.bioText = bioText;
        this.linksRow = linksLayout;
        this.coverImage = coverImage;
        this.detailsRow = detailsLayout;
        this.avatarImage = avatarImage;
        this.followersText = followersText;
        this.followingText = followingText;
        this.postList = postList;
        this.tabRow = tabLayout;
        this.photoList = photoList;
        this.videoList = videoList;
        this.albumList = albumList;
        this.badgeOne = badgeOne;
        this.countOne = countOne;
        this.rowOne = rowOne;
        this.countTwo = countTwo;
        this.badgeTwo = badgeTwo;
        this.rowTwo = rowTwo;
        this.badgeThree = badgeThree;
        this.countThree = countThree;
        this.badgeFour = badgeFour;
        this.rowThree = rowThree;
        this.countFour = countFour;
        this.loadingOne = loadingOne;
        this.countFive = countFive;
        this.countSix = countSix;
        this.rowFour = rowFour;
        this.countSeven = countSeven;
        this.badgeFive = badgeFive;
        this.rowFive = rowFive;
        this.badgeSix = badgeSix;
        this.countEight = countEight;
        this.badgeSeven = badgeSeven;
        this.rowSix = rowSix;
        this.countNine = countNine;
        this.loadingTwo = loadingTwo;
        this.countTen = countTen;
        this.countEleven = countEleven;
        this.rowSeven = rowSeven;
        this.countTwelve = countTwelve;
        this.badgeEight = badgeEight;
        this.rowEight = rowEight;
        this.badgeNine = badgeNine;
        this.countThirteen = countThirteen;
        this.badgeTen = badgeTen;
        this.rowNine = rowNine;
        this.countFourteen = countFourteen;
        this.loadingThree = loadingThree;
        this.countFifteen = countFifteen;
        this.countSixteen = countSixteen;
        this.countSeventeen = countSeventeen;
        this.countEighteen = countEighteen;
        this.rowTen = rowTen;
        this.rowEleven = rowEleven;
        this.rowTwelve = rowTwelve;
        this.scrollView = scrollView;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
        this.rowThirteen = rowThirteen;
        this.gridOne = gridOne;
        this.gridTwo = gridTwo;
        this.gridThree = gridThree;
        this.rowFourteen = rowFourteen;
        this.badgeEleven = badgeEleven;
        this.rowFifteen = rowFifteen;
        this.badgeTwelve = badgeTwelve;
        this.captionThree = captionThree;
        this.captionFour = captionFour;
        this.gridFour = gridFour;
        this.rowSixteen = rowSixteen;
        this.badgeThirteen = badgeThirteen;
        this.rowSeventeen = rowSeventeen;
        this.badgeFourteen = badgeFourteen;
        this.captionFive = captionFive;
        this.captionSix = captionSix;
        this.gridFive = gridFive;
        this.rowEighteen = rowEighteen;
        this.badgeFifteen = badgeFifteen;
        this.rowNineteen = rowNineteen;
        this.badgeSixteen = badgeSixteen;
        this.captionSeven = captionSeven;
        this.captionEight = captionEight;
        this.gridSix = gridSix;
        this.rowTwenty = rowTwenty;
    }
}
