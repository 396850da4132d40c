/*
 * Updates the header of a WebViewController's web view on whichever thread runs it. The
 * constructor's argument order picks the mode: (data, owner) gives mode 0, which places header
 * buttons from a list of labels, and (owner, data) gives mode 1, which sets the title. The value
 * travels in a Ref.ObjectRef holder, and run() casts its element to the type the mode needs.
 */
package com.galbefen.view.webview

import android.view.Gravity
import com.galbefen.R
import kotlin.jvm.internal.Ref

class ButtonBarUpdater(
    private val mode: Int,
    private val owner: WebViewController,
    private val data: Ref.ObjectRef<*>,
) : Runnable {
    /**
     * Putting data first selects mode 0, the button list.
     */
    constructor(data: Ref.ObjectRef<*>, owner: WebViewController) : this(
        mode = 0,
        owner = owner,
        data = data,
    )

    /**
     * Putting owner first selects mode 1, the title.
     */
    constructor(owner: WebViewController, data: Ref.ObjectRef<*>) : this(
        mode = 1,
        owner = owner,
        data = data,
    )

    override fun run() {
        when (mode) {
            0 -> {
                // Mode 0 needs the element to be a List<String>; anything else fails this cast
                // with a ClassCastException.
                val buttonSets = data.element as List<String>
                for (index in buttonSets.indices) {
                    when (buttonSets[index]) {
                        "LIST" -> {
                            // Buttons fill slots from the right: slot is 2 minus the position, so
                            // entries 0, 1 and 2 go to slots 2, 1 and 0. A label other than LIST,
                            // MAP or REFRESH leaves its slot unchanged.
                            owner.webView.setHeaderButton(
                                index = 2 - index,
                                imageResourceId = R.drawable.list_btn_icon,
                                description = owner.context.getString(R.string.web_view_open_list),
                                responseHandler = WebViewClickHandler(owner, 3))
                        }

                        "MAP" -> {
                            owner.webView.setHeaderButton(
                                index = 2 - index,
                                imageResourceId = R.drawable.map,
                                description = owner.context.getString(R.string.web_view_open_map),
                                responseHandler = WebViewClickHandler(owner, 2))
                        }

                        "REFRESH" -> {
                            owner.webView.setHeaderButton(
                                index = 2 - index,
                                imageResourceId = R.drawable.refresh_v2,
                                description = owner.context.getString(R.string.general_web_loading_refresh),
                                responseHandler = WebViewClickHandler(owner, 4))
                        }
                    }
                }
                // Centring is applied after all buttons are placed, in mode 0 only.
                owner.webView.HeaderView.binding.contentRoot.gravity = Gravity.CENTER
            }

            else -> owner.webView.updateTitle(data.element as String)
        }
    }
}
