/*
 * Forwards a view click to the callback with the stored category; every kind value makes the same
 * call.
 */
package app.ui2

import android.view.View
import app.model2.CodedName

class PoiCategoryClickListener(private val clickListener: Function1<CodedName, Unit>, private val categoryData: CodedName, private val kind: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when(kind){
            0 -> this.clickListener(this.categoryData)
            else -> this.clickListener(this.categoryData)
        }
    }
}
