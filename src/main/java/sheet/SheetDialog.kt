package sheet

import android.content.Context
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** A dialog whose content is a bottom sheet drawn edge to edge; the callback keeps the sheet clear of the status bar. */
open class SheetDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {
    lateinit var bottomSheet: FrameLayout
    lateinit var behavior: BottomSheetBehavior<FrameLayout>
    @JvmField var edgeToEdgeCallback: EdgeToEdgeCallback? = null
}
