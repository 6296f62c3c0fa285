// Stand-in for the POS server, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves the terms text it is given and records, per POS session (the X-Pos-Session header), the
// terms acceptance, the betting settings and the push registration. Those three calls are
// answered 401 when no session is sent.
package pos.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class PosServer(port: Int, private val tacText: String) {

    val acceptances = ConcurrentHashMap<String, String>()
    val settings = ConcurrentHashMap<String, String>()
    val pushRegistrations = ConcurrentHashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL to give EnvironmentManager.posBaseUrl. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/tac") { answer(it, 200, tacText) }
        server.createContext("/tac/accept") { record(it, acceptances) }
        server.createContext("/settings") { record(it, settings) }
        server.createContext("/push") { record(it, pushRegistrations) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun record(exchange: HttpExchange, store: MutableMap<String, String>) {
        val session = exchange.requestHeaders.getFirst("X-Pos-Session")
        val body = exchange.requestBody.bufferedReader().use { it.readText() }
        if (session == null) {
            answer(exchange, 401, "no session")
        } else {
            store[session] = body
            answer(exchange, 200, "")
        }
    }

    private fun answer(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
