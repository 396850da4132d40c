/*
 * Loads a camera image into an ImageView once a response arrives, and rebuilds the image address
 * when the response does not show a 200 status. The Triple's second element decides the path. On
 * success the request's own url is loaded as is. On failure the camera id is cut out of that url
 * and placed into Main.cctvLinkTemplate with a fresh token. The animate flag picks either a
 * transition with the memory cache skipped or a plain load.
 */
package app.net

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.core.util.MixedHelper
import app.data.SearchHistoryStore
import com.bumptech.glide.Glide
import com.galbefen.Main
import com.galbefen.MainActivity
import imaging.TransformationOption
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.util2.UiHelper

class CctvImageCallback(private val context: Context, private val request: HttpRequest, private val animate: Boolean, private val imageView: ImageView): (Triple<*, *, *>) -> Unit {
    override fun invoke(response: Triple<*, *, *>) {
        val (requestInfo, body, result) = response

        // Nothing is loaded while the screen is not in the foreground or the activity is finishing or destroyed,
        // so Glide never gets a dead activity.
        if (MainActivity.oblaLioOnOff && !(context as MainActivity).isFinishing && !context.isDestroyed) {
            // A body whose text lacks "<-- 200" takes the rebuild path, and so does a null body,
            // which prints as "null".
            if (!body.toString().contains("<-- 200")) {
                // Rebuild the image address from the CCTV id with a fresh token
                val cctv_id = request.url
                    .replace("https://staging.cityapp.example/et/getCctvImgTest.php?id=", "")
                    .replace("https://tdcctv.data.one.gov.hk/", "")
                    .replace(".JPG", "")
                    .replace(Main.stagingUrlD + "et/getCctvImgTest.php?id=", "")
                val img_url = Main.cctvLinkTemplate.replace("#ID#", cctv_id)
                    .replace("#TOKEN#", UiHelper.encryptTimestamp(context))
                    // The animated load skips the memory cache, so a picture held in memory for
                    // this address is not shown in place of the fetched one.
                    if (animate) {
                        Glide.with(context as FragmentActivity)
                            .load(img_url)
                            .transition(TransformationOption(MixedHelper(17)))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .into(imageView)
                    } else {
                        Glide.with(context as FragmentActivity).load(img_url).into(imageView)
                    }
            } else {
                if (animate) {
                    Glide.with(context as FragmentActivity)
                        .load(request.url)
                        .transition(TransformationOption(SearchHistoryStore()))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .into(imageView)
                } else {
                    Glide.with(context as FragmentActivity)
                        .load(request.url)
                        .into(imageView)
                }
            }
        }
    }
}
