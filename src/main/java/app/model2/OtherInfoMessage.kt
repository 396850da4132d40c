/*
 * Wraps one JSONObject as a message's data; the reference cannot be reassigned.
 */
package app.model2

import org.json.JSONObject

class OtherInfoMessage (val data : JSONObject)
