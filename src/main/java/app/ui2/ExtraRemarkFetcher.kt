/*
 * Runnable that sends a getPtRouteExtraRemark request to the API server and passes the response to
 * a KeyboardInput handler built from the same adapter, key, holder and preText. The adapter's
 * context and Main.apiServerUrl are read only when run() executes, not at construction. As a
 * result, the request goes to whatever server URL is set at that moment.
 */
package app.ui2

import app.net.ApiCaller
import com.galbefen.Main
import org.json.JSONObject

class ExtraRemarkFetcher : Runnable
{
    val holder: P2pSearchResultViewHolder
    val parent: SearchResultP2pAdapter
    val key: String
    // Only 0 and 1 reach the handler unchanged; every other value reaches it as 2.
    val type: Int
    val preText: String
    // Sent as the request body exactly as the caller built it; the fetcher adds nothing to it.
    val reqParams: JSONObject

    constructor(parent: SearchResultP2pAdapter, reqParams: JSONObject, key: String, holder: P2pSearchResultViewHolder, preText: String, type: Int)
    {
        this.type = type
        this.reqParams = reqParams
        this.key = key
        this.parent = parent
        this.holder = holder
        this.preText = preText
    }

    override fun run()
    {
        // The type selects which leg the response handler fills in
        when (this.type)
        {
            // The three branches differ only in the last KeyboardInput argument.
            1 -> ApiCaller.sendRequest(
                this@ExtraRemarkFetcher.parent.context,
                Main.apiServerUrl,
                "getPtRouteExtraRemark",
                this.reqParams,
                KeyboardInput(
                    this@ExtraRemarkFetcher.parent,
                    this@ExtraRemarkFetcher.key,
                    this@ExtraRemarkFetcher.holder,
                    this@ExtraRemarkFetcher.preText,
                    1
                )
            )

            0 -> ApiCaller.sendRequest(
                this@ExtraRemarkFetcher.parent.context,
                Main.apiServerUrl,
                "getPtRouteExtraRemark",
                this.reqParams,
                KeyboardInput(
                    this@ExtraRemarkFetcher.parent,
                    this@ExtraRemarkFetcher.key,
                    this@ExtraRemarkFetcher.holder,
                    this@ExtraRemarkFetcher.preText,
                    0
                )
            )

            else -> ApiCaller.sendRequest(
                this@ExtraRemarkFetcher.parent.context,
                Main.apiServerUrl,
                "getPtRouteExtraRemark",
                this.reqParams,
                KeyboardInput(
                    this@ExtraRemarkFetcher.parent,
                    this@ExtraRemarkFetcher.key,
                    this@ExtraRemarkFetcher.holder,
                    this@ExtraRemarkFetcher.preText,
                    2
                )
            )
        }
    }
}
