package viewcompat

import android.content.ClipData
import android.view.ContentInfo

/** Content given to a view (pasted, dropped, inserted by a keyboard): its clip, source and flags. */
interface ContentPayload {
    fun clip(): ClipData?
    fun source(): Int
    fun flags(): Int
    fun contentInfo(): ContentInfo?
}
