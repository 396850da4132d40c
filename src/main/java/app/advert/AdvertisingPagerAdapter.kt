/*
 * Supplies a RecyclerView with one full-size page per PromotionData entry, each showing a
 * promotion image and up to twenty configurable buttons laid out in five rows of four. On bind,
 * the image is read from an app-private file cache when a file named after the item's imageName
 * exists; otherwise a BackgroundTask is started on a new thread with a server URL built from
 * Main's base URL, screen size and language, along with the holder and position. A tap on the
 * image is routed to a DispatchClickListener only when the item has a link. The five row counts
 * decide which buttons are shown and collect them in reading order. The item's button options are
 * then applied to those collected buttons by index, setting colors, text size, label and an
 * AdActionClickListener that carries each option's action data.
 */
package app.advert

import advertising.AdvertisingView
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BackgroundTask
import app.ui2.DispatchClickListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.promotion.PromotionData
import java.io.File
import java.util.ArrayList
import app.util2.UiHelper

/**
 * getItemCount returns items.size, and every bind indexes items by position, so the list must hold
 * an entry for each position the RecyclerView binds. The activity supplies the private image
 * directory and the resources used for text sizing. The inflater builds each page. The adapter
 * instance itself is passed to every BackgroundTask, DispatchClickListener and
 * AdActionClickListener it creates.
 */
class AdvertisingPagerAdapter(
    var activity: MainActivity,
    var items: ArrayList<PromotionData>,
    var callback: AdvertisingView,
    var fromView: String,
    var inflater: LayoutInflater
) : RecyclerView.Adapter<AdViewHolder>() {

    companion object {}

    /**
     * The page count is the current size of items, read each time the RecyclerView asks, so an
     * empty list yields no pages.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        // Inflating with a null parent drops the layout params declared on the layout's root, so
        // the next statement gives the page MATCH_PARENT in both directions so that it fills its
        // container.
        val layoutView = inflater.inflate(R.layout.advertising_view_pager_layout, null)
        layoutView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return AdViewHolder(layoutView)
    }

    /**
     * Binding runs in a fixed order: first the image (from cache or by download), then the content
     * description and image click, then the button rows and the styling of each option. Holders
     * are reused for other positions, so each count branch below sets the visibility of all four
     * buttons in its row, and the image listener is either set or cleared.
     */
    override fun onBindViewHolder(holder: AdViewHolder, position: Int) {

        // imageName serves twice: as the name of the cached file and as the imagefile parameter of
        // the download URL.
        val imageFileName = items[position].imageName
        val buttons = items[position].buttons

        val advBitmapFilename = imageFileName
        // The parts are joined as given, with no URL encoding. For example, imageName a.png on a
        // 1080 by 1920 screen with language en ends in imagefile=a.png&ty=img&w=1080&h=1920&l=en.
        val advBackgroundImageUrl = Main.apiBaseUrl + "et/getImage.php?imagefile=" + imageFileName +
            "&ty=img&w=" + Main.screenWidth + "&h=" + Main.screenHeight + "&l=" + Main.language

        // Context.getDir returns the app-private directory with this name. Cached images are keyed
        // only by the raw image name, so two items with the same imageName share one file.
        val dir = activity.getDir("advertisingImg", Context.MODE_PRIVATE)

        // mkdirs runs only when the directory is absent at this point, and its result is not
        // checked. If the directory still does not exist, the exists test below is false and the
        // item goes to the download branch.
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val advBitmapFile = File(dir, advBitmapFilename)

        // A file that is present is decoded on the calling thread during the bind. decodeByteArray
        // returns null for bytes it cannot decode, and setImageBitmap then shows no bitmap.
        if (advBitmapFile.exists()) {
            UiHelper.logDebug("[apa] [${position}] bitmap exists")
            //read from file cache
            val backgroundBitmap = BitmapFactory.decodeByteArray(advBitmapFile.readBytes(), 0, advBitmapFile.readBytes().size)
            holder.dynamicImage.setImageBitmap(backgroundBitmap)
        } else {
            // A new thread is started on each bind of an item with no cached file. The task
            // receives the URL, the adapter, the file name to use, the position and the holder it
            // was started for.
            UiHelper.logDebug("[apa] [${position}] bitmap not exists")
            //if advertising file not in local, download it in the background
            val task = BackgroundTask(advBackgroundImageUrl, this@AdvertisingPagerAdapter, imageFileName, position, holder, 2)
            Thread(task).start()
        }

        // The description is set on every bind, whichever image branch ran.
        holder.dynamicImage.contentDescription = items[position].contentDescription
        // open link
        var link = items[position].link
        // The image click listener is only attached when there is a link. With an empty link, any
        // listener from the holder's previous bind is removed.
        if (!link.equals("")) {
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link
            }
            // The normalized link is wrapped in a Ref.ObjectRef holder before it is handed to
            // DispatchClickListener with the adapter and position.
            holder.dynamicImage.setOnClickListener(DispatchClickListener(this@AdvertisingPagerAdapter, position, kotlin.jvm.internal.Ref.ObjectRef<String>().also { it.element = link }, 2))
        } else {
            holder.dynamicImage.setOnClickListener(null)
        }

        // When dynamicType is 0 or below, all five button rows are hidden.
        if (items[position].dynamicType > 0) {
            // Collects the buttons made visible, in reading order: row 1 from left to right, then
            // row 2, and so on. For example, row counts 2, 0 and 1 for the first three rows give
            // button1, button2 and button9, so the third option styles button9.
            val dynamicButtonList = ArrayList<View>()

            // Row 1 holds buttons 1 to 4, and its count says how many are shown from the left.
            // When a row is hidden, its buttons keep the visibility from their last bind, but the
            // row's GONE hides them all.
            if (items[position].row1Count > 0) {
                holder.dynamicRow1.visibility = View.VISIBLE
                // Only counts 1 to 4 have branches. A larger count shows the row but adds none of
                // its buttons to the list and leaves their visibility unchanged.
                when (items[position].row1Count) {
                    1->{
                        holder.dynamicButton1.visibility = View.VISIBLE
                        holder.dynamicButton2.visibility = View.GONE
                        holder.dynamicButton3.visibility = View.GONE
                        holder.dynamicButton4.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton1)
                    }
                    2->{
                        holder.dynamicButton1.visibility = View.VISIBLE
                        holder.dynamicButton2.visibility = View.VISIBLE
                        holder.dynamicButton3.visibility = View.GONE
                        holder.dynamicButton4.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton1)
                        dynamicButtonList.add(holder.dynamicButton2)
                    }
                    3->{
                        holder.dynamicButton1.visibility = View.VISIBLE
                        holder.dynamicButton2.visibility = View.VISIBLE
                        holder.dynamicButton3.visibility = View.VISIBLE
                        holder.dynamicButton4.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton1)
                        dynamicButtonList.add(holder.dynamicButton2)
                        dynamicButtonList.add(holder.dynamicButton3)
                    }
                    4->{
                        holder.dynamicButton1.visibility = View.VISIBLE
                        holder.dynamicButton2.visibility = View.VISIBLE
                        holder.dynamicButton3.visibility = View.VISIBLE
                        holder.dynamicButton4.visibility = View.VISIBLE
                        dynamicButtonList.add(holder.dynamicButton1)
                        dynamicButtonList.add(holder.dynamicButton2)
                        dynamicButtonList.add(holder.dynamicButton3)
                        dynamicButtonList.add(holder.dynamicButton4)
                    }
                }
            } else {
                holder.dynamicRow1.visibility = View.GONE
            }


            // Row 2 follows the same pattern with buttons 5 to 8, appending after any buttons from
            // row 1.
            if (items[position].row2Count > 0) {
                holder.dynamicRow2.visibility = View.VISIBLE
                when (items[position].row2Count) {
                    1->{
                        holder.dynamicButton5.visibility = View.VISIBLE
                        holder.dynamicButton6.visibility = View.GONE
                        holder.dynamicButton7.visibility = View.GONE
                        holder.dynamicButton8.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton5)
                    }
                    2->{
                        holder.dynamicButton5.visibility = View.VISIBLE
                        holder.dynamicButton6.visibility = View.VISIBLE
                        holder.dynamicButton7.visibility = View.GONE
                        holder.dynamicButton8.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton5)
                        dynamicButtonList.add(holder.dynamicButton6)
                    }
                    3->{
                        holder.dynamicButton5.visibility = View.VISIBLE
                        holder.dynamicButton6.visibility = View.VISIBLE
                        holder.dynamicButton7.visibility = View.VISIBLE
                        holder.dynamicButton8.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton5)
                        dynamicButtonList.add(holder.dynamicButton6)
                        dynamicButtonList.add(holder.dynamicButton7)
                    }
                    4->{
                        holder.dynamicButton5.visibility = View.VISIBLE
                        holder.dynamicButton6.visibility = View.VISIBLE
                        holder.dynamicButton7.visibility = View.VISIBLE
                        holder.dynamicButton8.visibility = View.VISIBLE
                        dynamicButtonList.add(holder.dynamicButton5)
                        dynamicButtonList.add(holder.dynamicButton6)
                        dynamicButtonList.add(holder.dynamicButton7)
                        dynamicButtonList.add(holder.dynamicButton8)
                    }
                }
            } else {
                holder.dynamicRow2.visibility = View.GONE
            }

            // Row 3 follows the same pattern with buttons 9 to 12.
            if (items[position].row3Count > 0) {
                holder.dynamicRow3.visibility = View.VISIBLE
                when (items[position].row3Count) {
                    1->{
                        holder.dynamicButton9.visibility = View.VISIBLE
                        holder.dynamicButton10.visibility = View.GONE
                        holder.dynamicButton11.visibility = View.GONE
                        holder.dynamicButton12.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton9)
                    }
                    2->{
                        holder.dynamicButton9.visibility = View.VISIBLE
                        holder.dynamicButton10.visibility = View.VISIBLE
                        holder.dynamicButton11.visibility = View.GONE
                        holder.dynamicButton12.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton9)
                        dynamicButtonList.add(holder.dynamicButton10)
                    }
                    3->{
                        holder.dynamicButton9.visibility = View.VISIBLE
                        holder.dynamicButton10.visibility = View.VISIBLE
                        holder.dynamicButton11.visibility = View.VISIBLE
                        holder.dynamicButton12.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton9)
                        dynamicButtonList.add(holder.dynamicButton10)
                        dynamicButtonList.add(holder.dynamicButton11)
                    }
                    4->{
                        holder.dynamicButton9.visibility = View.VISIBLE
                        holder.dynamicButton10.visibility = View.VISIBLE
                        holder.dynamicButton11.visibility = View.VISIBLE
                        holder.dynamicButton12.visibility = View.VISIBLE
                        dynamicButtonList.add(holder.dynamicButton9)
                        dynamicButtonList.add(holder.dynamicButton10)
                        dynamicButtonList.add(holder.dynamicButton11)
                        dynamicButtonList.add(holder.dynamicButton12)
                    }
                }
            } else {
                holder.dynamicRow3.visibility = View.GONE
            }

            // Row 4 follows the same pattern with buttons 13 to 16.
            if (items[position].row4Count > 0) {
                holder.dynamicRow4.visibility = View.VISIBLE
                when (items[position].row4Count) {
                    1->{
                        holder.dynamicButton13.visibility = View.VISIBLE
                        holder.dynamicButton14.visibility = View.GONE
                        holder.dynamicButton15.visibility = View.GONE
                        holder.dynamicButton16.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton13)
                    }
                    2->{
                        holder.dynamicButton13.visibility = View.VISIBLE
                        holder.dynamicButton14.visibility = View.VISIBLE
                        holder.dynamicButton15.visibility = View.GONE
                        holder.dynamicButton16.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton13)
                        dynamicButtonList.add(holder.dynamicButton14)
                    }
                    3->{
                        holder.dynamicButton13.visibility = View.VISIBLE
                        holder.dynamicButton14.visibility = View.VISIBLE
                        holder.dynamicButton15.visibility = View.VISIBLE
                        holder.dynamicButton16.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton13)
                        dynamicButtonList.add(holder.dynamicButton14)
                        dynamicButtonList.add(holder.dynamicButton15)
                    }
                    4->{
                        holder.dynamicButton13.visibility = View.VISIBLE
                        holder.dynamicButton14.visibility = View.VISIBLE
                        holder.dynamicButton15.visibility = View.VISIBLE
                        holder.dynamicButton16.visibility = View.VISIBLE
                        dynamicButtonList.add(holder.dynamicButton13)
                        dynamicButtonList.add(holder.dynamicButton14)
                        dynamicButtonList.add(holder.dynamicButton15)
                        dynamicButtonList.add(holder.dynamicButton16)
                    }
                }
            } else {
                holder.dynamicRow4.visibility = View.GONE
            }

            // Row 5 follows the same pattern with buttons 17 to 20, which completes the list that
            // the options are matched against.
            if (items[position].row5Count > 0) {
                holder.dynamicRow5.visibility = View.VISIBLE
                when (items[position].row5Count) {
                    1->{
                        holder.dynamicButton17.visibility = View.VISIBLE
                        holder.dynamicButton18.visibility = View.GONE
                        holder.dynamicButton19.visibility = View.GONE
                        holder.dynamicButton20.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton17)
                    }
                    2->{
                        holder.dynamicButton17.visibility = View.VISIBLE
                        holder.dynamicButton18.visibility = View.VISIBLE
                        holder.dynamicButton19.visibility = View.GONE
                        holder.dynamicButton20.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton17)
                        dynamicButtonList.add(holder.dynamicButton18)
                    }
                    3->{
                        holder.dynamicButton17.visibility = View.VISIBLE
                        holder.dynamicButton18.visibility = View.VISIBLE
                        holder.dynamicButton19.visibility = View.VISIBLE
                        holder.dynamicButton20.visibility = View.GONE
                        dynamicButtonList.add(holder.dynamicButton17)
                        dynamicButtonList.add(holder.dynamicButton18)
                        dynamicButtonList.add(holder.dynamicButton19)
                    }
                    4->{
                        holder.dynamicButton17.visibility = View.VISIBLE
                        holder.dynamicButton18.visibility = View.VISIBLE
                        holder.dynamicButton19.visibility = View.VISIBLE
                        holder.dynamicButton20.visibility = View.VISIBLE
                        dynamicButtonList.add(holder.dynamicButton17)
                        dynamicButtonList.add(holder.dynamicButton18)
                        dynamicButtonList.add(holder.dynamicButton19)
                        dynamicButtonList.add(holder.dynamicButton20)
                    }
                }
            } else {
                holder.dynamicRow5.visibility = View.GONE
            }

            // The options come from the same item as the row counts, and they are paired with the
            // collected buttons by position only.
            val buttonOptions = buttons as List<app.promotion.AdvertisingButton>

            // Option i styles dynamicButtonList[i], so the option list may be no longer than the
            // number of buttons the row counts made visible. Visible buttons beyond the options
            // keep their text, style and listener from earlier binds.
            for (i in buttonOptions.indices) {
                // getDimension returns pixels, and dividing by density turns them back into a
                // scaled value for setTextSize, which reads its argument as sp. For example, 42 px
                // at density 3.0 with fontAdjust 1.0 gives 14.
                val density = activity.getResources().getDisplayMetrics().density
                val action: String
                val page: String
                var link: String
                val action2: String
                val latitude: Double
                val longitude: Double
                val action2Subtype: String
                val action2District: String
                val action2Text: String
                // These values are copied out for the AdActionClickListener set on the button at
                // the end of the loop. That listener also receives the normalized link in a
                // Ref.ObjectRef and the adapter.
                action = buttonOptions[i].action
                page = buttonOptions[i].page
                link = buttonOptions[i].link
                action2 = buttonOptions[i].action2
                latitude = buttonOptions[i].latitude
                longitude = buttonOptions[i].longitude
                action2Subtype = buttonOptions[i].action2Subtype
                action2District = buttonOptions[i].action2District
                action2Text = buttonOptions[i].action2Text

                // Uses the same scheme rule as the image link. An empty link is left empty and is
                // still passed to the button's listener.
                if (!link.equals("")) {
                    if (!link.startsWith("http://") && !link.startsWith("https://")) {
                        link = "http://" + link
                    }
                }

                // The option's background color is given for both color arguments.
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // and the text color below is parsed the same way. The width argument is truncated
                // toward zero, so a defaultFontScale of 1.4 gives 2.
                UiHelper.applyBackgroundStyle(
                    Color.parseColor(buttonOptions[i].backgroundColor),
                    Color.parseColor(buttonOptions[i].backgroundColor),
                    (2 * Main.defaultFontScale).toInt(),
                    dynamicButtonList[i]
                )

                (dynamicButtonList[i] as Button).setTextSize(activity.getResources().getDimension(R.dimen.font_size_normal) * Main.fontAdjust / density)

                // The normal size is always set first, and the codes S and L then replace it with
                // the smaller or larger dimension. Any other code, including an empty one, keeps
                // the normal size.
                if (buttonOptions[i].sizeCode.equals("S")) {
                    (dynamicButtonList[i] as Button).setTextSize(
                        activity.getResources().getDimension(R.dimen.font_size_little_small) * Main.fontAdjust / density
                    )
                } else if (buttonOptions[i].sizeCode.equals("L")) {
                    (dynamicButtonList[i] as Button).setTextSize(
                        activity.getResources().getDimension(R.dimen.font_size_little_large) * Main.fontAdjust / density
                    )
                }

                (dynamicButtonList[i] as Button).setTextColor(Color.parseColor(buttonOptions[i].textColor))
                (dynamicButtonList[i] as Button).setText(buttonOptions[i].label)
                (dynamicButtonList[i] as Button).setOnClickListener(
                    AdActionClickListener(
                        action,
                        kotlin.jvm.internal.Ref.ObjectRef<Any?>().also { it.element = link },
                        this@AdvertisingPagerAdapter,
                        page,
                        action2,
                        latitude,
                        longitude,
                        action2Text,
                        action2Subtype,
                        action2District
                    )
                )
            }
        } else {
            // Only the rows are hidden here; the buttons inside them keep their text, style and
            // listeners from earlier binds, and they are out of view only because their rows are
            // GONE.
            holder.dynamicRow1.visibility = View.GONE
            holder.dynamicRow2.visibility = View.GONE
            holder.dynamicRow3.visibility = View.GONE
            holder.dynamicRow4.visibility = View.GONE
            holder.dynamicRow5.visibility = View.GONE
        }
    }
}
