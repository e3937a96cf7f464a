// Stand-in for the card issuer's 3-D Secure page that a transfer's url opens in the app's WebView:
// the user confirms or declines, the transfer gets its final status, and the page moves on by a GET
// redirect to .../postback/3ds/finish, the address the app waits for.
package com.ralroto.ralroto.stubs.server

object ThreeDSecurePage {
    const val FINISH_PATH = "/postback/3ds/finish"

    fun page(transfer: Transfer, secureCode: String): String = html(
        "Confirm the payment",
        "<p>Card ${transfer.sender.number} pays ${transfer.amount + transfer.commission} ₽ " +
            "to card ${transfer.recipient.number}.</p>" +
            "<p><a id=\"confirm\" href=\"/3ds/$secureCode/confirm\">Confirm</a></p>" +
            "<p><a id=\"decline\" href=\"/3ds/$secureCode/decline\">Decline</a></p>"
    )

    fun finishLocation(origin: String, transfer: Transfer) = "$origin$FINISH_PATH?transaction_id=${transfer.id}&status=${transfer.status}"

    fun finished(): String = html("Payment done", "<p>You may go back to the app.</p>")

    private fun html(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1>$body</body></html>"
}
