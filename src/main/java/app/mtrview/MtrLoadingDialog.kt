package app.mtrview

import android.app.Dialog
import android.view.LayoutInflater
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The MTR train's car loading dialog: a title, the "next train" and status labels and one row per
 * car (filled by DispatchClickListener kind 5).
 */
class MtrLoadingDialog(@JvmField val activity: MainActivity) {
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(activity)
    @JvmField val dialog = Dialog(activity)
    @JvmField val content: LinearLayout
    @JvmField val title: TextView
    @JvmField val nextTrainLabel: TextView
    @JvmField val statusLabel: TextView
    @JvmField val carList: LinearLayout

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = inflater.inflate(R.layout.mtr_eta_loading_dialog, null, false)
        dialog.setContentView(root)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        content = root.findViewById(R.id.mtr_eta_loading_dialog_content_view)
        title = root.findViewById(R.id.mtr_eta_loading_dialog_title)
        nextTrainLabel = root.findViewById(R.id.mtr_eta_loading_dialog_next_train_label)
        statusLabel = root.findViewById(R.id.mtr_eta_loading_dialog_status_label)
        carList = root.findViewById(R.id.mtr_eta_loading_dialog_car_list)
    }
}
