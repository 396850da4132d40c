/*
 * Turns an ETA API result array into display strings keyed by route and stop. buildEtaMap walks
 * the array once, and each entry becomes a Triple key and a text built from its ETA_DATA items,
 * formatted by COMPANY_CODE: LRT shows a single countdown, other companies list each item's
 * ACTUAL_TIME with its remark, and MTR entries may add platform and destination taken from
 * ETA_MTR. A non-empty text is wrapped in the eta_template string. Entries whose fields fail to
 * parse are logged and are either left out of the map or keep what was stored before the failure.
 */
package app.eta

import android.view.ViewGroup
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException
import app.util2.UiHelper

object EtaFormatter {

    const val ZERO = 0

    private val layoutNarrow    = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    /**
     * Read once, when the object is first used, from the theme and mode set at that moment.
     */
    private val themeColors     = UiHelper.themeColors(Main.currentTheme, Main.currentMode)

    // =================================================================    
    // eta
    // =================================================================    
    fun buildEtaMap(context: MainActivity, apiResult: JSONArray, isNby: Boolean): HashMap<Triple<Int, Int, Int>, String> {
        
        val density = context.resources.displayMetrics.density

        var etaHashMap: HashMap<Triple<Int, Int, Int>, String> = HashMap()

        // Local object holding the loop; it is run once on apiResult below.
        val etaProcess = object {

            fun run(etaJsonArray: JSONArray){
                
                var jsonArraySize = etaJsonArray.length()

                for (i in ZERO until jsonArraySize) {
                    // This read is outside the try, so an element that is not an object throws out
                    // of buildEtaMap instead of being skipped.
                    var eta    = etaJsonArray.getJSONObject(i)

                    try {
                        var routeId = eta.getInt("ROUTE_ID")
                        var routeSeq = eta.getInt("ROUTE_SEQ")
                        var stopId = eta.getInt("FR_STOP_ID")
                        var stopSeq = eta.getInt("FR_STOP_SEQ")
                        var companyCode = eta.getString("COMPANY_CODE")
                        var etas = eta.getJSONArray("ETA_DATA")
                        var remarkDisplay = eta.getString("REMARK_DISPLAY")
                        // ETA_MTR.ETA is optional; when either level is missing, an empty array is
                        // used, which makes the MTR platform and destination text empty.
                        var etaMtr = if(eta.has("ETA_MTR") && eta.getJSONObject("ETA_MTR").has("ETA")) eta.getJSONObject("ETA_MTR").getJSONArray("ETA") else JSONArray()
                        // Key is (ROUTE_ID, ROUTE_SEQ, FR_STOP_ID); with isNby the middle value
                        // becomes FR_STOP_SEQ, and a later entry with the same key overwrites an
                        // earlier one.
                        var id: Triple<Int, Int, Int> = Triple(routeId, routeSeq, stopId)
                        var etaStr = ""

                        if(isNby){
                            id = Triple(routeId, stopSeq, stopId)
                        }

                        var etaSize = etas.length();
                        
                        // No ETA items: the entry gets REMARK_DISPLAY if it has one, otherwise an
                        // empty string, and the template is not applied.
                        if (etaSize == 0) {
                            etaHashMap[id] = ""
                            if(remarkDisplay != ""){
                                UiHelper.logDebug("p2p>>>>> 04 [$id]remarkDisplay: $remarkDisplay")
                                etaHashMap[id] = remarkDisplay
                            }
                            continue
                        }

                        var etaTemplate = context.getString(R.string.eta_template)
                        UiHelper.logDebug("near by>>>>>02 etaTemplate: $etaTemplate|${Main.languageCode}")

                        var outputEta  = ""
                        
                        if (companyCode == "LRT") {
                            // Only the first item is shown for LRT; later items are ignored.
                            var item = etas.getJSONObject(0)
                            
                            outputEta = item.getString("COUNTDOWN_TIME") + " " + context.getString(R.string.general_mins)

                            var remark    = item.getString("REMARK") 
                            // A REMARK of empty, "null" or "0" adds nothing; otherwise
                            // COUNTDOWN_TIME "3" with REMARK "2" gives "3 <mins text>  (2)", with
                            // two spaces because platform starts with one.
                            var platform  = if(remark.isNotEmpty() && (remark != "null") && (remark != "0")) " (${remark})" else ""
                        
                            outputEta    += " $platform"
                            
                            if(remarkDisplay != ""){
                                UiHelper.logDebug("p2p>>>>> 04 [$id]remarkDisplay: $remarkDisplay")
                                etaHashMap[id] = remarkDisplay
                            }

                        } else {
                            var isMtrMultiPlatform = false
                            var isMtrMultiPlatformToShowDest = false
                            
                            // mtr start
                            if (companyCode == "MTR") {
                                var mtrStopId = eta.getJSONObject("MTR_STOP")
                                var lineId = mtrStopId.getString("LineId")
                                var lineSeq = mtrStopId.getString("LineSeq")
                                var stopId = mtrStopId.getString("StopId")
                                // Two separate checks: the first controls the platform suffix, the
                                // second the destination suffix.
                                isMtrMultiPlatform = UiHelper.isMtrMultiPlatformStr(lineId, lineSeq, stopId)
                                isMtrMultiPlatformToShowDest = UiHelper.isMtrMultiPlatform(lineId, lineSeq, stopId)

                                if(remarkDisplay != ""){
                                    UiHelper.logDebug("p2p>>>>> 04 [$id]remarkDisplay: $remarkDisplay")
                                    etaHashMap[id] = remarkDisplay
                                }
                            }
                            
                            for (i in 0 until etaSize) {
                                var item = etas.getJSONObject(i)
                                var etaTime = item.getString("ACTUAL_TIME")

                                if(etaTime == ""){
                                    etaTime = "-"
                                }

                                var remark    = item.getString("REMARK").replace("(", "").replace(")", "")
                                var remarkOnly   = item.getString("REMARK_ONLY")
                                // Brackets are stripped and then re-added, and every space is
                                // removed, so REMARK "(Last Train)" becomes "(LastTrain)".
                                var wow       = if(remark.isNotEmpty() && (remark != "null")) (" ("+remark+")").replace(" ","") else ""
                                var platform  = ""
                                var dest  = ""

                                // mtr start
                                platform =
                                        if(isMtrMultiPlatform)
                                            // ETA_MTR entries are read by the same index as
                                            // ETA_DATA, so a shorter ETA_MTR array throws
                                            // JSONException and the entry goes to the catch below.
                                            if(etaMtr.length() <= 0) "" else fun(): String {
                                                var mtrItem = etaMtr.getJSONObject(i)
                                                var platformString = ("("+context.getString(R.string.mtr_platform) + mtrItem.getString("PLATFORM")+")")
                                                // English puts a space between the platform label
                                                // and the number; other languages join them
                                                // directly.
                                                platformString = if(Main.languageCode == "EN") ("("+context.getString(R.string.mtr_platform) + " " + mtrItem.getString("PLATFORM")+")") else platformString
                                                return (" $platformString ")
                                            }.invoke()
                                        else
                                            ""
                                dest =
                                        if(isMtrMultiPlatformToShowDest)
                                            if(etaMtr.length() > 0)
                                                "("+etaMtr.getJSONObject(i).getString("DEST")+")"
                                            else
                                                ""
                                        else
                                            ""
                                // mtr end

                                // handle display remark string
                                if(remarkOnly == "Y"){
                                    // REMARK_ONLY "Y" drops time, platform and destination and
                                    // shows the bracket-free remark, for example "LastTrain".
                                    var orignalWow = wow.replace("(","").replace(")","")
                                    outputEta += "$orignalWow, "
                                } else {
                                    // ACTUAL_TIME "10:05" with no platform, destination or remark
                                    // appends "10:05 , "; an empty ACTUAL_TIME shows as "-".
                                    outputEta += "$etaTime$platform$dest $wow, "
                                }
                            }

                            // Drops the trailing ", " after the last item; the loop has run at
                            // least once here, so at least two characters are present.
                            outputEta = outputEta.substring(0, outputEta.length - 2);
                        }

                        if (outputEta.length > 0) {
                            // Every "{}" in the localized template is replaced by the joined text.
                            etaStr = etaTemplate.replace("{}", outputEta)

                            etaHashMap[id] = etaStr
                        } else {
                            etaHashMap[id] = ""
                        }
                    } catch (e: JSONException) {
                        // Logs and moves on to the next entry; the map keeps any value already
                        // stored for this key.
                        UiHelper.logDebug("Error: $e; $eta");
                    }
                }
            }
        }
        etaProcess.run(apiResult); 
        
        UiHelper.logDebug("xbi2>>>>> etaHashMap: $etaHashMap")

        return etaHashMap
    }
}
