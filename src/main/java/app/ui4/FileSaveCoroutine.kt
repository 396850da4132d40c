/*
 * Suspend function that parses a JSON message and saves the "base64" image data under the "id"
 * value through the owner's image saver. A message that is not valid JSON is skipped silently; a
 * missing key or a save error is caught and logged.
 */
package app.ui4

import org.json.JSONObject

class FileSaveCoroutine(
    private val message: String,
    private val owner: NewWebView
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        try {
            if (app.util2.UiHelper.isValidJson(message)) {
                val json = JSONObject(message)
                val fileName = json.getString("id")
                val base64 = json.getString("base64")
                owner.imageSaver.saveBase64Image(base64, fileName)
            }
        } catch (exception: Exception) {
            app.util2.Helpers.logException("Update failed: ", exception)
        }
    }
}
