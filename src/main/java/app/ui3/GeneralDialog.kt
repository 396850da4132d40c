/*
 * Builds a themed Android dialog with a title and a message and returns it for the caller to show.
 * buildDialog records the requested header radius and message size, then inflateDialog creates a
 * new Dialog, binds its views and applies text styles. After that, buildDialog fills in the text,
 * hides empty parts and wires dismissal. updateHeaderRadius styles the header and message
 * backgrounds, at the end of inflation and again at the end of buildDialog. The lateinit view
 * fields are set only by inflateDialog, so buildDialog must run before anything else touches them.
 */
package app.ui3

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.clicks.DismissListener
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.GeneralDialogBinding

class GeneralDialog(val context: MainActivity) {

    private lateinit var dialog: Dialog
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var contentView: LinearLayout
    private lateinit var closeView: LinearLayout
    private lateinit var headerView: FrameLayout
    private lateinit var closeNewView: LinearLayout
    private lateinit var headerNewView: LinearLayout
    private lateinit var leftSpaceView: LinearLayout
    /**
     * Zero or below, including the default -1, makes updateHeaderRadius fall back to a radius of
     * 26.
     */
    private var headerRadius = -1
    /**
     * Only a positive value is used as the message text size; otherwise the message gets
     * font_size_little_large with 6.
     */
    private var messageSize = -1

    init {
        // Theme colors for the current theme and mode are set when the object is created, before
        // any view is inflated.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    fun buildDialog(headerRadius: Int = -1, title: String, messageSize: Int = -1, msg: String): Dialog {
        // Stored before inflating so the requested message size is applied to the text style
        this.headerRadius = headerRadius
        this.messageSize = messageSize

        inflateDialog()

        contentView.visibility = View.GONE

        titleView.text = title
        // An empty title hides both header variants and gives the message its own rounded
        // background.
        if(title == "") {
            headerView.visibility = View.GONE
            headerNewView.visibility = View.GONE
            messageView.setBackgroundResource(R.drawable.shape_round_20)
        }
        if(msg == "") {
            messageView.visibility = View.GONE
        }
        messageView.text = msg

        Helpers.setContentDescription(context.getString(R.string.talkback_close), context.getString(R.string.talkback_button), closeView)

        // Tapping either the close area or the message dismisses the dialog, which also triggers
        // the dismiss listener set below.
        closeView.setOnClickListener {
            dialog.dismiss()
        }
        messageView.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setOnShowListener(DialogShowListener(0, this))

        dialog.setOnDismissListener(DismissListener(2, this))

        updateHeaderRadius()

        return dialog
    }

    private fun inflateDialog() {
        // Each call creates a new Dialog, so every buildDialog call yields a separate dialog.
        dialog = Dialog(context)
        val inflater = context.layoutInflater
        val layout = GeneralDialogBinding.inflate(inflater).generalDialogView
        Helpers.setDialogBackground(dialog, android.R.color.transparent)
        dialog.setContentView(layout)

        // Each !! throws at once if the inflated layout lacks that id.
        titleView = dialog.findViewById(R.id.general_dialog_title)!!
        messageView = dialog.findViewById(R.id.general_dialog_message)!!
        contentView = dialog.findViewById(R.id.general_dialog_content_view)!!
        closeView = dialog.findViewById(R.id.general_dialog_close)!!
        headerView = dialog.findViewById(R.id.general_dialog_header)!!
        closeNewView = dialog.findViewById(R.id.general_dialog_close_new)!!
        dialog.findViewById<ImageView>(R.id.general_dialog_close_img_new)!!
        headerNewView = dialog.findViewById(R.id.general_dialog_header_new)!!
        leftSpaceView = dialog.findViewById(R.id.general_dialog_left_space)!!
        dialog.setCanceledOnTouchOutside(true)

        // The alternate close button and left spacer start hidden, and no code here shows them.
        closeNewView.visibility = View.GONE
        leftSpaceView.visibility = View.GONE

        UiHelper.applyTextStyleDefaults(titleView, R.dimen.font_size_large, 18, context)
        if(messageSize > 0)
            UiHelper.applyTextStyleDefaults(messageView, R.dimen.font_size_large, messageSize, context)
        else
            UiHelper.applyTextStyleDefaults(messageView, R.dimen.font_size_little_large, 6, context)

        updateHeaderRadius()
    }

    private fun updateHeaderRadius() {
        if(headerRadius > 0) {
            UiHelper.applyBackgroundStyleOrDefault(headerNewView, headerRadius, 0, 0, context)
            // headerView is restyled only when Main.styleHeaders is set, while headerNewView is
            // always restyled.
            if (Main.styleHeaders)
                UiHelper.applyBackgroundStyleOrDefault(headerView, headerRadius, 0, 0, context)
        }
        else {
            UiHelper.applyBackgroundStyleOrDefault(headerNewView, 26, 0, 0, context)
            if (Main.styleHeaders)
                UiHelper.applyBackgroundStyleOrDefault(headerView, 26, 0, 0, context)
        }
        UiHelper.applyBackgroundStyleOrDefault(messageView, 3, 0, 0, context)
    }
}
