package v4

import java.net.URLEncoder

/** Encodes a request's (name, value) pairs as "a=1&b=2", leaving out pairs without a value. */
object ParameterEncoder {
    fun encode(parameters: List<*>): String = parameters.map { it as Pair<*, *> }.filter { it.second != null }
        .joinToString("&") { URLEncoder.encode(it.first.toString(), "UTF-8") + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
}
