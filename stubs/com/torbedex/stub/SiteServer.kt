// Stand-in for the site's servers on 127.0.0.1 (JDK HttpServer, free port): the config API
// (GET /v1/SBI99/config answers the config JSON given), the login API (POST /v1/SBI99/login answers
// {"token": ...} of its own making for a posted account with id and accessToken, else 401) and the
// storage (any other GET serves that path from the static folder, 404 when absent).
package com.torbedex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class SiteServer(private val config: String, private val staticDir: File) {
    constructor(configFile: File, staticDir: File) : this(configFile.readText(), staticDir)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)

    /** Every request path, in order. */
    val requested: MutableList<String> = CopyOnWriteArrayList()
    /** Every account posted to the login API, in order. */
    val logins: MutableList<JSONObject> = CopyOnWriteArrayList()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requested += path
        when {
            exchange.requestMethod == "GET" && path == "/v1/SBI99/config" ->
                send(exchange, 200, config.toByteArray(), "application/json")
            exchange.requestMethod == "POST" && path == "/v1/SBI99/login" -> login(exchange)
            exchange.requestMethod == "GET" -> File(staticDir, path).takeIf { it.isFile }?.let {
                send(exchange, 200, it.readBytes(), URLConnection.guessContentTypeFromName(it.name) ?: "application/octet-stream")
            } ?: send(exchange, 404, ByteArray(0), "text/plain")
            else -> send(exchange, 405, ByteArray(0), "text/plain")
        }
    }

    private fun login(exchange: HttpExchange) {
        val account = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrDefault(JSONObject())
        logins += account
        val id = account.optString("id")
        if (id.isEmpty() || account.optString("accessToken").isEmpty()) {
            return send(exchange, 401, """{"message":"invalid account"}""".toByteArray(), "application/json")
        }
        val random = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })
        // The app loads the token in its web view, so it is the site's address carrying the session.
        val token = "$url/?token=${account.optString("provider")}-$id-$random"
        send(exchange, 200, JSONObject().put("token", token).toString().toByteArray(), "application/json")
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }
}
