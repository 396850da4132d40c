/*
 * Runnable posted with a delay after an 801 response; when run, it repeats the request through
 * owner.runRequest with the same parameters and extras.
 */
package app.eta

import org.json.JSONObject

class EtaRetryTask(
    private val owner: EtaRequest,
    private val params: JSONObject,
    private val companyCode: String,
    private val extra1: Any?,
    private val extra2: Any?,
    private val extra3: Any?,
    private val extra4: Any?,
    private val extra5: Any?,
    private val extra6: Any?,
    private val extra7: Any?,
    private val type: String,
    private val uuid: String
   
) : Runnable {

    override fun run() {
        // Only the request values are passed on; this task carries no retry count or delay.
        owner.runRequest(
            params,
            companyCode,
            extra1,
            extra2,
            extra3,
            extra4,
            extra5,
            extra6,
            extra7,
            type,
            uuid
        )
    }
}
