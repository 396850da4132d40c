package app.util3

import android.widget.EditText

/** An edit field held for a callback. */
class EditTextWrapper(@JvmField val editText: EditText)
