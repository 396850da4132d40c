/*
 * Handles choices from an OblaLioPage popup menu, then closes the dialog held in the shared Ref.
 * The Ref lets the listener exist before the dialog is assigned, but element must be set by click
 * time or !! throws. Types 0, 6 and the default set readFilter to 'R', 'A' or 'U' and reload. Type
 * 1 records every matching item as opened, and types 2 to 5 switch headline or preview display in
 * Main and shared preferences.
 */
package app.oblalio

import android.app.Dialog
import android.view.View
import com.galbefen.Main
import kotlin.jvm.internal.Ref
import app.util2.UiHelper

class OblaLioPopupListener(private val owner : OblaLioPage,private val popUpMenuDialogRef:Ref.ObjectRef<Dialog>,private val type:Int) : View.OnClickListener {
    override fun onClick(view : View ) {
        when(type){
            0->{
                owner.readFilter = 'R'
                owner.reloadList()
                popUpMenuDialogRef.element!!.dismiss()
            }
            1->{
                // Mark every listed news item of the current type as opened
                val params = ArrayList<HashMap<Char, String>>()
                var sql = ""
                // The query and the record type are chosen together; an unknown newsType leaves
                // sql empty and recordType blank.
                val recordType = when (owner.newsType) {
                    "incident" -> {
                        sql = "SELECT iId AS newsID FROM etraffic_incident"
                        "incident"
                    }
                    "roadworks" -> {
                        // Roadworks are filtered by region only for a specific choice, so "ALL" or
                        // empty marks every row, while region "X" gives "... WHERE region=?" with
                        // X bound. Notices always bind selectedRegion, and incidents are never
                        // filtered.
                        if (owner.selectedRegion != "ALL" && owner.selectedRegion != "") {
                            params.add(hashMapOf('s' to owner.selectedRegion))
                            sql = "WHERE region=?"
                        }
                        sql = "SELECT roadworkId AS newsID FROM etraffic_roadworks $sql"
                        "roadworks"
                    }
                    "notice" -> {
                        params.add(hashMapOf('s' to owner.selectedRegion))
                        sql = "SELECT noticeId AS newsID FROM etraffic_notice WHERE region=?"
                        "notice"
                    }
                    else -> ""
                }
                val result = UiHelper.executeQuery(sql, params)
                // Each returned id gets its own insert paired with recordType, one statement per
                // row.
                for (i in 0 until result.size) {
                    val insertParams = ArrayList<HashMap<Char, String>>()
                    // !! throws if a row has no newsID value.
                    insertParams.add(hashMapOf('s' to UiHelper.getResultString(i, "newsID", result)!!))
                    insertParams.add(hashMapOf('s' to recordType))
                    UiHelper.executeQuery(
                        "INSERT OR REPLACE INTO etraffic_opened_record (openedId, recordtype) VALUES (?, ?)",
                        insertParams
                    )
                }
                // Indicators and the list are refreshed after all inserts so both see the new
                // opened records.
                owner.updateUnreadIndicators()
                owner.reloadList()
                popUpMenuDialogRef.element!!.dismiss()
            }
            2->{
                // Types 2 and 4 turn headlines on and off, and types 3 and 5 do the same for
                // previews. Each writes Main, persists, dismisses, then notifies incidentAdapter,
                // which must be non-null, so rows redraw.
                Main.oblaLioHeadlineEnable = true
                UiHelper.setSharedPreferencesBoolean(owner.activity, "oblaLioHeadlineEnable", Main.oblaLioHeadlineEnable)
                popUpMenuDialogRef.element!!.dismiss()
                owner.incidentAdapter!!.notifyDataSetChanged()
            }
            3->{
                Main.oblaLioPreviewEnable = true
                UiHelper.setSharedPreferencesBoolean(owner.activity, "oblaLioPreviewEnable", Main.oblaLioPreviewEnable)
                popUpMenuDialogRef.element!!.dismiss()
                owner.incidentAdapter!!.notifyDataSetChanged()
            }
            4->{
                Main.oblaLioHeadlineEnable = false
                UiHelper.setSharedPreferencesBoolean(owner.activity, "oblaLioHeadlineEnable", Main.oblaLioHeadlineEnable)
                popUpMenuDialogRef.element!!.dismiss()
                owner.incidentAdapter!!.notifyDataSetChanged()
            }
            5->{
                Main.oblaLioPreviewEnable = false
                UiHelper.setSharedPreferencesBoolean(owner.activity, "oblaLioPreviewEnable", Main.oblaLioPreviewEnable)
                popUpMenuDialogRef.element!!.dismiss()
                owner.incidentAdapter!!.notifyDataSetChanged()
            }
            6->{
                owner.readFilter = 'A'
                owner.reloadList()
                popUpMenuDialogRef.element!!.dismiss()
            }
            else->{
                // The default branch covers type 7 and any other value.
                owner.readFilter = 'U'
                owner.reloadList()
                popUpMenuDialogRef.element!!.dismiss()
            }
        }
    }
}
