// Stand-in for the store server: serves a catalogue folder (store.json, store_en.json, APK and icon
// files) over HTTP on a loopback port. "{base}" in a catalogue stands for the server's own address.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

class StoreServer(private val folder: File, val port: Int = ServerSocket(0).use { it.localPort }) {
    private val server = HttpServer.create()
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val served: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix("/"))
            if (!file.isFile) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                served.add(file.name)
                var body = file.readBytes()
                if (file.extension == "json") body = String(body).replace("{base}", baseUrl).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
    }

    fun start() = apply {
        server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.start()
    }

    fun stop() = server.stop(0)
}
