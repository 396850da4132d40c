/*
 * Searches a chosen location with the dialog's current search text, then records the location
 * under the given source.
 */
package com.galbefen.dialog

import com.galbefen.AppHelper

import org.json.JSONException

class LocationSearchCallback(private val dialog: NewQuickSearchDialog, private val source: String) : (String) -> Unit {
    override fun invoke(location: String) {
        // A JSONException from either call is only logged; if the search throws, recording is
        // skipped.
        try {
            dialog.searchLocation(dialog.getSearchText(), location)
            AppHelper.recordSearch(dialog.getActivity(), source, location)
        } catch (e: JSONException) {
            AppHelper.log(dialog.getTag(), "Mappa Exception = $e")
        }
    }
}
