/*
 * Feeds shortcut buttons to a list or grid from two parallel lists of names and image resources. A
 * type string chooses the action icon shown on every row. Views are inflated through
 * ShortcutButtonBinding only when no view is passed in for reuse.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.home.ShortcutButtonBinding
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.R.ViewIds

class ShortCutAdapter
    (
    val context: MainActivity,
    val type: String,
    val shortCutName: ArrayList<String>, val shortCutImage: ArrayList<Int>
) : BaseAdapter()
{
    val inflater: LayoutInflater = LayoutInflater.from(context)
    // Both views are reassigned on every getView call, so they only refer to the last row bound.
    lateinit var imageView: ImageView
    lateinit var textView: TextView

    override fun getCount(): Int = shortCutName.size

    // No item objects or stable ids are exposed; callers work by position alone.
    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
    {
        var convertView = convertView

        if (convertView == null)
            // The binding's root, read through h, is cast to FrameLayout.
            convertView = ShortcutButtonBinding.inflate(inflater).h as FrameLayout

        imageView = convertView.findViewById<ImageView>(ViewIds.short_cut_img)!!
        textView = convertView.findViewById<TextView>(ViewIds.short_cut_label)!!

        imageView.setImageResource(shortCutImage[position])
        textView.text = shortCutName[position]

        UiHelper.applyTextStyle(
            textView,
            R.dimen.font_size_normal,
            2,
            context
        )

        // The action icon depends on whether the shortcut is already added
        when (type)
        {
            "ADDED" ->
            {
                // type is fixed for the whole adapter. Any value other than these three leaves the
                // action icon as the layout or a reused view already had it.
                convertView.findViewById<ImageView>(ViewIds.short_cut_action_img)!!
                    .setImageResource(R.drawable.bookmark_delete_svg)
            }

            "UNADD" ->
            {
                convertView.findViewById<ImageView>(ViewIds.short_cut_action_img)!!
                    .setImageResource(R.drawable.bookmark_add_svg)
            }

            "HOME" ->
            {
                convertView.findViewById<ImageView>(ViewIds.short_cut_action_img)!!.visibility = GONE
            }
        }
        return convertView
    }
}
