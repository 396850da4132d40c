/*
 * Forwards a click to the page, selecting the stored index as a notice region for type 0 or as a
 * roadwork region for any other type.
 */
package app.oblalio

import android.view.View

class OblaLioIndexListener (private val owner : OblaLioPage, private val index:Int, private val type:Int) : View.OnClickListener {
    override fun onClick(view : View ) {
        when(type){
            0->owner.selectNoticeRegion(index)
            else-> owner.selectRoadworkRegion(index)
        }
    }
}
