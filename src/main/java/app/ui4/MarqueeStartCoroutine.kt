/*
 * Suspend function that, when invoked, posts a TaskRunnable built from 26 and the marquee view on
 * that view 10 ms later; the scope argument and the continuation are ignored.
 */
package app.ui4

class MarqueeStartCoroutine(
    private val marqueeView: com.galbefen.ui_control.TextViewMarquee
) : suspend (Any?) -> Unit {
    constructor(marqueeView: com.galbefen.ui_control.TextViewMarquee, completion: kotlin.coroutines.Continuation<*>?) : this(marqueeView)

    override suspend fun invoke(scope: Any?) {
        marqueeView.postDelayed(app.ui2.TaskRunnable(26, marqueeView), 10)
    }
}
