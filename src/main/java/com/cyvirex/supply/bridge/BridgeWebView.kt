package com.cyvirex.supply.bridge

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.smtt.sdk.WebView
import unnamed.JsBridge
import unnamed.JsCallback

/**
 * An X5 web view that talks to its page through the script assets/bridge.js (window.NativeBridge).
 * The page calls the handlers registered here; [callHandler] calls the page's. BaseWebViewClient
 * carries the page's messages here and puts the script into each loaded page.
 */
open class BridgeWebView(context: Context) : WebView(context) {
    private val handlers = HashMap<String, JsBridge.JsBridgeHandler>()
    private val callbacks = HashMap<String, JsCallback>()
    /**
     * Numbers the ids native_1, native_2, ..., unique for this view's lifetime.
     */
    private var callbackCount = 0

    /**
     * Scripts for the page held while it loads, sent once its bridge exists; null while it does.
     */
    private var pending: MutableList<String>? = mutableListOf()

    init {
        // bridge.js and the scripts sent by send() only run with JavaScript on.
        settings.javaScriptEnabled = true
    }

    fun registerHandler(name: String, handler: JsBridge.JsBridgeHandler) {
        handlers[name] = handler
    }

    /**
     * Calls the page's handler [name] with [data]; [callback] gets the page's answer.
     */
    fun callHandler(name: String, data: String?, callback: JsCallback?) {
        val message = JsonObject()
        message.addProperty("handlerName", name)
        message.addProperty("data", data)
        if (callback != null) {
            val callbackId = "native_" + (++callbackCount)
            // Removed when the page answers with this id; a call the page never answers keeps its
            // entry.
            callbacks[callbackId] = callback
            message.addProperty("callbackId", callbackId)
        }
        send(message)
    }

    /**
     * A new page starts: what is sent to it waits for its bridge script.
     */
    fun holdMessages() {
        // Only a null list is replaced, so scripts already held for a page that is still starting
        // are kept.
        if (pending == null) {
            pending = mutableListOf()
        }
    }

    /**
     * The page has loaded: puts the bridge script into it and sends what waited.
     */
    fun injectBridgeScript() {
        // The bridge script goes first, so NativeBridge exists before the held scripts call it.
        evaluateJavascript(bridgeScript(context), null)
        val held = pending
        // Cleared before sending, so anything sent from here on runs at once.
        pending = null
        held?.forEach { evaluateJavascript(it, null) }
    }

    /**
     * Handles an address [MESSAGE_URL] + the encoded JSON list of the page's messages: calls to a
     * handler ({handlerName, data, callbackId}) and answers to [callHandler] ({responseId, responseData}).
     */
    fun handleMessages(url: String) {
        val text = Uri.decode(url.substring(MESSAGE_URL.length))
        for (element in gson.fromJson(text, JsonArray::class.java)) {
            val message = element.asJsonObject
            val responseId = message.text("responseId")
            if (responseId != null) {
                // The entry goes with its first answer, so a second answer with the same id is
                // dropped.
                callbacks.remove(responseId)?.onResult(message.text("responseData"))
                continue
            }
            val name = message.text("handlerName")
            val callbackId = message.text("callbackId")
            val callback = if (callbackId == null) null else object : JsCallback {
                override fun onResult(value: String?) {
                    val response = JsonObject()
                    response.addProperty("responseId", callbackId)
                    response.addProperty("responseData", value)
                    send(response)
                }
            }
            // A name with no registered handler drops the message, and the page's callback gets no
            // answer.
            handlers[name]?.handle(name, message.text("data"), callback)
        }
    }

    private fun send(message: JsonObject) {
        // The JsonObject's string form is its JSON, so the script passes an object literal.
        val script = "NativeBridge._handleMessageFromNative($message);"
        // While a page loads, the script is queued; otherwise it runs now.
        pending?.add(script) ?: evaluateJavascript(script, null)
    }

    private fun JsonObject.text(key: String): String? {
        val value = get(key)
        // A missing key and a JSON null both give null; a number or boolean comes back as its
        // text.
        return if (value == null || value.isJsonNull) null else value.asString
    }

    companion object {
        const val MESSAGE_URL = "jsbridge://message/"
        private val gson = Gson()
        private var script: String? = null

        private fun bridgeScript(context: Context): String {
            // Read from the assets once and shared by every BridgeWebView in the process.
            return script ?: context.assets.open("bridge.js").bufferedReader().use { it.readText() }
                .also { script = it }
        }
    }
}
