package app.click

import android.view.View

class RouteClickListener(private val screen: LrtRouteView, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Both kinds call goBack, so kind does not change behaviour.
        when (kind) {
            0 -> screen.context.goBack()
            else -> screen.context.goBack()
        }
    }
}
