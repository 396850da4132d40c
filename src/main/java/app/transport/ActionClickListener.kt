/*
 * Handles route clicks by kind. Kind 0 deletes the matching bookmark row by SQL, and kind 1
 * deletes the matching history entry; both then refresh the TransportInfoView callback. Any other
 * kind opens an image dialog on the RouteGrid's MainActivity. The second constructor serves kinds
 * 0 and 1, with target a reference to the route name.
 */
package app.transport

import android.view.View
import app.refresh.TrafficDialogs
import app.util2.UiHelper
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import app.time.TimeFormatter
import ui.routegrid.RouteGrid

class ActionClickListener : View.OnClickListener {
    val kind: Int
    val target: Any
    val routeId: String
    val company: String
    val seq: String
    val routeType: String
    val callback: Any?

    constructor(target: RouteGrid, routeId: String, company: String, seq: String, routeType: String, callback: Function1<*, *>?) {
        // Fixed to the dialog branch, so target is always a RouteGrid and callback is the function
        // handed to the dialog.
        kind = 2
        this.target = target
        this.routeId = routeId
        this.company = company
        this.seq = seq
        this.routeType = routeType
        this.callback = callback
    }

    /**
     * Only kinds 0 and 1 suit this constructor; other values reach the branch that casts target to
     * RouteGrid.
     */
    constructor(routeId: String, target: Ref.ObjectRef<*>, company: String, seq: String, routeType: String, callback: TransportInfoView, kind: Int) {
        this.kind = kind
        this.routeId = routeId
        this.target = target
        this.company = company
        this.seq = seq
        this.routeType = routeType
        this.callback = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun onClick(p0: View?) {
        when(kind){
            0->{
                val route = callback as TransportInfoView
                // Read at click time; throws if the reference still holds null.
                val routeName = (target as Ref.ObjectRef<*>).element!!
                val stringBuilder = StringBuilder()
                stringBuilder.append(routeId).append("||").append(routeName).append("||").append(company).
                append("||").append(seq).append("||").append(routeType)
                val content = stringBuilder.toString()
                val typ = "ROUTE"
                if(typ == "ROUTE"){
                    // For routeId "7", name "N", company "c", seq "1" and type "t", the text is
                    // 7||N||c||1||t; the split puts the name at index 1, which the query skips.
                    val routeData = content.split("||")
                    // Bound in order to routeId, companyCode, routeSeq and routeType, the
                    // columns of the bookmarked route the list shows.
                    val paramList: ArrayList<HashMap<Char, String?>> = arrayListOf(
                        hashMapOf('s' to routeData[0]), hashMapOf('s' to routeData[2]), hashMapOf('s' to routeData[3]), hashMapOf('s' to routeData[4])
                    )
                    UiHelper.executeSql("DELETE FROM e_bookmark_route WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=?", paramList)
                }
                route.refreshBookmarkAndHistory()
            }
            1->{
                val route = callback as TransportInfoView
                val routeName = (target as Ref.ObjectRef<*>).element!!
                val stringBuilder = StringBuilder()
                stringBuilder.append(routeId).append("||").append(routeName).append("||").append(company).
                append("||").append(seq).append("||").append(routeType)
                // The history entry is addressed by the same five-part ||-joined key, name
                // included.
                UiHelper.deleteRouteHistory(stringBuilder.toString())
                route.refreshBookmarkAndHistory()
            }
            else->{
                // Here routeId, company, seq and routeType carry the id, url, description and type
                val route = (target as RouteGrid).context as MainActivity
                // Callback must be non-null here, since the cast to a function fails on null.
                TrafficDialogs.showImageDialog(route, routeId, company, seq, "ADDREALTIME", TimeFormatter.currentTimestamp(false), routeType, callback as (Any?) -> Unit)
            }
        }
    }
}
