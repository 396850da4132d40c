package app.ui3

import android.view.View
import app.routesearch.RouteSearchPanel

/** The route search progress dialog's "cancel search" button: the search's requests are stopped and the dialog closes. */
class CancelSearchClickListener(private val presenter: RouteSearchPanel, private val dialog: DialogController) : View.OnClickListener {
    override fun onClick(view: View?) {
        presenter.stopApiRequests()
        dialog.close()
    }
}
