/*
 * Both request kinds share one OkHttp client and one asynchronous post path, which returns
 * immediately. onSuccess runs only for a 2xx reply whose body parses as a JSON object; network
 * failures, error codes and unparsable bodies all end in onError.
 */
package com.fentemex.wdzh.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException

/** Posts to the backend; the reply's JSON, or why there is none, comes back on the main thread. */
class OkHttpUtils private constructor() {
    companion object {
        /**
         * lazy creates the single instance on first use, under its default synchronized mode.
         */
        val instance by lazy { OkHttpUtils() }
    }

    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun postJson(url: String, json: String, callBack: HttpCallBack) =
        post(url, json.toRequestBody("application/json; charset=utf-8".toMediaType()), callBack)

    /**
     * With no stored token, the token field is sent as an empty string rather than left out.
     */
    fun uploadAvatar(url: String, file: File, callBack: HttpCallBack) = post(
        url, MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", SaveUtil.token ?: "")
            .addFormDataPart("avatar", file.name, file.asRequestBody("image/*".toMediaType()))
            .build(), callBack
    )

    private fun post(url: String, body: RequestBody, callBack: HttpCallBack) {
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Passes the exception message, which can be null.
                main.post { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Closes the response after reading the body once; a response with no body gives
                // null text.
                val text = response.use { it.body?.string() }
                // An empty or non-JSON 2xx body becomes null here, so the caller gets onError with
                // the code followed by the text, for example 200 and then the HTML.
                val data = if (response.isSuccessful) runCatching { JSONObject(text!!) }.getOrNull() else null
                main.post { if (data != null) callBack.onSuccess(data) else callBack.onError("${response.code} $text") }
            }
        })
    }
}
