/*
 * Runnable that sends a keywordsearch request to Main.productionUrlB with the language code, a
 * type string and the keyword. It stores the returned request on panel.searchRequest so the panel
 * keeps a handle to it. Type 0 sends an empty type string, logs the parameters, and gives
 * ResponseHandler mode 0. Any other type sends "carpark", skips the log, and uses mode 1. The same
 * fileName goes to either handler.
 */
package app.ui4

import android.text.Editable
import app.util2.UiHelper
import com.galbefen.Main
import app.net.ApiCaller
import org.json.JSONObject

class KeywordSearchTask(
    val keyword:Editable?,
    val panel:KeywordSearchPanel,
    val fileName:String,
    val type:Int
):Runnable{
    override fun run() {
        when(type){
            0->{
                val obj=JSONObject()
                obj.put("lang",Main.languageCode)
                obj.put("type","")
                obj.put("keyword",keyword)
                UiHelper.log("KEYWORD SEARCH PARAM = $obj")
                panel.searchRequest=ApiCaller.call(
                    panel.activity,
                    Main.productionUrlB,
                    "keywordsearch",
                    obj,
                    ResponseHandler(panel,fileName,0)
                )

            }
            else->{
                val obj=JSONObject()
                obj.put("lang",Main.languageCode)
                obj.put("type","carpark")
                obj.put("keyword",keyword)
                panel.searchRequest=ApiCaller.call(
                    panel.activity,
                    Main.productionUrlB,
                    "keywordsearch",
                    obj,
                    ResponseHandler(panel,fileName,1)
                )
            }
        }
    }
}
