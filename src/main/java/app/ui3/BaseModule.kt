package app.ui3

import android.view.View
import android.widget.EditText

/** Click listener of a search field: kind 1 puts the cursor at the end of the field's text. */
class BaseModule(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 1 && v is EditText) {
            v.setSelection(v.text?.length ?: 0)
        }
    }
}
