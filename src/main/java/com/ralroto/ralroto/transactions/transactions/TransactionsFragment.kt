/*
 * Shows the transactions for the card id passed in the navigation arguments, as a list that pages,
 * refreshes on swipe and is filled from the view model's state. onViewCreated first initialises
 * the view model, then fills the toolbar, sets up the list and starts observing the state and the
 * navigation events. Each LOADING, SUCCESS or FAILURE state switches the progress bar, the
 * swipe-refresh container and the empty or error views. Those two views are inflated from view
 * stubs the first time and only shown or hidden after that. Scrolling to the last row, swiping and
 * pressing retry all call back into the view model, and a navigation event carrying a string opens
 * TransactionDetailFlowFragment under the child fragment manager.
 */
package com.ralroto.ralroto.transactions.transactions

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_8_DIVIDER
import com.ralroto.ralroto.core.adapter.delegates.ProgressItemDelegate
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.main.adapter.delegates.LatestTransactionItemDelegate
import com.ralroto.ralroto.transactions.detail.TransactionDetailFlowFragment
import com.ralroto.ralroto.transactions.transactions.adapter.TransactionDateItemDelegate
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TransactionsFragment : Fragment(R.layout.fragment_latest_transactions) {

    private val viewModel by viewModel<TransactionsViewModel>()
    private val args by navArgs<TransactionsFragmentArgs>()

    private val resourcesProvider by inject<ResourcesProvider>()
    private val stringsProvider by inject<StringsProvider>()
    /**
     * Read once, when the adapter is first built, so the transaction delegate keeps the theme
     * value from that moment.
     */
    private val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }
    /**
     * The lazy adapter belongs to the fragment, not the view, so the same instance and its rows
     * outlive a recreated view; rows arrive only through swapData in handleState.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            LatestTransactionItemDelegate(isDarkTheme, viewModel::onTransactionClick),
            ProgressItemDelegate(),
            TransactionDateItemDelegate(),
            DividerDelegate(SPACE_8_DIVIDER, R.layout.item_divider_8),
            DividerDelegate(SPACE_16_DIVIDER, R.layout.item_divider_16)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The card id is handed over before the observers are attached in setupObserver.
        viewModel.init(args.cardId)
        // With no title argument, the toolbar keeps the title from its layout.
        args.title?.let {
            requireView().findViewById<DmToolbar>(R.id.vToolbar).setDmTitle(it)
        }
        requireView().findViewById<DmToolbar>(R.id.vToolbar).setDmSubtitle(createSubtitle(args.cardNumber))
        requireView().findViewById<DmToolbar>(R.id.vToolbar).setOnLeftIconClickListener { findNavController().popBackStack() }
        setupRecyclerView()
        setupObserver()
    }

    /**
     * A card number such as "1234" is formatted into R.string.with_card; a null number gives a
     * null subtitle.
     */
    private fun createSubtitle(cardNumber: String?): String? {
        return cardNumber?.let {
            getString(R.string.with_card, it)
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh)
            .setColorSchemeColors(requireContext().color(R.color.colorAccent))
        requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).setOnRefreshListener {
            viewModel.onSwipeToRefresh()
        }
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@TransactionsFragment.adapter
            // Load the next page once the last item becomes visible
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    (recyclerView.layoutManager as? LinearLayoutManager)?.apply {
                        val totalItems = itemCount
                        val lastVisibleItemPosition = findLastVisibleItemPosition()
                        // For example, with 20 items and row 19 visible, loadMore runs, and it
                        // runs again on each later scroll callback while that row stays in view.
                        // With an empty list, findLastVisibleItemPosition returns -1, which equals
                        // 0 - 1, so a scroll callback also calls loadMore.
                        if (lastVisibleItemPosition == totalItems - 1)
                            viewModel.loadMore()
                    }
                }
            })
        }
    }

    private fun setupObserver() {
        viewModel.apply {
            observe(state, ::handleState)
            observe(navigateTo, ::handlePath)
        }
    }

    /**
     * A null result, or one with a null state, leaves the screen unchanged.
     */
    private fun handleState(result: ResultWrapper<List<Any>, Throwable>?) {
        when (result?.state) {
            ResultWrapper.State.LOADING -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).visible()
                // The list is hidden while loading and shown again on SUCCESS, or on FAILURE with
                // rows held.
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).gone()
                allStubHide()
            }
            ResultWrapper.State.SUCCESS -> {
                allStubHide()
                // Clears the spinner started by a swipe, so a refresh that succeeds also ends the
                // gesture.
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).isRefreshing = false
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).visible()
                // Null or empty data shows the empty view, and the rows shown before are cleared.
                adapter.swapData(result.data.orEmpty())
                if (result.data.isNullOrEmpty()) showEmptyView()
            }
            ResultWrapper.State.FAILURE -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).isRefreshing = false
                allStubHide()
                // When there is no error object, the message is null.
                val errorMessage = result.error?.toDmException()?.getLocalizedMessage(stringsProvider)
                // If rows are already shown, they stay and the error appears as an alert. With no
                // rows and a message, the full-screen error view appears. With no rows and no
                // message, the list stays hidden from LOADING and nothing else is shown.
                if (adapter.itemCount > 0){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).visible()
                    showErrorAlert(errorMessage)
                }else if (errorMessage!=null) showErrorView(errorMessage)

            }
            null -> {}
        }
    }

    private fun handlePath(event: Event<String>?) {
        // If contentIfNotHandled gives null, no detail screen is opened.
        event?.contentIfNotHandled?.let {
            TransactionDetailFlowFragment.newInstance(it)
                .show(childFragmentManager, "TransactionDetailFlowFragment")
        }
    }

    /**
     * Once the stub has been replaced by its inflated layout, looking up the stub id returns null,
     * and the call falls through to showing vEmptyView by its own id.
     */
    private fun showEmptyView() = requireView().findViewById<ViewStub>(R.id.vEmptyStub)?.let {
        bindEmptyStub(it)
    } ?: stubViewChangeVisibility(true, R.id.vEmptyView)

    /**
     * The message is bound only when the stub is first inflated; later calls only reveal
     * vErrorView and keep the text set then.
     */
    private fun showErrorView(message:String) = requireView().findViewById<ViewStub>(R.id.vErrorStub)?.let {
        bindErrorStub(stub = it,message = message)
    } ?: stubViewChangeVisibility(true, R.id.vErrorView)

    private fun bindEmptyStub(stub: ViewStub) {
        stub.visible()
        requireView().findViewById<TextView>(R.id.vEmptyTitle)?.text = getString(R.string.transactions_empty_title)
        requireView().findViewById<TextView>(R.id.vEmptySubtitle)?.text = getString(R.string.transactions_empty_subtitle)
        requireView().findViewById<AppCompatImageView>(R.id.vEmptyLogo)?.setImageResource(R.drawable.ic_transactions_empty)
    }

    private fun bindErrorStub(stub: ViewStub,message: String) {
        stub.visible()
        // The error layout is filled through the same title, subtitle and logo ids as the empty
        // layout.
        requireView().findViewById<TextView>(R.id.vEmptyTitle)?.text = getString(R.string.no_connection)
        requireView().findViewById<TextView>(R.id.vEmptySubtitle)?.text = message
        requireView().findViewById<AppCompatImageView>(R.id.vEmptyLogo)?.setImageResource(R.drawable.ic_no_connection)
        requireView().findViewById<DmButtonWithIcon>(R.id.vButtonRepeat).apply {
            // Retry goes through the same refresh path as a swipe.
            setOnClickListener { viewModel.onSwipeToRefresh() }
            visible()
        }
    }

    private fun stubViewChangeVisibility(isShow: Boolean, @IdRes viewRes: Int) {
        // Uses view instead of requireView, so nothing happens when the fragment has no view.
        view?.findViewById<View>(viewRes)?.visibleIf(isShow)
    }

    /**
     * Before a stub is inflated, its view id is not found, so that id is skipped.
     */
    private fun allStubHide() {
        listOf(
            R.id.vEmptyView, R.id.vErrorView
        ).forEach {
            view?.findViewById<View>(it)?.gone()
        }
    }

}
