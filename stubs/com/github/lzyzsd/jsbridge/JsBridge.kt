// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): only the members this app calls,
// written from the callers. Speaks the yy:// protocol: the page queues messages and navigates to
// yy://__QUEUE_MESSAGE__/, native asks for the queue with _fetchQueue(), the page answers with
// yy://return/_fetchQueue/<url-encoded JSON array>, and answers go back by _handleMessageFromNative.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONArray
import org.json.JSONObject

fun interface CallBackFunction {
    fun onCallBack(data: String?)
}

fun interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}

class BridgeWebView(context: Context) : WebView(context) {
    private val handlers = mutableMapOf<String, BridgeHandler>()

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    /** Hands each message of a fetched queue to its handler; unknown handler names are skipped. */
    internal fun dispatch(encodedQueue: String) = onMain {
        val messages = JSONArray(Uri.decode(encodedQueue))
        for (i in 0 until messages.length()) {
            val message = messages.getJSONObject(i)
            val callbackId = message.optString("callbackId")
            val data = message.opt("data")?.takeIf { it != JSONObject.NULL }?.toString()
            handlers[message.optString("handlerName")]?.handler(data) { answer ->
                if (callbackId.isNotEmpty()) respond(callbackId, answer)
            }
        }
    }

    private fun respond(callbackId: String, answer: String?) = onMain {
        val json = JSONObject().put("responseId", callbackId).put("responseData", answer).toString()
        val quoted = json.replace("\\", "\\\\").replace("'", "\\'")
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('$quoted');")
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else post(block)
    }
}

class BridgeWebViewClient(private val webView: BridgeWebView?) : WebViewClient() {

    /** True for every yy:// URL: a fetched queue is dispatched, any other signal fetches the queue. */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url?.startsWith(SCHEME) != true) return false
        when {
            url.startsWith(FETCHED_QUEUE) -> webView?.dispatch(url.removePrefix(FETCHED_QUEUE))
            !url.startsWith(RETURN) -> webView?.loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();")
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        view?.loadUrl("javascript:$PAGE_SCRIPT")
    }

    private companion object {
        const val SCHEME = "yy://"
        const val RETURN = "yy://return/"
        const val FETCHED_QUEUE = "yy://return/_fetchQueue/"

        // Page side. Joined into one line (a javascript: URL drops line breaks), so every statement
        // ends with a semicolon and there are no comments inside.
        val PAGE_SCRIPT = """
            (function(){
            if(window.WebViewJavascriptBridge){return;}
            var queue=[],callbacks={},seq=0,frame=document.createElement('iframe');
            frame.style.display='none';
            document.documentElement.appendChild(frame);
            window.WebViewJavascriptBridge={
            callHandler:function(handlerName,data,callback){
            var message={handlerName:handlerName,data:data};
            if(callback){message.callbackId='cb_'+(++seq)+'_'+Date.now();callbacks[message.callbackId]=callback;}
            queue.push(message);
            frame.src='yy://__QUEUE_MESSAGE__/';
            },
            _fetchQueue:function(){
            var sent=JSON.stringify(queue);
            queue=[];
            frame.src='yy://return/_fetchQueue/'+encodeURIComponent(sent);
            },
            _handleMessageFromNative:function(json){
            var answer=JSON.parse(json),callback=callbacks[answer.responseId];
            if(callback){delete callbacks[answer.responseId];callback(answer.responseData);}
            }
            };
            })();
        """.trimIndent().replace("\n", "")
    }
}
