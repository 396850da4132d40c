/*
 * Inflates the traffic news content layout and collects its child views into final fields, failing
 * at once if any expected child is absent. The static inflate method looks up each id in turn and
 * records the id it is searching for, so a missing view can be reported by its resource name. Each
 * view is cast to a fixed widget type as it is found; if the layout holds another type there, the
 * result is a ClassCastException rather than the missing-view error. Four constructors accept
 * different widget types for the same fields, which is why several fields are declared as View or
 * ViewGroup.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.ViewFinder;

import com.galbefen.R;

public final class OblaLioContentBinding {
  /**
   * Declared as View so that each constructor can store its own widget type here: an ImageView
   * (first and second constructors), an EditText (third) or a LinearLayout (fourth).
   */
  public final View zoomC5View;

  public final TextView zoom0Label;

  public final LinearLayout dataView;

  public final TextView zoom1Label;

  public final LinearLayout headerView;

  public final LinearLayout mapView;

  /**
   * The View type lets this field hold the FrameLayout found by inflate or the TextView passed to
   * the other constructors.
   */
  public final View webviewContainer;

  public final LinearLayout contentRoot;

  public final View zoomC3View;

  public final LinearLayout zoomC1View;

  public final LinearLayout zoomC2View;

  public final View zoomS1View;

  public final View zoomS2View;

  public final View zoomS3View;

  public final View zoomS4View;

  public final View zoomC4View;

  /**
   * Declared as ViewGroup, as is zoomView, because the first constructor passes a RelativeLayout
   * and the others pass a LinearLayout.
   */
  public final ViewGroup zoomS5View;

  public final ViewGroup zoomView;

  /**
   * This variant takes RelativeLayouts for zoomS5View and zoomView, ImageViews for the C4, C5 and
   * S1 to S4 entries, and TextViews for zoomC3View and webviewContainer. Its 18 parameters come in
   * an order that differs from both the field order and the other constructors.
   */
  public OblaLioContentBinding(TextView zoom0Label, ImageView zoomC4View, TextView zoom1Label,
      RelativeLayout zoomS5View, ImageView zoomC5View, LinearLayout dataView, ImageView zoomS1View,
      LinearLayout headerView, LinearLayout mapView, ImageView zoomS2View, TextView webviewContainer,
      RelativeLayout zoomView, ImageView zoomS3View, TextView zoomC3View, LinearLayout contentRoot,
      ImageView zoomS4View, LinearLayout zoomC1View, LinearLayout zoomC2View) {
    this.zoom0Label = zoom0Label;
    this.zoomC4View = zoomC4View;
    this.zoom1Label = zoom1Label;
    this.zoomS5View = zoomS5View;
    this.zoomC5View = zoomC5View;
    this.dataView = dataView;
    this.zoomS1View = zoomS1View;
    this.headerView = headerView;
    this.mapView = mapView;
    this.zoomS2View = zoomS2View;
    this.webviewContainer = webviewContainer;
    this.zoomView = zoomView;
    this.zoomS3View = zoomS3View;
    this.zoomC3View = zoomC3View;
    this.contentRoot = contentRoot;
    this.zoomS4View = zoomS4View;
    this.zoomC1View = zoomC1View;
    this.zoomC2View = zoomC2View;
  }

  /**
   * Every listed id must be present under the inflated root. If all are found, the method returns
   * a binding built with the all-layout constructor; otherwise it throws.
   */
  public static OblaLioContentBinding inflate(LayoutInflater inflater) {

    // A null parent with attachToRoot false leaves the new view detached, and the root's XML
    // layout_ attributes are not resolved because no parent is given. The caller must add the view
    // to a hierarchy.
    View view = inflater.inflate(R.layout.traffic_news_content_view, null, false);

    // id is updated just before each lookup, so after a break it names the view that was not
    // found. Example: if the header view is absent, id holds traffic_news_content_header_view when
    // the exception is built.
    int id = R.ViewIds.traffic_news_content_data_view;
    // This is a labeled block: any break skips the return and falls through to the exception
    // below, so only a complete set of views reaches the constructor call.
    missingId: {
      LinearLayout dataView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_data_view);
      if (dataView == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_header_view;
      LinearLayout headerView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_header_view);
      if (headerView == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_map_view;
      LinearLayout mapView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_map_view);
      if (mapView == null) {
        break missingId;
      }

      // The inflated root itself becomes contentRoot. This cast throws ClassCastException if the
      // layout's root is not a LinearLayout. The id needs no update here because this step cannot
      // break out of the block.
      LinearLayout contentRoot = (LinearLayout) view;

      id = R.ViewIds.traffic_news_content_webview_container;
      // Unlike the other children, this one is cast to FrameLayout, and that type helps select the
      // matching constructor at the end.
      FrameLayout webviewContainer = (FrameLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_webview_container);
      if (webviewContainer == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom0_label;
      TextView zoom0Label = (TextView) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom0_label);
      if (zoom0Label == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom0_label_view;
      // zoom0View, zoom1View and the H, label, spare and V views are checked for presence only. A
      // missing one still throws, but none of them is passed to the constructor.
      LinearLayout zoom0View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom0_label_view);
      if (zoom0View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom1_label;
      TextView zoom1Label = (TextView) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom1_label);
      if (zoom1Label == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom1_label_view;
      LinearLayout zoom1View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom1_label_view);
      if (zoom1View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_c1_view;
      LinearLayout zoomC1View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_c1_view);
      if (zoomC1View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_c2_view;
      LinearLayout zoomC2View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_c2_view);
      if (zoomC2View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_c3_view;
      LinearLayout zoomC3View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_c3_view);
      if (zoomC3View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_c4_view;
      LinearLayout zoomC4View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_c4_view);
      if (zoomC4View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_c5_view;
      LinearLayout zoomC5View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_c5_view);
      if (zoomC5View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_h1_view;
      LinearLayout zoomH1View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_h1_view);
      if (zoomH1View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_h2_view;
      LinearLayout zoomH2View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_h2_view);
      if (zoomH2View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_h3_view;
      LinearLayout zoomH3View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_h3_view);
      if (zoomH3View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_h_view;
      LinearLayout zoomHView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_h_view);
      if (zoomHView == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_label_view;
      LinearLayout zoomLabelView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_label_view);
      if (zoomLabelView == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_s1_view;
      LinearLayout zoomS1View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_s1_view);
      if (zoomS1View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_s2_view;
      LinearLayout zoomS2View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_s2_view);
      if (zoomS2View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_s3_view;
      LinearLayout zoomS3View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_s3_view);
      if (zoomS3View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_s4_view;
      LinearLayout zoomS4View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_s4_view);
      if (zoomS4View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_s5_view;
      LinearLayout zoomS5View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_s5_view);
      if (zoomS5View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_spare_view;
      // The lookup order decides which id is reported when several views are absent: only the
      // first missing one in this sequence appears in the message.
      LinearLayout zoomSpareView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_spare_view);
      if (zoomSpareView == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_v1_view;
      LinearLayout zoomV1View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_v1_view);
      if (zoomV1View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_v2_view;
      LinearLayout zoomV2View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_v2_view);
      if (zoomV2View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_v3_view;
      LinearLayout zoomV3View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_v3_view);
      if (zoomV3View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_v4_view;
      LinearLayout zoomV4View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_v4_view);
      if (zoomV4View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_v5_view;
      LinearLayout zoomV5View = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_v5_view);
      if (zoomV5View == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_v_view;
      LinearLayout zoomVView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_v_view);
      if (zoomVView == null) {
        break missingId;
      }

      id = R.ViewIds.traffic_news_content_zoom_view;
      LinearLayout zoomView = (LinearLayout) ViewFinder.findChildView(view, R.ViewIds.traffic_news_content_zoom_view);
      if (zoomView == null) {
        break missingId;
      }

      // With these argument types (four LinearLayouts, a FrameLayout, two TextViews, then eleven
      // LinearLayouts), the call resolves to the last constructor. Each of the other constructors
      // expects a different type in its first or second parameter, so none of them applies.
      return new OblaLioContentBinding(
        dataView,
        headerView,
        mapView,
        contentRoot,
        webviewContainer,
        zoom0Label,
        zoom1Label,
        zoomC1View,
        zoomC2View,
        zoomC3View,
        zoomC4View,
        zoomC5View,
        zoomS1View,
        zoomS2View,
        zoomS3View,
        zoomS4View,
        zoomS5View,
        zoomView);
    }
    // getResourceName returns the full package:type/entry name for the id. If the id had no
    // resource entry, this line would throw Resources.NotFoundException instead.
    String resourceName = view.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose message ends with the resource
    // name of the first absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  /**
   * This variant takes ImageViews for zoomC4View, zoomC5View and zoomS1View to zoomS3View, and a
   * TextView for webviewContainer. Every other entry is a LinearLayout or TextView.
   */
  public OblaLioContentBinding(LinearLayout dataView, ImageView zoomC4View, TextView zoom0Label,
      ImageView zoomC5View, LinearLayout headerView, LinearLayout mapView, LinearLayout contentRoot,
      TextView zoom1Label, LinearLayout zoomC1View, ImageView zoomS1View, LinearLayout zoomC2View,
      ImageView zoomS2View, LinearLayout zoomC3View, ImageView zoomS3View, LinearLayout zoomS4View,
      TextView webviewContainer, LinearLayout zoomS5View, LinearLayout zoomView) {
    this.dataView = dataView;
    this.zoomC4View = zoomC4View;
    this.zoom0Label = zoom0Label;
    this.zoomC5View = zoomC5View;
    this.headerView = headerView;
    this.mapView = mapView;
    this.contentRoot = contentRoot;
    this.zoom1Label = zoom1Label;
    this.zoomC1View = zoomC1View;
    this.zoomS1View = zoomS1View;
    this.zoomC2View = zoomC2View;
    this.zoomS2View = zoomS2View;
    this.zoomC3View = zoomC3View;
    this.zoomS3View = zoomS3View;
    this.zoomS4View = zoomS4View;
    this.webviewContainer = webviewContainer;
    this.zoomS5View = zoomS5View;
    this.zoomView = zoomView;
  }

  /**
   * This variant takes 21 arguments. zoomC5View and zoomS3View arrive as EditTexts; zoomC3View,
   * zoomS1View, zoomS4View and webviewContainer arrive as TextViews.
   */
  public OblaLioContentBinding(EditText zoomC5View, TextView zoom0Label, LinearLayout dataView,
      TextView zoom1Label, LinearLayout headerView, LinearLayout mapView, ImageView leadingIcon,
      TextView webviewContainer, LinearLayout contentRoot, ImageView middleIcon, TextView zoomC3View,
      LinearLayout zoomC1View, LinearLayout zoomC2View, ImageView trailingIcon, TextView zoomS1View,
      LinearLayout zoomS2View, EditText zoomS3View, TextView zoomS4View, ImageView zoomC4View,
      LinearLayout zoomS5View, LinearLayout zoomView) {
    this.zoomC5View = zoomC5View;
    this.zoom0Label = zoom0Label;
    this.dataView = dataView;
    this.zoom1Label = zoom1Label;
    this.headerView = headerView;
    this.mapView = mapView;
    this.webviewContainer = webviewContainer;
    this.contentRoot = contentRoot;
    this.zoomC3View = zoomC3View;
    this.zoomC1View = zoomC1View;
    this.zoomC2View = zoomC2View;
    this.zoomS1View = zoomS1View;
    this.zoomS2View = zoomS2View;
    this.zoomS3View = zoomS3View;
    this.zoomS4View = zoomS4View;
    this.zoomC4View = zoomC4View;
    this.zoomS5View = zoomS5View;
    this.zoomView = zoomView;
  }

  /**
   * This is the constructor inflate uses. Its parameter order follows the lookup order there, so a
   * new stored child should be added at the same position in both places.
   */
  public OblaLioContentBinding(LinearLayout dataView, LinearLayout headerView, LinearLayout mapView,
      LinearLayout contentRoot, FrameLayout webviewContainer, TextView zoom0Label, TextView zoom1Label,
      LinearLayout zoomC1View, LinearLayout zoomC2View, LinearLayout zoomC3View, LinearLayout zoomC4View,
      LinearLayout zoomC5View, LinearLayout zoomS1View, LinearLayout zoomS2View, LinearLayout zoomS3View,
      LinearLayout zoomS4View, LinearLayout zoomS5View, LinearLayout zoomView) {
    // Assigned without checks. When called from inflate, no value is null, because each child was
    // tested and the root comes straight from inflation.
    this.dataView = dataView;
    this.headerView = headerView;
    this.mapView = mapView;
    this.contentRoot = contentRoot;
    this.webviewContainer = webviewContainer;
    this.zoom0Label = zoom0Label;
    this.zoom1Label = zoom1Label;
    this.zoomC1View = zoomC1View;
    this.zoomC2View = zoomC2View;
    this.zoomC3View = zoomC3View;
    this.zoomC4View = zoomC4View;
    this.zoomC5View = zoomC5View;
    this.zoomS1View = zoomS1View;
    this.zoomS2View = zoomS2View;
    this.zoomS3View = zoomS3View;
    this.zoomS4View = zoomS4View;
    this.zoomS5View = zoomS5View;
    this.zoomView = zoomView;
  }
}
