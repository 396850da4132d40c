package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Content a keyboard inserts (a picture, a GIF), in the platform's form from API 25. */
class InputContentApi25(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
    val info = InputContentInfo(contentUri!!, description!!, linkUri)
    val contentUri: Uri get() = info.contentUri
    val description: ClipDescription get() = info.description
    val linkUri: Uri? get() = info.linkUri
}
