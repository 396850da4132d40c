package com.galbefen.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/** Views of the keyword search panel (search_panel_view); searchPanelView is its root. */
class SearchPanelViewBinding(
    val searchPanelView: LinearLayout,
    val searchPanelCloseView: LinearLayout,
    val searchPanelField: EditText,
    val searchPanelFieldView: LinearLayout,
    val searchPanelLabel: TextView,
    val searchPanelLoadingLabel: TextView,
    val searchPanelRecyclerView: RecyclerView,
    val searchPanelResultLabel: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SearchPanelViewBinding {
            val view = inflater.inflate(R.layout.search_panel_view, null, false)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return SearchPanelViewBinding(
                view as LinearLayout,
                find(R.id.search_panel_close_view),
                find(R.id.search_panel_field),
                find(R.id.search_panel_field_view),
                find(R.id.search_panel_label),
                find(R.id.search_panel_loading_label),
                find(R.id.search_panel_recycler_view),
                find(R.id.search_panel_result_label),
            )
        }
    }
}
