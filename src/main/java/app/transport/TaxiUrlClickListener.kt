/*
 * Opens the URL held in urlRef with an ACTION_VIEW intent started from the view's activity; both
 * kinds do the same.
 */
package app.transport

import android.content.Intent
import android.net.Uri
import android.view.View
import kotlin.jvm.internal.Ref

class TaxiUrlClickListener(val urlRef:Ref.ObjectRef<String?>, val infoView:TransportInfoView, val kind:Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(kind){
            // The URL is read at click time, so later changes to the reference take effect.
            0 ->{run{val intent = Intent("android.intent.action.VIEW"); intent.data = Uri.parse(urlRef.element)
                infoView.activity.startActivity(intent)}
            }
            else ->{val intent=Intent("android.intent.action.VIEW");intent.data=Uri.parse(urlRef.element)
                infoView.activity.startActivity(intent)
            }
        }
    }
}
