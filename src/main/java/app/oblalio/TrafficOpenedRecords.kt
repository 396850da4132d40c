/*
 * Records that an item was opened by writing its id and type to etraffic_opened_record.
 */
package app.oblalio

import app.util2.UiHelper

object TrafficOpenedRecords {
    fun saveOpenedRecord(id: String, type: String) {
        var recordType: String = type
        val hashMapList: MutableList<HashMap<Char, String>> = ArrayList()
        // Any type other than notice or roadworks is stored as incident.
        if ("incident" != recordType) {
            recordType = if ("notice" == recordType) {
                "notice"
            } else if ("roadworks" == recordType) {
                "roadworks"
            } else {
                "incident"
            }
        }
        val hashMap: HashMap<Char, String> = HashMap()
        hashMap['s'] = id
        hashMapList.add(hashMap)
        val hashMap2: HashMap<Char, String> = HashMap()
        hashMap2['s'] = recordType
        hashMapList.add(hashMap2)
        // The two maps fill the placeholders in list order, id then type. OR REPLACE swaps out a
        // row that breaks a unique constraint instead of failing.
        UiHelper.executeSql(
            "INSERT OR REPLACE INTO etraffic_opened_record (openedId, recordtype) VALUES (?, ?)",
            hashMapList
        )
    }
}
