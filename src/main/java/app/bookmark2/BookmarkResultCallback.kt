package app.bookmark2

import org.json.JSONObject

// Receives a car park response and hands it to the UI thread.
class BookmarkResultCallback(
    val owner: BookmarkAdapter,
    val requestId: Int,
    val key: String,
    val dataJson: JSONObject,
    val holder: BookmarkViewHolder,
) : (String) -> Unit {
    /**
     * runOnUiThread runs the task at once on the UI thread and posts it otherwise, so the holder's
     * views are touched only on that thread.
     */
    override fun invoke(response: String) {
        owner.context.runOnUiThread(BookmarkUpdateTask(owner, requestId, key, response, dataJson, holder))
    }
}
