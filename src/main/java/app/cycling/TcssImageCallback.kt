package app.cycling

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.refresh.TrafficDialogs
import app.util2.UiHelper
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref

class TcssImageCallback(private val fileName: String, private val owner: CyclingView, private val imageRef: Ref.ObjectRef<Bitmap?>, private val activity: MainActivity, private val label: String, private val subtitle: String) :
    (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        UiHelper.logDebug("[tcss] fileName: $fileName download callback | path: ${owner.tcssDirectory}")
        // decodeByteArray returns null for bytes it cannot decode. In that case no dialog is shown,
        // but the overlay is still dismissed.
        val b = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (b != null) {
            imageRef.element = b
            app.text.SharedHelpers.logIntPair(b.width, "[cyc view] [tcss] img size: ", b.height, "|")
            TrafficDialogs.showBitmapDialog(activity, b, label, subtitle)
        }
        activity.progressOverlay.dismiss()
    }
}
