/*
 * Handles each tap in the promotion popup, with one instance per control and mode choosing the
 * action: 0 hides the current promotion, 1 closes all, 2 hides it for today, 3 shares its image, 4
 * shares its text, and any other value just closes. Modes 0 to 2 write "Y"/"N" flags to shared
 * preferences under keys built from each promotion's key, ad_not_show2_<key> and
 * ad_today_not_show_<key>_<dateString>. They then either advance parentView's pager or finish by
 * clicking parentView.binding.feeStr. The per-page actions read parentView.currentPosition at
 * click time, so that field must match the visible page when a tap arrives.
 */
package advertising

import android.provider.MediaStore

/**
 * promotionData is the same list the view pages through, so pager positions are indices into it;
 * currentPosition must stay below promotionData.size or get() throws IndexOutOfBoundsException.
 */
class AdvertisingClickListener(
    val promotionData : ArrayList<app.promotion.PromotionData>,
    val parentView: AdvertisingView,
    val mode:Int
): android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        // Values other than 0 to 4 (showAdvertising passes 5 for the header X) move the pager past
        // the last page and click feeStr without writing any flag.
        when (mode) {
        0->{ // Not show ad
            // Only the current promotion is flagged, and the key has no date in it, so unlike mode
            // 2 the flag is not tied to one day.
            app.text.SharedHelpers.logInt(parentView.currentPosition, "currentPosition >>> ")
            app.ui.SpecialEffectsUtils.logConcat("[popup adv] ad_not_show2_", promotionData.get(parentView.currentPosition).key)
            // 不顯示
            var key_not_show = app.ui.SpecialEffectsUtils.concatTwo("ad_not_show2_", promotionData.get(parentView.currentPosition).key)
            app.util2.UiHelper.setSharedPreferencesString(parentView.activity, key_not_show,"Y")
            // On the last page, e.g. position 2 of size 3 (2+1 == 3), there is no next page, so
            // feeStr is clicked to end the sequence; otherwise the pager moves on by one page.
            if (parentView.currentPosition+1 == promotionData.size){
                (parentView.binding.feeStr as android.widget.Button).performClick()
            } else {
                (parentView.binding.showEmeter as androidx.viewpager2.widget.ViewPager2).setCurrentItem(parentView.currentPosition+1)
            }
        }
        1->{ // Close button
            // Walks every promotion, not only the current one; an empty list skips the loop
            // because 0..-1 is empty. Afterwards the pager is set to promotionData.size, one past
            // the last index, and feeStr is clicked.
            for (count in 0..promotionData.size - 1) {
                app.util2.Helpers.logConcat("[popup adv] not show all ad_not_show2_",promotionData.get(count).key," | ",promotionData.get(count).showStatus)
                if (promotionData.get(count).showStatus == "Y") {
                    var key = "ad_not_show2_" + promotionData.get(count).key
                    var mDate =
                        ("ad_today_not_show_" + promotionData.get(count).key + "_" + parentView.dateString)
                    // Both reads default to "N", so a key that was never written counts as not yet
                    // hidden.
                    var mInfo = app.util2.UiHelper.getSharedPreferencesStr2(parentView.activity,key,"N")
                    var mDateInfo = app.util2.UiHelper.getSharedPreferencesStr2(parentView.activity,mDate,"N")
                    // Example with three promotions, all showStatus "Y", no stored flags and
                    // currentPosition 1: items 0 and 2 read "N" twice, so their not-show flag is
                    // written as "N"; item 1 is the current page, so it gets both the today flag
                    // and the not-show flag set to "Y".
                    if ((count != parentView.currentPosition) && mInfo == "N" && mDateInfo == "N") {
                        app.util2.UiHelper.setSharedPreferencesString(parentView.activity,"ad_not_show2_" + promotionData.get(count).key,"N")

                    } else {
                        app.util2.UiHelper.setSharedPreferencesString(parentView.activity,"ad_today_not_show_" + promotionData.get(count).key + "_" + parentView.dateString,"Y")
                        app.util2.UiHelper.setSharedPreferencesString(parentView.activity,"ad_not_show2_" + promotionData.get(count).key,"Y")
                    }
                }else {
                    // A promotion whose showStatus is anything but "Y" gets its undated not-show
                    // flag set to "Y", whatever its position.
                    app.util2.UiHelper.setSharedPreferencesString(parentView.activity,"ad_not_show2_" + promotionData.get(count).key,"Y")
                }

            }
            (parentView.binding.showEmeter as androidx.viewpager2.widget.ViewPager2).setCurrentItem(promotionData.size)
            (parentView.binding.feeStr as android.widget.Button).performClick()

        }
        2->{ // Everyday button
            // The key includes parentView.dateString, so the flag only matches keys built with
            // that same day string.
            app.util2.Helpers.appendAndLog(StringBuilder("[popup adv] ad_today_not_show_").append(promotionData.get(parentView.currentPosition).key).append("_"), parentView.dateString)
            app.util2.UiHelper.setSharedPreferencesString(parentView.activity,"ad_today_not_show_"+promotionData.get(parentView.currentPosition).key+"_"+parentView.dateString,"Y")
            if (parentView.currentPosition+1 == promotionData.size){
                (parentView.binding.feeStr as android.widget.Button).performClick()
            }else {
                (parentView.binding.showEmeter as androidx.viewpager2.widget.ViewPager2).setCurrentItem(parentView.currentPosition+1)
            }
        }
        3->{ // Share image icon
            // WRITE_EXTERNAL_STORAGE is checked only on API 29 and lower. If it is missing, the
            // permission is requested with code 999 and nothing is shared on this tap, so the user
            // must tap again after granting it.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q && parentView.activity.checkSelfPermission(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {

                androidx.core.app.ActivityCompat.requestPermissions(parentView.activity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 999)
            }else{
                // The intent is built before the file check; if the file is missing or cannot be
                // decoded, it is never started and the tap does nothing.
                val share = android.content.Intent(android.content.Intent.ACTION_SEND)
                share.type = "image/jpeg"
                share.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                share.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

                var fileName = promotionData.get(parentView.currentPosition).fileName
                // getDir opens the app-private directory named advertisingImg, creating it if
                // absent, so fileName must name a file stored there.
                val dir = parentView.activity.getDir("advertisingImg", android.content.Context.MODE_PRIVATE)
                val file =java.io.File(dir, fileName)
                app.util2.UiHelper.logStr("[popup adv] path: "+dir+" | fileName: "+fileName+" | "+file.exists())
                if (file.exists()){
                    var currBitmap = android.graphics.BitmapFactory.decodeByteArray( file.readBytes(), 0, file.readBytes().size )
                    if (currBitmap != null) {
                        // insertImage copies the bitmap into the shared image store and returns
                        // its content URI as a string; that URI is shared, not the private file.
                        val path =  MediaStore.Images.Media.insertImage(parentView.activity.contentResolver, currBitmap, "Image Description", null)
                        val imageUri =  android.net.Uri.parse(path)
                        share.putExtra(android.content.Intent.EXTRA_STREAM, imageUri)

                        parentView.activity.startActivity(android.content.Intent.createChooser(share, null))
                    }
                }
            }
        }
        4->{ //Share text icon
            val share = android.content.Intent(android.content.Intent.ACTION_SEND)
            share.type = "text/plain"
            share.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            share.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The text body is the title, then a CRLF with a space on each side, then the
            // description.
            share.putExtra(android.content.Intent.EXTRA_TEXT, promotionData.get(parentView.currentPosition).title+" \r\n "+promotionData.get(parentView.currentPosition).description)
            parentView.activity.startActivity(android.content.Intent.createChooser(share, null))
        }
        else->{ // close X icon
            (parentView.binding.showEmeter as androidx.viewpager2.widget.ViewPager2).setCurrentItem(promotionData.size)
            (parentView.binding.feeStr as android.widget.Button).performClick()
        }}
    }
}
