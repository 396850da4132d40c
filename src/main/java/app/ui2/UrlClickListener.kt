/*
 * Click listener that opens a fixed URL through the adapter's context with a view intent.
 */
package app.ui2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

class UrlClickListener : View.OnClickListener
{
    val parent: SearchResultP2pAdapter
    // Parsed again on each click; Uri.parse does not validate it.
    val url: String
    val type: Int

    constructor(url: String, parent: SearchResultP2pAdapter, type: Int)
    {
        this.type = type
        this.url = url
        // parent is used only for its context when starting the activity.
        this.parent = parent

    }
    // Both branches open the url with ACTION_VIEW, so type changes nothing. Nothing is opened
    // if no app handles the URI.
    override fun onClick(view: View?)
    {
        when (type)
        {
            0 ->
            {
                // The action string is the value of Intent.ACTION_VIEW.
                val i = Intent("android.intent.action.VIEW")
                i.data = Uri.parse(url)
                try { parent.context.startActivity(i) } catch (e: ActivityNotFoundException) { }
            }

            else ->
            {
                val i = Intent("android.intent.action.VIEW")
                i.data = Uri.parse(url)
                try { parent.context.startActivity(i) } catch (e: ActivityNotFoundException) { }
            }
        }
    }
}
