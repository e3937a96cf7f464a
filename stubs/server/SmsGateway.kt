// Stand-in for the SMS gateway the app's backend sends login codes through: nothing leaves the
// machine; each message is printed in the server's log and kept, so a test harness can read the code.
package com.ralroto.ralroto.stubs.server

class SmsGateway {
    private val lastCodes = mutableMapOf<String, String>()

    @Synchronized
    fun sendCode(phone: String, code: String) {
        lastCodes[phone] = code
        println("[stub-server] SMS to +$phone: your login code is $code")
    }

    /** The last code sent to this phone (digits with the country code, no "+"), or null. */
    @Synchronized
    fun lastCode(phone: String): String? = lastCodes[phone]
}
