/*
 * Sends one transfer between a sender and a receiver card, and turns the repository's response
 * into UI events. init builds a request from the card pair, the amount, the screen size and the
 * user agent. makeTransaction collects the repository flow in viewModelScope, and each response
 * either navigates straight to the status screen or starts 3DS with a url. transactionId is shared
 * between that collector, init and on3dsFinished. showProgress is set true when the request starts
 * and false by onWebViewLoaded.
 */
package com.ralroto.ralroto.maketransaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.choosecards.adapter.items.CardPairItem
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.extensions.getTimeOffset
import com.ralroto.ralroto.maketransaction.data.BrowserInfo
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRequest
import com.ralroto.ralroto.maketransaction.data.ThreeDSUrl
import com.ralroto.ralroto.maketransaction.data.mapToTransactionRecipient
import com.ralroto.ralroto.maketransaction.data.mapToTransactionSender
import com.ralroto.ralroto.transactions.TransactionsRepository
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MakeTransactionViewModel(
    private val transactionsRepository: TransactionsRepository
) : ViewModel() {

    private companion object {
        private const val COLOR_DEPTH = 8
        private const val ACCEPT_HEADER = "application/json"
        private const val DEVICE_CHANNEL = "01"
    }

    /**
     * Null until a response arrives. Together with transactionJob, it stops init from starting a
     * second transaction.
     */
    private var transactionId: String? = null
    /**
     * Handle of the request coroutine. init checks it, so a call made while a request is in flight
     * is ignored.
     */
    private var transactionJob: Job? = null

    private val _showProgress = MutableLiveData<Boolean>()
    val showProgress: LiveData<Boolean> = _showProgress

    private val _navigateToStatus = MutableLiveData<Event<String>>()
    val navigateToStatus = _navigateToStatus
    private val _start3DS = MutableLiveData<Event<ThreeDSUrl>>()
    val start3DS: LiveData<Event<ThreeDSUrl>> = _start3DS

    private val _error = MutableLiveData<Event<DmException>>()
    val error: LiveData<Event<DmException>> = _error

    /**
     * Runs after the 3DS finish redirect. It does nothing if no response has stored transactionId
     * yet.
     */
    fun on3dsFinished() {
        transactionId?.let {
            _navigateToStatus.postValue(Event(it))
        }
    }

    fun onWebViewLoaded() {
        _showProgress.postValue(false)
    }

    fun init(screenWidth: Int, screenHeight: Int, userAgent: String, makeTransactionArg: MakeTransactionArg) {
        // While the request is in flight or once its response has set transactionId, repeated
        // init calls (for example after the view is recreated) do not send another transaction.
        if (transactionId == null && transactionJob?.isActive != true) {
            makeTransaction(
                CardPairItem(
                    makeTransactionArg.sender,
                    makeTransactionArg.receiver
                ), makeTransactionArg.amount, screenWidth, screenHeight, userAgent
            )
        }
    }

    private fun makeTransaction(cards: CardPairItem, amount: Int, screenWidth: Int, screenHeight: Int, userAgent: String) {
        // This is set with value rather than postValue, so it must run on the main thread; the
        // coroutine's later updates use postValue.
        _showProgress.value = true
        transactionJob = viewModelScope.launch {
            val request = cards.toTransactionRequest(amount, screenWidth, screenHeight, userAgent)
            // Errors in the flow are reported as a DmException event and leave transactionId null.
            // The job then ends, so a later init call starts the request again.
            transactionsRepository.makeTransaction(request)
                .catch { e ->
                    e.printStackTrace()
                    _error.postValue(Event(e.toDmException()))
                }
                .collect { response ->
                    transactionId = response.transactionId
                    // No 3DS url means the transaction needs no confirmation
                    if (response.url == null || response.url.isEmpty()) {
                        _navigateToStatus.postValue(Event(response.transactionId))
                    } else {
                        // transactionId was stored just above, which is what lets on3dsFinished
                        // navigate with it once the 3DS page redirects.
                        _start3DS.postValue(Event(ThreeDSUrl(response.url)))
                    }
                }
        }
    }

    /**
     * Builds the request body. A null sender or receiver card stays null in the request, and the
     * Int amount becomes a Double, so 150 becomes 150.0.
     */
    private fun CardPairItem.toTransactionRequest(amount: Int, screenWidth: Int, screenHeight: Int, userAgent: String): MakeTransactionRequest {
        val sender = sender?.mapToTransactionSender()
        val recipient = receiver?.mapToTransactionRecipient()

        // Java support, colour depth, accept header and device channel are fixed constants.
        // language falls back to an empty string when UserInfo.language is null, and tz is the
        // time offset as text.
        return MakeTransactionRequest(
            senderItem = sender,
            recipientItem = recipient,
            browserInfo = BrowserInfo(
                javaEnabled = true,
                colorDepth = COLOR_DEPTH,
                acceptHeader = ACCEPT_HEADER,
                language = UserInfo.language ?: "",
                screenHeight = screenHeight,
                screenWidth = screenWidth,
                tz = getTimeOffset().toString(),
                ip = getIpv4HostAddress(),
                userAgent = userAgent,
                deviceChannel = DEVICE_CHANNEL

            ),
            amount = amount.toDouble()
        )
    }

    // First non-loopback IPv4 address found on any network interface, or empty
    private fun getIpv4HostAddress(): String {
        // map is used only to iterate. The non-local return inside let leaves the method at the
        // first match, so later interfaces are never examined.
        NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface: NetworkInterface ->
            networkInterface.inetAddresses?.toList()?.find {
                !it.isLoopbackAddress && it is Inet4Address
            }?.let { return it.hostAddress }
        }
        // Reached when no interface has such an address, or when getNetworkInterfaces returns
        // null.
        return ""
    }
}
