package com.galbefen.widget

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import app.net.HttpRequest
import app.net.callback.CarParkDetailCallback
import app.ui2.ActionClickListener
import com.galbefen.Main
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The car park picker of the car park widget's configuration. It lists the server's car parks,
 * filters them with a search field, and returns the picked one's carParkId, carParkName, lat and
 * lon with result code RESULT_FIRST_USER (CarParkItemClickListener); the cancel button returns
 * RESULT_CANCELED.
 */
class WidgetCarParkList : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val searchView = SearchView(this)
        val listView = ListView(this)
        val cancel = Button(this)
        cancel.text = getString(android.R.string.cancel)
        cancel.setOnClickListener(ActionClickListener(1, this))
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(cancel)
        root.addView(searchView)
        root.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        val path = (Main.hkeServerUrl + "EMAPI/index.php?apiName=getFullCarparkList&version=" + Main.versionName
                + "&version2=" + Main.currentVersionCode + "&p=" + Main.platformName + "&lang=" + Main.languageCode
                + "&appid=" + Main.appId + "&syscode6=" + Main.stringFromJNI(this, Main.appId))
        val param = JSONObject()
        param.put("lang", Main.languageCode)
        param.put("CALL_FROM", "widget")
        val jsonData = JSONObject()
        jsonData.put("version", Main.versionName.toString())
        jsonData.put("p", Main.platformName.toString())
        jsonData.put("api", "getFullCarparkList")
        jsonData.put("param", param)
        jsonData.put("build", Main.currentVersionCode)
        jsonData.put("APP_ID", Main.appId)

        val callback = CarParkDetailCallback(Ref.ObjectRef(), this, listView, searchView, this)
        // The reply arrives on a worker thread; the list is built on the main thread.
        HttpRequest(path).postJson(jsonData.toString()) { result -> runOnUiThread { callback(result) } }
    }
}
