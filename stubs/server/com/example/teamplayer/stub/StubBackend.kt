package com.example.teamplayer.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Stand-in for the provider's backend, which can't be had: an HTTP server on 127.0.0.1 (a port
 * chosen at start) with only the endpoints that the app's calls use. Each part of the backend
 * registers its routes from its own file; the app reaches the server only through its settings.
 */
class StubBackend : AutoCloseable {

    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: ByteArray
    ) {
        val text: String get() = String(body, Charsets.UTF_8)
        fun header(name: String): String? = headers[name.lowercase()]
    }

    class Response(
        val status: Int,
        val contentType: String,
        val body: ByteArray,
        val headers: Map<String, String> = emptyMap()
    ) {
        companion object {
            fun text(text: String, contentType: String = "text/plain; charset=utf-8", status: Int = 200) =
                Response(status, contentType, text.toByteArray(Charsets.UTF_8))
            fun json(json: String, status: Int = 200) = text(json, "application/json; charset=utf-8", status)
            fun notFound() = text("not found", status = 404)
        }
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = mutableListOf<Pair<String, (Request) -> Response?>>()

    /** http://127.0.0.1:port, without a trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Requests that reached the server, in order: method and path with the query. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        server.start()
    }

    /** Routes requests whose path starts with prefix to handler; the longest prefix wins. */
    fun route(prefix: String, handler: (Request) -> Response?) {
        synchronized(routes) { routes += prefix to handler }
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val uri = exchange.requestURI
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "")
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val request = Request(exchange.requestMethod, uri.path, query, headers, exchange.requestBody.readBytes())
            requests += "${request.method} ${uri}"
            val candidates = synchronized(routes) { routes.filter { request.path.startsWith(it.first) } }
                .sortedByDescending { it.first.length }
            val response = try {
                candidates.firstNotNullOfOrNull { it.second(request) } ?: Response.notFound()
            } catch (e: Exception) {
                Response.text("error: $e", status = 500)
            }
            response.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
            exchange.responseHeaders.add("Content-Type", response.contentType)
            val length = if (request.method == "HEAD") -1L else if (response.body.isEmpty()) -1L else response.body.size.toLong()
            exchange.sendResponseHeaders(response.status, length)
            if (request.method != "HEAD") exchange.responseBody.write(response.body)
        }
    }

    override fun close() = server.stop(0)

    companion object {
        /** The whole backend: every part's routes on one server. */
        fun start(): StubBackend = StubBackend().apply {
            installCatalog()
            installApi()
            installMedia()
        }
    }
}
