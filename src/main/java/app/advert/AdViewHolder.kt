/*
 * Caches the views of one advert page for a RecyclerView: an image, five row layouts and twenty
 * buttons, each looked up once when the holder is built. Binding code can then fill them
 * repeatedly without calling findViewById again. Every lookup ends in !!, so inflating a layout
 * that lacks any of these ids throws at construction rather than later during binding.
 */
package app.advert

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

public class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  /**
   * The declared type of each lookup must match the widget in the layout; a mismatch fails with a
   * cast error when this holder is created.
   */
  public val dynamicImage: ImageView = itemView.findViewById<ImageView>(R.id.ad_dynamic_image)!!
  public val dynamicRow1: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ad_dynamic_row_1)!!
  public val dynamicRow2: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ad_dynamic_row_2)!!
  public val dynamicRow3: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ad_dynamic_row_3)!!
  public val dynamicRow4: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ad_dynamic_row_4)!!
  public val dynamicRow5: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ad_dynamic_row_5)!!
  /**
   * Buttons 1 to 20 map one to one onto the ids ad_dynamic_button_1 to ad_dynamic_button_20 and
   * are laid out separately from the rows.
   */
  public val dynamicButton1: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_1)!!
  public val dynamicButton2: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_2)!!
  public val dynamicButton3: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_3)!!
  public val dynamicButton4: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_4)!!
  public val dynamicButton5: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_5)!!
  public val dynamicButton6: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_6)!!
  public val dynamicButton7: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_7)!!
  public val dynamicButton8: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_8)!!
  public val dynamicButton9: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_9)!!
  public val dynamicButton10: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_10)!!
  public val dynamicButton11: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_11)!!
  public val dynamicButton12: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_12)!!
  public val dynamicButton13: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_13)!!
  public val dynamicButton14: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_14)!!
  public val dynamicButton15: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_15)!!
  public val dynamicButton16: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_16)!!
  public val dynamicButton17: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_17)!!
  public val dynamicButton18: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_18)!!
  public val dynamicButton19: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_19)!!
  public val dynamicButton20: Button = itemView.findViewById<Button>(R.id.ad_dynamic_button_20)!!
}
