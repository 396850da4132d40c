package binding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/** The views of search_field_view_new. */
class SearchFieldBinding(
    @JvmField val root: LinearLayout,
    @JvmField val clearView: LinearLayout,
    @JvmField val container: LinearLayout,
    @JvmField val cover: LinearLayout,
    @JvmField val iconImg: ImageView,
    @JvmField val searchField: EditText
)
