package app.ui4

/**
 * Dispatches one queued DOM event into the web page once the page's app has mounted. Each run asks
 * the page whether it is ready; EventDispatchCallback sends the event or, while the page is not
 * ready, posts this again and counts the tries.
 */
class EventDispatcher(
    private val owner: NewWebView,
    private val jsEventCode: String,
    private val eventName: String
) : Runnable {
    private var count = 0

    fun getCount(): Int = count

    fun setCount(value: Int) {
        count = value
    }

    override fun run() {
        owner.webLayout.newWebViewWebView.evaluateJavascript(READY_CHECK, EventDispatchCallback(owner, jsEventCode, eventName, this))
    }

    companion object {
        /** "true" once the document has loaded and a Vue app is mounted in it. */
        const val READY_CHECK = "(function(){return document.readyState==='complete'&&" +
            "(!!window.__VUE__||!!document.querySelector('[data-v-app]'));})()"
    }
}
