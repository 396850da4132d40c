/*
 * Handles the base URL domain response. When the body is non-empty valid JSON, its "domain" value
 * plus a trailing slash is saved to the shared ref and to preferences if longer than ten
 * characters. Every path, including a JSON error, then continues through requestBaseUrl with
 * whatever the ref holds.
 */
package app.util2

import app.transport.CallbackLambda
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback for the base URL domain response.
 * Stores a valid domain, then passes it to MainActivity.continueWithBaseUrl(activity, result, callback).
 */
class BaseUrlDomainCallback(
    private val resultRef: Ref.ObjectRef<String>,
    private val activity: MainActivity,
    private val mainActivity: MainActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        try {
            if (it.isNotEmpty() && Utils.isValidJson(it)) {
                val json_obj = JSONObject(it)
                val domainStr = json_obj.getString("domain") + "/"
                // Example: "abc.com" becomes "abc.com/", which is eight characters, so it is
                // dropped and the ref keeps its earlier value.
                if (domainStr.length > 10) {
                    Utils.logDebug("[getAppBaseUrlDomain] it: ${domainStr}")
                    resultRef.element = domainStr
                    Utils.setSharedPreferencesString(activity,"BaseUrlDomain", domainStr)
                }
            }
            mainActivity.requestBaseUrl(activity, resultRef.element,
                CallbackLambda(resultRef.element, mainActivity, activity)
            )
        } catch (e: JSONException) {
            // A missing "domain" key lands here, because getString throws, so the flow still
            // continues with the unchanged ref.
            Helpers.logJsonException("Exception = ", e)
            mainActivity.requestBaseUrl(activity, resultRef.element,
                CallbackLambda(resultRef.element, mainActivity, activity)
            )
        }
    }
}
