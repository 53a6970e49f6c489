package com.meltanix.pbase

import java.net.URI

object Config {
    /**
     * The one setting behind every host the app calls: the system property bedding.server, e.g.
     * http://127.0.0.1:8089, points them all at that server (the path stays; wss/ws becomes ws,
     * https/http becomes the server's scheme). Unset, the code's own hosts are used.
     */
    private val server: URI? = System.getProperty("bedding.server")?.let { URI(it) }

    fun url(url: String): String {
        val s = server ?: return url
        val u = URI(url)
        val scheme = if (u.scheme == "ws" || u.scheme == "wss") "ws" else s.scheme
        return "$scheme://${s.rawAuthority}${u.rawPath ?: ""}" +
            (u.rawQuery?.let { "?$it" } ?: "") + (u.rawFragment?.let { "#$it" } ?: "")
    }

    /** A host name or address for a plain socket: the server's host when the setting is given. */
    fun host(host: String): String = server?.host ?: host

    /** A device server's port: the system property bedding.port.NAME when it is given, else the code's own. */
    fun port(name: String, port: Int): Int = System.getProperty("bedding.port.$name")?.toIntOrNull() ?: port

    /** An MQTT broker's address, its host and port kept: over plain TCP when the setting is given (ssl becomes tcp, as https becomes http). */
    fun mqtt(url: String): String = if (server == null) url else url.replaceFirst("ssl://", "tcp://")

    const val MALE = "MALE"
    const val FEMALE = "FEMALE"
    const val PROLIC = "https://api.service.example/agreement/privacy.html"
    const val Aggreement = "https://api.service.example/agreement/protocol.html"

    const val MAIN_API = "https://api.service.example/"
    const val MAIN_SOCKET_URL = "wss://api.service.example/ws"
    const val MAIN_DIVICE_SOCKET = "203.0.113.10"
    /**
     * Port paired with the address on the line above; the names are swapped, so the field called
     * HOST holds the port.
     */
    const val MAIN_DIVICE_HOST = "9511"

    const val HTTP_RESULT_CODE_SUCCESS = 200
    /**
     * Response code treated as an expired token, distinct from the 200 success code.
     */
    const val HTTP_RESULT_CODE_TOKEN_EXPIRED = 401
}
