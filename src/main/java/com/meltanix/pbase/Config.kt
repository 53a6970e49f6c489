package com.meltanix.pbase

object Config {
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
