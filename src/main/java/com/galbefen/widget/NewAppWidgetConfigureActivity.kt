/*
 * Configuration screen shown when a car park widget is placed. It takes the widget id from the
 * launching intent, lets the user pick a car park through WidgetCarParkList, and checks the choice
 * with the server before binding it. onActivityResult stores the picked name, posts a
 * getcarparkdetail2 request and hands the parsed reply to finalProcess. finalProcess stores the id
 * and coordinates under the widget id when the reply lists that car park, then runs the provider's
 * onUpdate, returns RESULT_OK with the id and closes. The quit button returns the same result
 * directly.
 */
package com.galbefen.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.util.ParcelUtils

import com.galbefen.Main
import com.galbefen.databinding.NewAppWidgetConfigureBinding

import app.net.HttpRequest

import org.json.JSONException
import org.json.JSONObject

import app.util2.UiHelper

/**
 * The configuration screen for the [NewAppWidget] AppWidget.
 */
class NewAppWidgetConfigureActivity : AppCompatActivity() {

    /**
     * Widget id being configured. It stays DEFAULT_ID unless the launching intent carries one, and
     * every value saved through ParcelUtils is keyed by it.
     */
    var appWidgetId: Int = DEFAULT_ID

    lateinit var mainLayout: NewAppWidgetConfigureBinding
    /**
     * Language captured when the activity object is constructed; onCreate applies it, then
     * refreshes it from Main.languageCode.
     */
    var lang: String? = Main.languageCode

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 is handled; any other code, including RESULT_CANCELED (0) on a back
        // press, leaves the screen unchanged. With code 1 the intent must be non-null, since
        // data!! throws otherwise.
        if (resultCode == 1) {
            mainLayout.btQuit.visibility = View.VISIBLE

            val carParkId: String? = data!!.getStringExtra("carParkId")
            val lat: String? = data.getStringExtra("lat")
            val lon: String? = data.getStringExtra("lon")

            mainLayout.tvCarparkList.text = data.getStringExtra("carParkName")
            // The name is stored at once, while the id and coordinates wait for the server reply
            // in finalProcess.
            ParcelUtils.saveWidgetText(this, data.getStringExtra("carParkName").toString(), "CarParkName", appWidgetId)

            // This local shadows the intent parameter, so from here on data is the request's param
            // object and every intent extra must be read above this line.
            val data = JSONObject()
            data.put("lang", Main.languageCode)
            data.put("CALL_FORM", "widget")
            data.put("individual_id", carParkId)
            data.put("carparkVacancyType", "P")
            val path: String

            // If this check or the one below fails, nothing is sent and the activity stays open
            // with only the name saved.
            if (UiHelper.isNetworkAvailable()) {

                if (UiHelper.networkActive || (UiHelper.isCellularConnected && Main.noSignalStrength > 1)) {

                    Log.i(
                        "API LINK CONNECTION: ",
                        (Main.signalStrength + Main.noSignalStrength).toString() + " || "
                    )


                    path = (Main.hkeServerUrl
                            + "EMAPI/index.php?apiName=getcarparkdetail2&CALL_FORM=widget&version="
                            + Main.versionName + "&version2=" + Main.currentVersionCode + "" +
                            "&p=" + Main.platformName + "&lang=" + Main.languageCode + "&appid=" + Main.appId + "&syscode6=" + Main.stringFromJNI(
                        this,
                        Main.appId
                    ))

                    UiHelper.logDebug("URL: $path")

                    val jsonData = JSONObject()
                    jsonData.put("version", Main.versionName.toString())
                    jsonData.put("p", Main.platformName.toString())
                    jsonData.put("api", "getcarparkdetail2")
                    jsonData.put("package", "com.example.transportapp")
                    jsonData.put("elderly", "")
                    jsonData.put("APP_ID", Main.appId)
                    jsonData.put("param", data)
                    jsonData.put("build", Main.currentVersionCode)

                    UiHelper.logDebug("API LINK: $jsonData")

                    val httpRequest = HttpRequest(path)
                    val request = jsonData.toString()

                    httpRequest.postJson(request) {

                        // A null response becomes an empty string, which JSONObject rejects with a
                        // JSONException; that is printed and the activity stays open.
                        val rest = it ?: ""
                        try {
                            val r = JSONObject(rest)
                            finalProcess(r, carParkId, lat, lon)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun finalProcess(r: JSONObject, carParkId: String?, lat: String?, lon: String?) {

        try {
            // Result holds JSON as a string, so it is parsed a second time; a missing key throws a
            // JSONException, caught below.
            val data = JSONObject(r.getString("Result"))

            Log.i("RESPONSE: ", data.toString())

            val errorCode = data.getInt("error")

            if (errorCode == 0) {
                // Only error code 0 proceeds. Datas is scanned for the entry whose carparkID
                // equals the picked id, and the first match stores the id, lat and lon; a null or
                // unlisted id stores nothing.
                for (i in 0 until data.getJSONArray("Datas").length()) {

                    val selectedData = data.getJSONArray("Datas").getJSONObject(i)

                    if (selectedData.getString("carparkID") == carParkId) {
                        ParcelUtils.saveWidgetText(this, carParkId.toString(), "carParkId", appWidgetId)
                        ParcelUtils.saveWidgetText(this, lat.toString(), "lat", appWidgetId)
                        ParcelUtils.saveWidgetText(this, lon.toString(), "lon", appWidgetId)
                        break
                    }
                }
                // The work is posted to the main thread whichever thread delivered the reply.
                // onUpdate on a new provider instance schedules this widget's alarm and draws it,
                // and with error 0 this happens even when no entry matched.
                runOnUiThread {
                    NewAppWidget().onUpdate(this, AppWidgetManager.getInstance(this), intArrayOf(appWidgetId))
                    // The host keeps the widget only with RESULT_OK and its id, as the quit listener gives.
                    setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                    finish()
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = LayoutInflater.from(this)

        // Inflate the layout through its view binding
        mainLayout = NewAppWidgetConfigureBinding.inflate(inflater)
        val rootView = mainLayout.root
        setContentView(rootView)
        // From API 35 content can be drawn edge to edge, so the root is padded by the system bar
        // insets to keep it clear of the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(
                mainLayout.root,
                object : OnApplyWindowInsetsListener {
                    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                        val systemBars =
                            insets.getInsets(WindowInsetsCompat.Type.systemBars())

                        // Pad the view by the system bar insets
                        v.setPadding(
                            systemBars.left,
                            systemBars.top,
                            systemBars.right,
                            systemBars.bottom
                        )

                        return insets
                    }
                })
            this.mainLayout.root.setBackgroundColor(
                UiHelper.getColorResource(
                    this,
                    16
                )
            )
        }
        UiHelper.applyLocale(this, lang)
        lang = Main.languageCode
        Log.i("Main.lang >>>> ", lang.toString())
        // Tapping the car park field opens the picker, whose reply arrives in onActivityResult.
        this.mainLayout.tvCarparkList.setOnClickListener {
            startActivityForResult(
                Intent(this, WidgetCarParkList::class.java),
                WIDGET_UPDATE_REQUEST_CODE
            )
        }

        this.mainLayout.btQuit.setOnClickListener(quitClickListener)

        // Find the widget id from the intent.
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // A missing extra gives INVALID_APPWIDGET_ID, which equals DEFAULT_ID and triggers the
            // finish below.
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // If this activity was started with an intent without an app widget ID, finish.
        if (appWidgetId == DEFAULT_ID) {
            // With no id there is nothing to configure, and no setResult has run, so the host gets
            // the default canceled result.
            finish()
        }
    }

    /**
     * btQuit is made visible only after a car park is picked, so quitting keeps a widget that
     * already has a name saved.
     */
    val quitClickListener: View.OnClickListener = View.OnClickListener {
        // Make sure we pass back the original appWidgetId
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()
    }

    companion object {
        /**
         * Alias of INVALID_APPWIDGET_ID that serves as the unset value of appWidgetId.
         */
        const val DEFAULT_ID = AppWidgetManager.INVALID_APPWIDGET_ID

        /** The request code of the car park picker (WidgetCarParkList); its result is not told apart by it. */
        const val WIDGET_UPDATE_REQUEST_CODE = 1

    }
}
