package app.binding

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The app's two-button dialog (title, message, cancel and confirm), and the view holder the
 * dialogs and small pages built on it keep their views in.
 */
class GeneralDialog() {
    var context: Context? = null
    constructor(context: Context) : this() { this.context = context }

    lateinit var dialog: Dialog
    var tag: String = ""

    // The dialog with a text field
    lateinit var title: TextView
    lateinit var buttonsClose: LinearLayout
    lateinit var label1: TextView
    lateinit var label2: TextView
    lateinit var bar2: View
    lateinit var field: EditText
    lateinit var contentView: LinearLayout
    val general2ButtonsWithFieldDialogField: EditText get() = this.field

    // The feedback page
    lateinit var feedbackView: LinearLayout
    lateinit var feedbackHeaderView: LinearLayout
    lateinit var feedbackContentView: LinearLayout
    lateinit var feedbackNameView: LinearLayout
    lateinit var feedbackNameField: EditText
    lateinit var feedbackEmailView: LinearLayout
    lateinit var feedbackEmailField: EditText
    lateinit var feedbackCommentField: EditText
    lateinit var feedbackRateLabel: TextView

    // The MTR arrival page
    lateinit var mtrEtaView: LinearLayout
    lateinit var mtrEtaHeaderView: LinearLayout
    lateinit var mtrLineTabs: LinearLayout
    lateinit var connectionMsg: TextView
    lateinit var direction: LinearLayout
    lateinit var lastUpdateTime: TextView
    lateinit var lastUpdateTimeView: RelativeLayout
    lateinit var lineMsgs: LinearLayout
    lateinit var refreshUpdateTime: ImageView

    // The car park setting page
    lateinit var rootLayout: LinearLayout
    lateinit var headerView: LinearLayout
    lateinit var scrollView: ScrollView
    lateinit var privateView: LinearLayout
    lateinit var privateImage: ImageView
    lateinit var privateLabel: TextView
    lateinit var nonPrivateView: LinearLayout
    lateinit var nonPrivateImage: ImageView
    lateinit var nonPrivateLabel: TextView

    // A bus detail item
    var busDetailLayout: LinearLayout? = null
    var layout: LinearLayout? = null
    var frame: FrameLayout? = null
    @get:JvmName("circularTitle") @set:JvmName("circularTitle") var quickSearchCircularTitle: TextView? = null
    @get:JvmName("specialTitle") @set:JvmName("specialTitle") var quickSearchSpecialTitle: TextView? = null
    @JvmName("layoutView") fun getLayout(): LinearLayout? = layout
    @JvmName("frameView") fun getFrame(): FrameLayout? = frame
    fun getQuickSearchCircularTitle(): TextView? = quickSearchCircularTitle
    fun getQuickSearchSpecialTitle(): TextView? = quickSearchSpecialTitle

    /** Shows title and message with a cancel and a confirm button, each with its own listener. */
    fun showDialog(
        titleText: String?, message: String?, cancelText: String?, confirmText: String?,
        cancelListener: View.OnClickListener?, confirmListener: View.OnClickListener?, cancelable: Boolean
    ) {
        val ctx = context ?: return
        val d = ctx.resources.displayMetrics.density
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((20 * d).toInt(), (20 * d).toInt(), (20 * d).toInt(), (12 * d).toInt())
            UiHelper.applyBackgroundStyleOrDefault(this, 3, 0, 0, ctx)
        }
        fun text(value: String?, size: Int, color: Int) = TextView(ctx).apply {
            text = value
            UiHelper.applyTextStyle(this, size, color, ctx)
            visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        title = text(titleText, R.dimen.font_size_large, 6)
        box.addView(title)
        box.addView(text(message, R.dimen.font_size_little_large, 6))
        val buttons = LinearLayout(ctx).apply { gravity = Gravity.END; setPadding(0, (16 * d).toInt(), 0, 0) }
        label1 = text(cancelText, R.dimen.font_size_large, 18).apply { setPadding((16 * d).toInt(), 0, (16 * d).toInt(), 0); setOnClickListener(cancelListener) }
        label2 = text(confirmText, R.dimen.font_size_large, 18).apply { setPadding((16 * d).toInt(), 0, 0, 0); setOnClickListener(confirmListener) }
        buttons.addView(label1); buttons.addView(label2)
        box.addView(buttons)
        dialog = Dialog(ctx).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(box, ViewGroup.LayoutParams((ctx.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
            setCanceledOnTouchOutside(cancelable)
            show()
        }
    }
    fun show(titleText: String?, message: String?, cancelText: String?, confirmText: String?,
             cancelListener: View.OnClickListener?, confirmListener: View.OnClickListener?, cancelable: Boolean) =
        showDialog(titleText, message, cancelText, confirmText, cancelListener, confirmListener, cancelable)
    fun showConfirmDialog(titleText: String?, message: String?, cancelText: String?, confirmText: String?,
                          cancelListener: View.OnClickListener?, confirmListener: View.OnClickListener?, cancelable: Boolean) =
        showDialog(titleText, message, cancelText, confirmText, cancelListener, confirmListener, cancelable)

    /** A one-button message dialog (see app.ui3.GeneralDialog). */
    fun buildDialog(headerRadius: Int, titleText: String, messageSize: Int, message: String): Dialog =
        app.ui3.GeneralDialog(context as MainActivity).buildDialog(headerRadius, titleText, messageSize, message).also { dialog = it }

    fun dismiss() { if (this::dialog.isInitialized) dialog.dismiss() }
    fun close() = dismiss()
    fun dismissDialog() = dismiss()
    /** A button without its own action closes the dialog. */
    fun onButtonClick() = dismiss()
}
