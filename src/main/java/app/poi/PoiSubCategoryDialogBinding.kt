package app.poi

import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Views of R.layout.poi_sub_category_dialog_layout: the POI list, the category tab strip, the
 * item background, the item tab strip and the root.
 */
class PoiSubCategoryDialogBinding(
    val poiSubCategoryDialogList: RecyclerView,
    val poiSubCategoryHeaderScroll: HorizontalScrollView,
    val poiSubCategoryItemBackground: LinearLayout,
    val poiSubCategoryItemScroll: HorizontalScrollView,
    val poiSubCategoryView: LinearLayout
)
