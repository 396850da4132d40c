package views

import android.app.Dialog
import android.content.Context

/** A dialog with two buttons; its button listeners dismiss it before they act. */
open class General2ButtonsDialog(context: Context) : Dialog(context)
