/*
 * Opens the URL held in a shared Ref.ObjectRef when the view is clicked. It reads element at click
 * time, so later changes to the ref apply, and every kind does the same thing.
 */
package app.util2

import android.content.Context
import android.view.View
import kotlin.jvm.internal.Ref

class UrlClickListener(val context: Context, val urlRef: Ref.ObjectRef<String?>, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                UiHelper.openUrlExternally(context, urlRef.element as String)
            }
            1 -> {
                UiHelper.openUrlExternally(context, urlRef.element as String)
            }
            else -> {
                UiHelper.openUrlExternally(context, urlRef.element as String)
            }
        }
    }

}
