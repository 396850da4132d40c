package com.bramerel.map.auth.user

import android.content.Context
import com.bramerel.map.auth.UserVerificationInfo
import com.bramerel.map.mapxusmap.R
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/** What the token service needs to know about the app asking for a token. */
data class UserVerificationRequest(
    val appid: String,
    val packageName: String,
    val secret: String,
    val signature: String,
)

/**
 * Asks the token service (R.string.bramerel_auth_url) for an id token: POSTs the request as JSON
 * and reads {"idToken":..., "expireTime":...}.
 */
class UserRepository(context: Context) {
    // The local stub server while it is set, as for the module's other servers (Urls.kt).
    private val url = com.galbefen.Main.stubServerUrl()?.plus("auth/token") ?: context.getString(R.string.bramerel_auth_url)
    private val client = OkHttpClient()
    private val gson = Gson()

    private fun newCall(request: UserVerificationRequest): Call = client.newCall(
        Request.Builder().url(url)
            .post(gson.toJson(request).toRequestBody("application/json".toMediaType()))
            .build()
    )

    private fun parse(response: Response): UserVerificationInfo? = response.use {
        if (!it.isSuccessful) null
        else runCatching { gson.fromJson(it.body?.string(), UserVerificationInfo::class.java) }.getOrNull()
    }

    /** Blocks for the answer; null when the service can't be reached or refuses. */
    fun getVerificationInfo(request: UserVerificationRequest): UserVerificationInfo? =
        runCatching { parse(newCall(request).execute()) }.getOrNull()

    fun getVerificationInfo(
        request: UserVerificationRequest,
        onSuccess: (UserVerificationInfo) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onError(e)

            override fun onResponse(call: Call, response: Response) {
                parse(response)?.let(onSuccess) ?: onError(IOException("no token: HTTP ${response.code}"))
            }
        })
    }
}
