/*
 * Click listener that calls closeSearchPanel on the search panel's activity; type 0 and every
 * other type act the same.
 */
package app.ui4

import android.view.View

class CarparkSearchClickListener(
    val panel: KeywordSearchPanel,
    val type:Int
):View.OnClickListener{
    override fun onClick(view: View?) {
       when (type){
            0->{
                panel.activity.closeSearchPanel()
            }
           else->{
               panel.activity.closeSearchPanel()
           }
        }
    }
}
