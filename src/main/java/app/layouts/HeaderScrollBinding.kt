package app.layouts

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Views of the route search field (search_field_view): the option button, the search icon and its
 * holder, the text field, the root and the content row. kind is the layout's number (8).
 */
class HeaderScrollBinding(
    val optionView: LinearLayout,
    val searchImg: ImageView,
    val searchImgView: LinearLayout,
    val searchFieldValue: EditText,
    val searchFieldView: LinearLayout,
    val searchFieldViewContent: LinearLayout,
    val kind: Int
)
