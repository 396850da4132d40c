/*
 * Builds the category list screen. The constructor inflates poi_category_dialog_layout and fails
 * at once if the header or list view is missing. show() records the origin, builds a header with a
 * back button and posts a BackgroundTask with a 100 ms delay. categories and fromView are shared
 * with PoiCategoryCallback, which fills the list and reads the origin when an item is tapped.
 */
package app.poi

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecyclerViewBinding
import app.carpark3.ClickListener
import app.model2.CodedName
import app.tasks2.BackgroundTask
import app.ui4.HeaderController
import util.ViewFinder
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

class PoiCategoryDialog(context: MainActivity) {

    val activity: MainActivity = context
    val binding: RecyclerViewBinding
    /**
     * PoiCategoryCallback reads this to choose the origin it passes to PoiSubCategoryView.
     */
    var fromView = ""

    /**
     * Filled and shown by PoiCategoryCallback; this class never clears it.
     */
    val categories = ArrayList<CodedName>()

    init {
        val root = LayoutInflater.from(context).inflate(
            R.layout.poi_category_dialog_layout,
            null, false
        )
        binding = RecyclerViewBinding(
            ViewFinder.findView<LinearLayout?>(root, R.id.poi_category_dialog_header_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.poi_category_dialog_header_view
                    )}"
                ), ViewFinder.findView<RecyclerView?>(root, R.id.poi_category_dialog_list)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.poi_category_dialog_list
                    )}"
                ),
            root as LinearLayout
        )
    }

    fun getPoiCategoryDialogView(): LinearLayout {
        // -1 is the value of MATCH_PARENT, so the root fills its parent.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, binding.rootLayout)
        return binding.rootLayout
    }

    fun show(fromView: String) {
        this.fromView = fromView

        // Inside with(activity), this is the activity, so the dialog's own members need
        // this@PoiCategoryDialog.
        with(activity) {
            this@PoiCategoryDialog.binding.rootLayout.setBackgroundColor(UiHelper.getColorResource(this, 3))

            val poiCategoryDialogHeader = HeaderController(this)
            poiCategoryDialogHeader.showBackButton()
            poiCategoryDialogHeader.setLeftButton(
                ClickListener(14, this@PoiCategoryDialog),
                R.drawable.back, false, true, 81
            )
            poiCategoryDialogHeader.setContentView(LinearLayout(this))
            poiCategoryDialogHeader.setHeaderLabel(getString(R.string.poi_category_dialog_header))
            this@PoiCategoryDialog.binding.headerLayout.addView(poiCategoryDialogHeader.getHeaderView())

            // fromView here is the parameter, not the activity's member, because parameters take
            // precedence over the with receiver.
            mainHandler.postDelayed(BackgroundTask(fromView, this@PoiCategoryDialog), 100)
        }
    }

    companion object
}
