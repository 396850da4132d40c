/*
 * Applies a confirmed bookmark home update and closes the confirmation dialog. On click it calls
 * UiHelper.updateBookmarkHome with the adapter's activity, a category chosen by variant, the
 * bookmark's ID from the JSON data and the home value currently in homeRef. It then dismisses the
 * dialog that owns the button.
 */
package app.bookmark

import app.bookmark2.BookmarkAdapter
import app.binding.GeneralDialog
import app.util2.UiHelper
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class HomeSearchClickListener(
    private val variant: Int,
    private val dialog: GeneralDialog,
    private val homeRef: Ref.ObjectRef<String>,
    private val data: JSONObject,
    private val host: BookmarkAdapter
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // Categories: 0 is ROUTE_SEARCH, 1 and 2 are both ROUTE_STOP, and any other value is
        // CARPARK.
        when (variant) {
            0 -> {
                // JSONObject.getString throws if "ID" is absent, in which case the update and the
                // dismiss below are both skipped and the dialog stays open.
                UiHelper.updateBookmarkHome(
                    host.activity,
                    "ROUTE_SEARCH",
                    data.getString("ID"),
                    homeRef.element
                )
                // Dismissal comes after the update, so the dialog closes only once
                // updateBookmarkHome has returned.
                dialog.dismiss()
            }

            1 -> {
                UiHelper.updateBookmarkHome(
                    host.activity,
                    "ROUTE_STOP",
                    data.getString("ID"),
                    homeRef.element
                )
                dialog.dismiss()
            }

            2 -> {
                UiHelper.updateBookmarkHome(
                    host.activity,
                    "ROUTE_STOP",
                    data.getString("ID"),
                    homeRef.element
                )
                dialog.dismiss()
            }

            else -> {
                UiHelper.updateBookmarkHome(
                    host.activity,
                    "CARPARK",
                    data.getString("ID"),
                    homeRef.element
                )
                dialog.dismiss()
            }
        }
    }
}
