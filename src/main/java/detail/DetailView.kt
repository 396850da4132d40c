package detail

import com.galbefen.MainActivity

/** A page that opens the detail of an item picked in it, by the item's id. */
interface DetailView {
    val activity: MainActivity
    fun open(activity: MainActivity, id: String)
}
