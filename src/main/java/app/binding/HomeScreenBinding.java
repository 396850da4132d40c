/*
 * Holds final references to the views of one home screen so callers can reach them as fields
 * instead of looking each one up again. Every field is set once by the constructor and never
 * changes, so a null argument stays null for the life of the binding. The class does no view
 * lookup itself: whatever builds it must find each view and pass it in the constructor's parameter
 * order.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galbefen.ui_control.LockableNestedScrollView;

/**
 * Public final fields give direct read access, but no view can be swapped after construction; to
 * bind a different layout, build a new instance.
 */
public final class HomeScreenBinding {
  /**
   * The header group (headerLayout, refreshButton, headerLogo, headerTitleText) is declared first
   * and is also passed first to the constructor.
   */
  public final LinearLayout headerLayout;

  public final Button refreshButton;

  public final ImageView headerLogo;

  public final TextView headerTitleText;

  public final RecyclerView routeRecyclerView;

  public final LinearLayout nearbyLayout;

  /**
   * bannerPager is a ViewPager2, which shows pages only through an adapter it is given.
   * bannerContainer, below it, is a separate reference and is not obtained through the pager.
   */
  public final ViewPager2 bannerPager;

  public final LinearLayout bannerContainer;

  public final TextView titleText;

  public final LinearLayout contentLayout;

  public final LinearLayout detailLayout;

  public final LinearLayout infoLayout;

  public final ImageView helpIcon;

  public final LinearLayout noticeLayout;

  public final ImageView noticeIcon;

  public final TextView helpText;

  public final LinearLayout optionLayout;

  public final LinearLayout panelLayout;

  public final LinearLayout rowLayout;

  public final TextView rowTitleText;

  public final ImageView rowIcon;

  /**
   * The rows follow a layout, title, icon and value pattern: rowLayout, rowTitleText, rowIcon,
   * rowValueText. The second, third, fourth and sixth rows repeat that set.
   */
  public final TextView rowValueText;

  /**
   * Only the second row has an outer container field in addition to its row layout.
   */
  public final LinearLayout secondRowContainer;

  public final LinearLayout secondRowLayout;

  public final TextView secondRowTitleText;

  public final ImageView secondRowIcon;

  public final TextView secondRowValueText;

  public final LinearLayout thirdRowLayout;

  public final TextView thirdRowTitleText;

  public final ImageView thirdRowIcon;

  public final TextView thirdRowValueText;

  public final LinearLayout fourthRowLayout;

  public final TextView fourthRowTitleText;

  public final ImageView fourthRowIcon;

  public final TextView fourthRowValueText;

  /**
   * The fifth row breaks the pattern: it has only a layout and a title, with no icon or value
   * field.
   */
  public final LinearLayout fifthRowLayout;

  public final TextView fifthRowTitleText;

  public final LinearLayout sixthRowLayout;

  public final TextView sixthRowTitleText;

  public final ImageView sixthRowIcon;

  public final TextView sixthRowValueText;

  public final LinearLayout announcementLayout;

  public final LinearLayout listContainer;

  public final RecyclerView announcementRecyclerView;

  public final LinearLayout routeLayout;

  public final RecyclerView nearbyRecyclerView;

  public final LinearLayout weatherDetailLayout;

  public final RecyclerView secondaryRecyclerView;

  /**
   * The secondary, tertiary and bottom lists are distinct RecyclerView fields alongside the route,
   * announcement and nearby lists, so each can be given its own adapter.
   */
  public final RecyclerView tertiaryRecyclerView;

  public final RecyclerView bottomRecyclerView;

  public final TextView footerText;

  public final LinearLayout footerLayout;

  /**
   * The scroll view's type comes from the app's own ui_control package, not from the platform or
   * AndroidX.
   */
  public final LockableNestedScrollView scrollView;

  /**
   * Parameters are positional and many share a type. Swapping two LinearLayout or TextView
   * arguments still compiles but stores the wrong view, so call sites must keep exactly this
   * order.
   */
  public HomeScreenBinding(LinearLayout headerLayout, Button refreshButton, ImageView headerLogo,
      TextView headerTitleText, RecyclerView routeRecyclerView, LinearLayout nearbyLayout,
      ViewPager2 bannerPager, LinearLayout bannerContainer, TextView titleText, LinearLayout contentLayout,
      View spacerView, LinearLayout detailLayout, LinearLayout infoLayout, ImageView helpIcon,
      LinearLayout noticeLayout, ImageView noticeIcon, TextView helpText, LinearLayout optionLayout,
      LinearLayout panelLayout, LinearLayout rowLayout, TextView rowTitleText, ImageView rowIcon,
      TextView rowValueText, LinearLayout secondRowContainer, LinearLayout secondRowLayout,
      TextView secondRowTitleText, ImageView secondRowIcon, TextView secondRowValueText,
      LinearLayout thirdRowLayout, TextView thirdRowTitleText, ImageView thirdRowIcon,
      TextView thirdRowValueText, LinearLayout fourthRowLayout, TextView fourthRowTitleText,
      ImageView fourthRowIcon, TextView fourthRowValueText, LinearLayout fifthRowLayout,
      TextView fifthRowTitleText, LinearLayout sixthRowLayout, TextView sixthRowTitleText,
      ImageView sixthRowIcon, TextView sixthRowValueText, LinearLayout announcementLayout,
      LinearLayout listContainer, RecyclerView announcementRecyclerView, LinearLayout routeLayout,
      RecyclerView nearbyRecyclerView, LinearLayout weatherDetailLayout, RecyclerView secondaryRecyclerView,
      RecyclerView tertiaryRecyclerView, RecyclerView bottomRecyclerView, TextView footerText,
      LinearLayout footerLayout, LockableNestedScrollView scrollView) {
    // Plain assignments with no null checks; each field holds exactly the reference passed in.
    this.headerLayout = headerLayout;
    this.refreshButton = refreshButton;
    this.headerLogo = headerLogo;
    this.headerTitleText = headerTitleText;
    this.routeRecyclerView = routeRecyclerView;
    this.nearbyLayout = nearbyLayout;
    this.bannerPager = bannerPager;
    this.bannerContainer = bannerContainer;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.detailLayout = detailLayout;
    this.infoLayout = infoLayout;
    this.helpIcon = helpIcon;
    this.noticeLayout = noticeLayout;
    this.noticeIcon = noticeIcon;
    this.helpText = helpText;
    this.optionLayout = optionLayout;
    this.panelLayout = panelLayout;
    this.rowLayout = rowLayout;
    this.rowTitleText = rowTitleText;
    this.rowIcon = rowIcon;
    this.rowValueText = rowValueText;
    this.secondRowContainer = secondRowContainer;
    this.secondRowLayout = secondRowLayout;
    this.secondRowTitleText = secondRowTitleText;
    this.secondRowIcon = secondRowIcon;
    this.secondRowValueText = secondRowValueText;
    this.thirdRowLayout = thirdRowLayout;
    this.thirdRowTitleText = thirdRowTitleText;
    this.thirdRowIcon = thirdRowIcon;
    this.thirdRowValueText = thirdRowValueText;
    this.fourthRowLayout = fourthRowLayout;
    this.fourthRowTitleText = fourthRowTitleText;
    this.fourthRowIcon = fourthRowIcon;
    this.fourthRowValueText = fourthRowValueText;
    this.fifthRowLayout = fifthRowLayout;
    this.fifthRowTitleText = fifthRowTitleText;
    this.sixthRowLayout = sixthRowLayout;
    this.sixthRowTitleText = sixthRowTitleText;
    this.sixthRowIcon = sixthRowIcon;
    this.sixthRowValueText = sixthRowValueText;
    this.announcementLayout = announcementLayout;
    this.listContainer = listContainer;
    this.announcementRecyclerView = announcementRecyclerView;
    this.routeLayout = routeLayout;
    this.nearbyRecyclerView = nearbyRecyclerView;
    this.weatherDetailLayout = weatherDetailLayout;
    this.secondaryRecyclerView = secondaryRecyclerView;
    this.tertiaryRecyclerView = tertiaryRecyclerView;
    this.bottomRecyclerView = bottomRecyclerView;
    this.footerText = footerText;
    this.footerLayout = footerLayout;
    this.scrollView = scrollView;
  }
}
