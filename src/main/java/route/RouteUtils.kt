/*
 * Builds the JSON request body for a route and sends request bodies to the API server on a new
 * thread. buildRouteJson copies four numeric fields of RouteData into string fields and leaves the
 * destination and MTR fields empty. startRequestThread picks the server address from the build
 * flavor and hands it, the params and the callback to a BackgroundTask. Calls need no set order.
 */
package route

import app.quicksearch.RouteData
import app.ui2.BackgroundTask

import com.galbefen.Main
import com.galbefen.MainActivity

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

class RouteUtils {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun buildRouteJson(routeData: RouteData, callFrom : String) : JSONObject {
            @Suppress("LocalVariableName")
            val COMPANY_CODE = routeData.companyCode;
            // The minutes fields are turned into strings by the template, in the order ROUTE_ID,
            // ROUTE_SEQ, FR_STOP_ID and FR_STOP_SEQ.
            @Suppress("LocalVariableName")
            val ROUTE_ID = "${routeData.minutesA}";
            @Suppress("LocalVariableName")
            val ROUTE_SEQ = "${routeData.minutesB}";
            @Suppress("LocalVariableName")
            val FR_STOP_ID = "${routeData.minutesC}";
            @Suppress("LocalVariableName")
            val FR_STOP_SEQ = "${routeData.minutesD}";

            // CTB, NWFB, KMB and LWB match anywhere in the code, so "KMB+CTB" takes this branch,
            // while NLB and TRAM must match exactly. Both branches put the same keys and values,
            // so this test does not change the object that is returned.
            if(COMPANY_CODE.indexOf("CTB") >= 0 ||
                COMPANY_CODE.indexOf("NWFB") >= 0 ||
                COMPANY_CODE.indexOf("KMB") >= 0 ||
                COMPANY_CODE.indexOf("LWB") >= 0 ||
                COMPANY_CODE == "NLB" ||
                COMPANY_CODE == "TRAM"
            ) {
                val jsonRouteObjects = JSONObject();

                val routeJSONObject = JSONObject();

                val ROUTE_ID = ROUTE_ID;
                val ROUTE_SEQ = ROUTE_SEQ;
                val FR_STOP_SEQ = FR_STOP_SEQ;
                // Only the origin of the route is filled in; every TO_ field and both MTR stop ids
                // are sent as empty strings.
                val TO_STOP_SEQ = "";
                val COMPANY_CODE = COMPANY_CODE;

                val FR_STOP_ID = FR_STOP_ID;
                val TO_STOP_ID = "";
                val FR_MTR_STOP_ID = "";

                val TO_MTR_STOP_ID = "";

                routeJSONObject.put("ROUTE_ID", ROUTE_ID);
                routeJSONObject.put("ROUTE_SEQ", ROUTE_SEQ);
                routeJSONObject.put("FR_STOP_SEQ", FR_STOP_SEQ);
                routeJSONObject.put("TO_STOP_SEQ", TO_STOP_SEQ);
                routeJSONObject.put("COMPANY_CODE", COMPANY_CODE);

                routeJSONObject.put("FR_STOP_ID", FR_STOP_ID);
                routeJSONObject.put("TO_STOP_ID", TO_STOP_ID);
                routeJSONObject.put("FR_MTR_STOP_ID", FR_MTR_STOP_ID);
                routeJSONObject.put("TO_MTR_STOP_ID", TO_MTR_STOP_ID);
                // MTR_STOP is always an empty nested object here.
                routeJSONObject.put("MTR_STOP", jsonRouteObjects);
                routeJSONObject.put("CALL_FROM", callFrom);
                return routeJSONObject;

            } else {
                val jsonRouteObjects = JSONObject();
                val routeJSONObject = JSONObject();

                val ROUTE_ID = ROUTE_ID;
                val ROUTE_SEQ = ROUTE_SEQ;
                val FR_STOP_SEQ = FR_STOP_SEQ;
                val TO_STOP_SEQ = "";
                val COMPANY_CODE = COMPANY_CODE;

                val FR_STOP_ID = FR_STOP_ID;
                val TO_STOP_ID = "";
                val FR_MTR_STOP_ID = "";

                val TO_MTR_STOP_ID = "";

                routeJSONObject.put("ROUTE_ID", ROUTE_ID);
                routeJSONObject.put("ROUTE_SEQ", ROUTE_SEQ);
                routeJSONObject.put("FR_STOP_SEQ", FR_STOP_SEQ);
                routeJSONObject.put("TO_STOP_SEQ", TO_STOP_SEQ);
                routeJSONObject.put("COMPANY_CODE", COMPANY_CODE);

                routeJSONObject.put("FR_STOP_ID", FR_STOP_ID);
                routeJSONObject.put("TO_STOP_ID", TO_STOP_ID);
                routeJSONObject.put("FR_MTR_STOP_ID", FR_MTR_STOP_ID);
                routeJSONObject.put("TO_MTR_STOP_ID", TO_MTR_STOP_ID);
                routeJSONObject.put("MTR_STOP", jsonRouteObjects);
                routeJSONObject.put("CALL_FROM", callFrom);
                return routeJSONObject;
            }
        }

        @JvmStatic
        fun startRequestThread(context : MainActivity, params : JSONObject, callback: ((String?) -> kotlin.Unit)?) {
            val connectionTimeout = Main.shortTimeoutMs;
            // The address is passed inside a mutable holder rather than as a plain String, and
            // BackgroundTask receives the holder itself.
            val apiServer = Ref.ObjectRef<String>()

            // dev builds talk to the testing server
            if(Main.buildFlavor == "dev") {
                // Every other flavor uses the server address configured in Main.
                apiServer.element = "https://testing.api.example/"
            } else {
                apiServer.element = Main.apiServerUrl;
            }
            val backgroundTask =
                context.let {
                    BackgroundTask(
                        it,
                        apiServer,
                        params,
                        connectionTimeout,
                        callback
                    )
                };
            // Each call starts its own thread and returns at once. Nothing here keeps or joins the
            // thread, and when the callback runs is up to BackgroundTask.
            val apiServerThread =
                Thread(backgroundTask);
            apiServerThread.start();
        }
    }
}
