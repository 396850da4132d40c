/*
 * Runs header changes for CarParkWebController.handleMessage on the UI thread, with the
 * constructor's argument order choosing the mode. In mode 0, chosen by (data, owner), the text
 * "REFRESH" puts a refresh button in header slot 2 and any other text does nothing. In mode 1,
 * chosen by (owner, data), the text becomes the page title.
 */
package com.galbefen.view.webview

import com.galbefen.R
import kotlin.jvm.internal.Ref
import webcast.ResponseHandler

class WebViewUiUpdater(
    private val mode: Int,
    private val owner: CarParkWebController,
    private val data: Ref.ObjectRef<String>,
) : Runnable {
    constructor(data: Ref.ObjectRef<String>, owner: CarParkWebController) : this(
        mode = 0,
        owner = owner,
        data = data,
    )

    constructor(owner: CarParkWebController, data: Ref.ObjectRef<String>) : this(
        mode = 1,
        owner = owner,
        data = data,
    )

    override fun run() {
        when (mode) {
            0 -> if (data.element == "REFRESH") {
                owner.webView.setHeaderButton(
                    2, R.drawable.refresh_v2, owner.activity.getString(R.string.general_web_loading_refresh), ResponseHandler(1, owner))
            }

            else -> owner.webView.updateTitle(data.element)
        }
    }
}
