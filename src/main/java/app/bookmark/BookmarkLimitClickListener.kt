/*
 * Shows a one-button notice that a bookmark category has reached its limit. On click it builds an
 * app.ui3.GeneralDialog on the adapter's activity, gives buildDialog a message made of four
 * pieces: an opening parenthesis, the category label, a closing parenthesis with a space, and the
 * limit text. It then shows the result with a single confirm button. The constructor's variant
 * decides only which category label appears. Every branch uses the same arguments apart from that
 * label string resource.
 */
package app.bookmark

import app.bookmark2.BookmarkAdapter
import com.galbefen.R

class BookmarkLimitClickListener(
    private val host: BookmarkAdapter,
    private val variant: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // Labels by variant: 0 uses the location label, 3 the carpark label, and 1, 2 and every
        // other value the route-stop label, so only 0 and 3 differ from the default.
        when (variant) {
            0 -> {
                val dialog = app.ui3.GeneralDialog(host.activity)
                // The dialog is built and shown in one chained call; no reference is kept beyond
                // this branch, so nothing here dismisses it except the dialog's own button.
                dialog.buildDialog(
                    -1,
                    app.text.SharedHelpers.concat4(
                        "(",
                        host.activity.getString(R.string.my_bookmark_location),
                        ") ",
                        host.activity.getString(R.string.general_bookmark_reached_the_limit)
                    ),
                    -1,
                    host.activity.getString(R.string.general_confirm)
                ).show()
            }

            // Branches 1, 2 and else produce identical dialogs; changing the route-stop wording
            // means editing all three.
            1 -> {
                val dialog = app.ui3.GeneralDialog(host.activity)
                dialog.buildDialog(
                    -1,
                    app.text.SharedHelpers.concat4(
                        "(",
                        host.activity.getString(R.string.my_bookmark_route_stop),
                        ") ",
                        host.activity.getString(R.string.general_bookmark_reached_the_limit)
                    ),
                    -1,
                    host.activity.getString(R.string.general_confirm)
                ).show()
            }

            2 -> {
                val dialog = app.ui3.GeneralDialog(host.activity)
                dialog.buildDialog(
                    -1,
                    app.text.SharedHelpers.concat4(
                        "(",
                        host.activity.getString(R.string.my_bookmark_route_stop),
                        ") ",
                        host.activity.getString(R.string.general_bookmark_reached_the_limit)
                    ),
                    -1,
                    host.activity.getString(R.string.general_confirm)
                ).show()
            }

            3 -> {
                val dialog = app.ui3.GeneralDialog(host.activity)
                dialog.buildDialog(
                    -1,
                    app.text.SharedHelpers.concat4(
                        "(",
                        host.activity.getString(R.string.my_bookmark_carpark),
                        ") ",
                        host.activity.getString(R.string.general_bookmark_reached_the_limit)
                    ),
                    -1,
                    host.activity.getString(R.string.general_confirm)
                ).show()
            }

            else -> {
                val dialog = app.ui3.GeneralDialog(host.activity)
                dialog.buildDialog(
                    -1,
                    app.text.SharedHelpers.concat4(
                        "(",
                        host.activity.getString(R.string.my_bookmark_route_stop),
                        ") ",
                        host.activity.getString(R.string.general_bookmark_reached_the_limit)
                    ),
                    -1,
                    host.activity.getString(R.string.general_confirm)
                ).show()
            }
        }
    }
}
