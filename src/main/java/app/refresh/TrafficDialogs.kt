/*
 * Builds traffic dialogs in code. Each one is a vertical container holding an optional title, then
 * an element view, a fixed bitmap or a remotely loaded image, then an optional action row and
 * "last update" line, and is shown through CloseableDialogHelper. The object keeps shared state
 * across calls: the current dialog, the latest image layout listener, and one pending refresh
 * Runnable posted on a main-thread Handler. When auto refresh is set up, any stored refresh is
 * removed first and a new one is posted 60000 ms later. Dismissing the dialog removes it again, so
 * the object's own pending refresh is replaced rather than stacked.
 */
package app.refresh

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.click.SwitchClickListener
import android.content.DialogInterface
import app.dialog.CloseableDialogHelper
import app.net.HttpRequest
import app.time.TimeFormatter
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import transport.stop.RealTimeStop
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.roundToInt

object TrafficDialogs {

  /**
   * Runs when the object is first accessed, before the property initializers below, and passes the
   * screen dimensions held in Main to UiHelper.computeSize.
   */
  init {
    UiHelper.computeSize(Main.screenWidth, Main.screenHeight)
  }

  /**
   * Coroutines in this scope run on the main thread, and because of the SupervisorJob one failing
   * child does not cancel its siblings.
   */
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /**
   * The single stored auto-refresh task. It is kept so removeRefreshCallbacks can cancel it when a
   * new one replaces it or the dialog is dismissed.
   */
  private var refreshRunnable: Runnable? = null
  /**
   * Posts through this handler run on the UI thread, where the refresh tasks can touch the
   * dialog's views.
   */
  val mainHandler = Handler(Looper.getMainLooper())

  init {
    Handler(Looper.getMainLooper())
    Handler(Looper.getMainLooper())
    System.currentTimeMillis()
  }

  /**
   * Each show function sets this before using it, and every call replaces the previous reference;
   * reading it before any dialog is shown throws UninitializedPropertyAccessException.
   */
  lateinit var dialog: CloseableDialogHelper

  /**
   * Holds only the most recent listener; each createImageView call overwrites it.
   */
  var layoutListener: LayoutListener? = null

  /**
   * One params instance shared by every container built in createContainer.
   */
  val wrapParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

  /**
   * When a title is given, its message view is added first, so it sits above everything the caller
   * adds later.
   */
  private fun createContainer(activity: MainActivity, title: String?): LinearLayout {
    val scale = activity.resources.displayMetrics.density
    return LinearLayout(activity).apply {
      orientation = LinearLayout.VERTICAL
      layoutParams = wrapParams
      if (title != null) {
        addView(createMessageView(activity, title))
      }
    }
  }

  fun createMessageView(
    activity: MainActivity,
    text: String,
    layoutWidth: Int? = null
  ): TextView {
    val scale = activity.resources.displayMetrics.density
    return TextView(activity).apply {
      val background = activity.getDrawable(R.drawable.shape_round_10_top)
      // Clone the background to avoid modifying a shared instance
      val backgroundClone = background!!.constantState!!.newDrawable().mutate() as GradientDrawable
      backgroundClone.setColor(UiHelper.getColorResource(activity, 37))
      // When layoutWidth is null no params are set here, and the parent LinearLayout supplies
      // default params on addView.
      layoutWidth?.apply {
        layoutParams = LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
      }
      // Density-scaled padding on top, left and bottom, with none on the right; at density 2.0
      // each 8 becomes 16 px.
      setPadding((8 * scale).roundToInt(), (8 * scale).roundToInt(), 0, (8 * scale).roundToInt())
      setBackground(backgroundClone)
      setText(text)
      val defaultSize = activity.resources.getDimension(R.dimen.font_size_little_large)
      // getDimension returns pixels while setTextSize expects sp, so the value is divided by
      // density and then scaled by Main.fontAdjust. For example, 32 px at density 2.0 with
      // fontAdjust 1.0 gives 16.
      setTextSize(
        defaultSize * Main.fontAdjust / activity.resources.displayMetrics.density
      )
      setTextColor(UiHelper.getColorResource(activity, 2))
      textAlignment = View.TEXT_ALIGNMENT_CENTER
      // Runs last, so anything it sets overrides the size and colour applied above.
      UiHelper.applyTextStyleDefaults(this, R.dimen.font_size_larger, 18, activity)
    }
  }

  /**
   * Returns a fixed-size image view whose content is fetched asynchronously. The layout passed in
   * is the container that the view is being added to.
   */
  fun createImageView(
    activity: MainActivity,
    url: String,
    layout: LinearLayout,
    width: Int,
    height: Int,
    type: String
  ): ImageView {
    val scale = activity.resources.displayMetrics.density
    return ImageView(activity).apply {
      layoutParams = ConstraintLayout.LayoutParams(width, height)
      val padding = (4 * scale).roundToInt()
      val padding1 = (4 * scale).roundToInt()
      val padding2 = (4 * scale).roundToInt()
      setPadding(padding, padding1, padding2, 0)
      // The listener gets the target size, the container and this view. Attaching it to the
      // container's tree observer means it is called on that tree's global layout passes.
      val listener = LayoutListener(width, height, layout, this)
      layoutListener = listener
      layout.viewTreeObserver.addOnGlobalLayoutListener(listener)
      // The final argument is true only when type is "cctv".
      HttpRequest(url).loadImage(activity, this, true, type == "cctv")
    }
  }

  /**
   * A full-width, horizontally centred column holding one "last update: time" line. At density 3.0
   * the side padding is 120 px and the vertical padding is 15 px.
   */
  fun createUpdateView(activity: MainActivity, updateTime: String): LinearLayout {
    val scale = activity.resources.displayMetrics.density
    return LinearLayout(activity).apply {
      gravity = Gravity.CENTER_HORIZONTAL
      orientation = LinearLayout.VERTICAL
      layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      val padding = (40 * activity.resources.displayMetrics.density).roundToInt()
      val padding1 = (5 * activity.resources.displayMetrics.density).roundToInt()
      val padding2 = padding
      val padding3 = (5 * activity.resources.displayMetrics.density).roundToInt()
      setPadding(padding, padding1, padding2, padding3)
      addView(TextView(activity).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER_HORIZONTAL
        val paddingLeft = (15 * scale).roundToInt()
        val paddingBottom = (5 * scale).roundToInt()
        setPadding(paddingLeft, 0, 0, paddingBottom)
        Helpers.setTextConcat(activity.getString(R.string.general_last_update), ": ", updateTime, this)
        UiHelper.applyTextStyleDefaults(this, R.dimen.font_size_normal, 6, activity)
      })
    }
  }

  /**
   * Removes only the stored Runnable and does nothing when it is null. The reference is not
   * cleared, so repeated calls are harmless.
   */
  private fun removeRefreshCallbacks() {
    UiHelper.logDebug("[auto refresh] removeExistingCallbacks")
    refreshRunnable?.let { mainHandler.removeCallbacks(it) }
  }

  /**
   * The whole row is the tap target. Mode "REMOVE" shows the delete icon and delete-bookmark text;
   * every other mode shows the bookmark icon and the add-realtime-traffic text.
   */
  private fun createActionRow(activity: MainActivity, id: String, mode: String, function: ((String) -> Unit)?): LinearLayout {
    return LinearLayout(activity).apply {
      gravity = Gravity.CENTER_HORIZONTAL
      orientation = LinearLayout.VERTICAL
      layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      val scale = activity.resources.displayMetrics.density
      val padding = (40 * scale).roundToInt()
      val padding1 = (5 * scale).roundToInt()
      val padding2 = padding
      val padding3 = (5 * scale).roundToInt()
      setPadding(padding, padding1, padding2, padding3)

      val drawableId = if (mode == "REMOVE") R.drawable.delete_svg else R.drawable.bookmark_svg
      val originalDrawable = activity.getDrawable(drawableId)!!.apply {
        setTint(UiHelper.getColorResource(activity, 42))
      }
      val imageView = ImageView(activity).apply {
        setImageDrawable(originalDrawable)

        // Reuses the 40 dp side padding as the icon size, which makes the icon a 40 dp square.
        layoutParams = ViewGroup.LayoutParams(padding, padding)
        setColorFilter(
          UiHelper.getColorResource(activity, 42),
          PorterDuff.Mode.SRC_ATOP
        )
      }

      val textParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
      val textView = TextView(activity).apply {
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = textParams
        if (mode == "REMOVE") {
          text = activity.getText(R.string.general_delete_bookmark)
        } else if (mode == "ADDREALTIME") {
          text = activity.getText(R.string.live_traffic_add_realtime_traffic)
        } else {
          text = activity.getText(R.string.live_traffic_add_realtime_traffic)
        }
        UiHelper.applyTextStyleDefaults(this, R.dimen.font_size_tiny_large, 6, activity)
      }
      // The click is handed to SwitchClickListener together with the callback and the item id.
      val listener = SwitchClickListener(5, function, id)
      addView(imageView)
      addView(textView)
      setOnClickListener(listener)
    }
  }

  /**
   * The caller's view and an action row are always added. The update line needs autoRefresh, and
   * scheduling a refresh additionally needs a non-null element.
   */
  fun showElementDialog(context: MainActivity, view: LinearLayout, id: String, mode: String, autoRefresh: String?, element: RealTimeStop?, function: ((String) -> Unit)?) {
    val container = createContainer(context, null)
    val scale = context.resources.displayMetrics.density
    var actionLayout = LinearLayout(context)
    container.addView(view)
    actionLayout = createActionRow(context, id, mode, function)
    container.addView(actionLayout)
    if (autoRefresh != null) {
      container.addView(createUpdateView(context, TimeFormatter.formatCurrentTime(false)))
      if (element != null) {
        removeRefreshCallbacks()
        // The stop is wrapped in a mutable Ref.ObjectRef holder before being handed to the refresh
        // task, along with the container, the action row and the home view.
        refreshRunnable = RefreshStarter(container, actionLayout, context, Ref.ObjectRef<RealTimeStop>().also { it.element = element }, context.homeView)
        mainHandler.postDelayed(refreshRunnable!!, 60000)
      }
    }
    dialog = CloseableDialogHelper(context)
    dialog.apply {
      setUpDialog()
      addContent(container)
      show()
      // Cancels the stored refresh once the dialog closes, so it does not fire for views that are
      // no longer shown.
      dialog.setOnDismissListener(DialogInterface.OnDismissListener { removeRefreshCallbacks() })
    }
  }

  /**
   * Shows a fixed bitmap with no action row, no auto refresh and no dismiss listener.
   */
  fun showBitmapDialog(
      context: MainActivity,
      bitmap: Bitmap?,
      title: String?,
      lastUpdate: String?) {
    val mode = "cyclingTcss"
    val scale = context.resources.displayMetrics.density
    val container = createContainer(context, title)
    val imageView = ImageView(context)
    container.addView(
      imageView.apply {
        // Uses the smaller of 380 dp and 80% of the screen width. At density 2.75 on a 1080 px
        // screen, 1045 against 864 gives 864.
        val width = min(
          (380 * scale).roundToInt(),
          (context.resources.displayMetrics.widthPixels * 0.8).roundToInt()
        )
        val height = min(
          (280 * scale).roundToInt(),
          (context.resources.displayMetrics.heightPixels * 0.8).roundToInt()
        )
        layoutParams = ConstraintLayout.LayoutParams(width, height)
        val padding = (4 * scale).roundToInt()
        val padding1 = (4 * scale).roundToInt()
        val padding2 = (4 * scale).roundToInt()
        val padding3 = (4 * scale).roundToInt()
        setPadding(padding, padding1, padding2, padding3)
      }
    )
    imageView.setImageBitmap(bitmap)
    if (lastUpdate != null) {
      container.addView(
        TextView(context).apply {
          layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
          val paddingLeft = (15 * scale).roundToInt()
          setPadding(paddingLeft, 0, 0, (5 * scale).roundToInt())
          // With mode fixed above, the text is always prefixed with the last-update label.
          if (mode == "cyclingTcss") Helpers.setTextConcat(context.getString(R.string.general_last_update), ": ", lastUpdate, this)
          else text = lastUpdate
          UiHelper.applyTextStyleDefaults(this, R.dimen.font_size_normal, 6, context)
        },
      )
    }
    dialog = CloseableDialogHelper(context)
    dialog.apply {
      setUpDialog()
      addContent(container)
      show()
    }
  }

  fun showImageDialog(
    context: MainActivity,
    id: String,
    imgUrl: String,
    title: String?,
    mode: String,
    autoRefresh: String?,
    type: String,
    function: ((String) -> Unit)?
  ) {
    val scale = context.resources.displayMetrics.density
    val container = createContainer(context, title)
    var screenWidth = min(
      (380 * scale).roundToInt(),
      (context.resources.displayMetrics.widthPixels * 0.8).roundToInt()
    )
    var screenHeight = min(
      (280 * scale).roundToInt(),
      (context.resources.displayMetrics.heightPixels * 0.8).roundToInt()
    )
    // Id "S4" replaces the capped size with 90% of the screen width and 60% of the screen height.
    if (id == "S4") {
      screenWidth = (context.resources.displayMetrics.widthPixels * 0.9).roundToInt()
      screenHeight = (context.resources.displayMetrics.heightPixels * 0.6).roundToInt()
    }
    var actionLayout = LinearLayout(context)
    container.addView(createImageView(context, imgUrl, container, screenWidth, screenHeight, type))
    // The action row is built only when a callback is given; otherwise actionLayout stays an empty
    // view that is never added.
    if (function != null) {
      actionLayout = createActionRow(context, id, mode, function).also { container.addView(it) }
    }
    // Unlike showElementDialog, auto refresh here needs only autoRefresh, and the task receives
    // the image size, container, action row, URL, title and type.
    if (autoRefresh != null) {
      container.addView(createUpdateView(context, TimeFormatter.formatCurrentTime(false)))
      UiHelper.logDebug("[auto refresh] oriImgUrl: $imgUrl")
      removeRefreshCallbacks()
      refreshRunnable = CarparkWebViewClient(
        screenWidth, screenHeight, container, actionLayout, context, imgUrl, title, type)
      mainHandler.postDelayed(refreshRunnable!!, 60000)
    }
    dialog = CloseableDialogHelper(context)
    dialog.apply {
      setUpDialog()
      addContent(container)
      show()
      dialog.setOnDismissListener(DialogInterface.OnDismissListener { removeRefreshCallbacks() })
    }
  }

}
