/*
 * Shows the favorite transactions in a swipe-to-refresh list and switches between a progress bar,
 * the list, an empty view and an error view as each ResultWrapper state arrives from the view
 * model. Row clicks and pull-to-refresh go to the view model. It answers with new states, and with
 * navigation events that open TransactionDetailFlowFragment as a child dialog. The empty and error
 * views come from ViewStubs: when the stub reference is present it is bound with texts and an
 * image, otherwise the view with the inflated id is made visible.
 */
package com.ralroto.ralroto.transactions.favorite

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.component.decoration.SpaceItemDecoration
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.main.adapter.delegates.FavoriteTransactionItemDelegate
import com.ralroto.ralroto.transactions.detail.TransactionDetailFlowFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_favorite_transactions.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoriteTransactionsFragment : Fragment(R.layout.fragment_favorite_transactions) {

    companion object {
        /**
         * Vertical gap between rows, converted from 8 once for the whole class.
         */
        private val SPACE_SIZE = 8.toPx
    }

    private val viewModel: FavoriteTransactionsViewModel by viewModel()
    private val stringsProvider: StringsProvider by inject()

    /**
     * Lazy, so the adapter and its delegate are built on first use in setupRecyclerView; a row
     * click reaches onTransactionClick, and its outcome returns through navigateTo.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            FavoriteTransactionItemDelegate(viewModel::onTransactionClick)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // The recycler view is set up before observing, so a state delivered as soon as
        // observation starts finds the adapter already attached.
        setupObserver()

        vToolbar.setOnLeftIconClickListener {
            findNavController().popBackStack()
        }
    }

    private fun setupRecyclerView() {
        vSwipeToRefresh.setColorSchemeColors(requireContext().color(R.color.colorAccent))
        // The refresh spinner started here is stopped in handleState on SUCCESS or FAILURE, not on
        // LOADING.
        vSwipeToRefresh.setOnRefreshListener {
            viewModel.onSwipeToRefresh()
        }
        with(vRecyclerView) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@FavoriteTransactionsFragment.adapter
            addItemDecoration(SpaceItemDecoration(SPACE_SIZE))
        }
    }

    private fun setupObserver() {
        observe(viewModel.state, ::handleState)
        observe(viewModel.navigateTo, ::handlePath)
    }

    /**
     * A null wrapper falls into the null branch and leaves the screen unchanged.
     */
    private fun handleState(result: ResultWrapper<List<Any>, Throwable>?) {
        when (result?.state) {
            ResultWrapper.State.FAILURE -> {
                vProgressBar.gone()
                vSwipeToRefresh.isRefreshing = false
                allStubHide()
                val errorMessage = result.error?.toDmException()?.getLocalizedMessage(stringsProvider)
                // With rows already shown, say 3, the list stays visible and only an alert
                // appears; with 0 rows the full-screen error view is used, and only if a message
                // could be derived.
                if (adapter.itemCount > 0) {
                    vSwipeToRefresh.visible()
                    showErrorAlert(errorMessage)
                } else {
                    errorMessage?.let { showErrorView(it) }
                }
            }
            ResultWrapper.State.LOADING -> {
                vProgressBar.visible()
                // The list container stays hidden while loading and comes back on a non-empty
                // success or on a failure with items held.
                vSwipeToRefresh.gone()
                allStubHide()
            }
            ResultWrapper.State.SUCCESS -> {
                allStubHide()
                vSwipeToRefresh.isRefreshing = false
                vProgressBar.gone()
                // orEmpty makes a null list clear the adapter instead of keeping old rows.
                adapter.swapData(result.data.orEmpty())
                // An empty success hides the list container as well, so only the empty view
                // remains.
                if (result.data.isNullOrEmpty()) {
                    showEmptyView()
                    vSwipeToRefresh.gone()
                } else {
                    vSwipeToRefresh.visible()
                }
            }
            null -> {}
        }
    }

    private fun handlePath(event: Event<String>?) {
        // Only a non-null content opens the detail dialog, passing the string together with true.
        event?.contentIfNotHandled?.let {
            TransactionDetailFlowFragment.newInstance(it, true)
                .show(childFragmentManager, "TransactionDetailFlowFragment")
        }
    }

    private fun showEmptyView() {
        // When the stub reference is null, the already inflated empty view is shown by its id
        // instead.
        vEmptyStub?.let {
            bindEmptyStub(it)
        } ?: stubViewChangeVisibility(true, R.id.vEmptyView)
    }

    private fun showErrorView(errorMessage: String) {
        vErrorStub?.let {
            bindErrorStub(it, errorMessage)
        } ?: stubViewChangeVisibility(true, R.id.vErrorView)
    }

    private fun bindEmptyStub(emptyStub: ViewStub) {
        emptyStub.visible()
        requireView().findViewById<TextView>(R.id.vEmptyTitle)
            ?.text = getString(R.string.favorite_transactions_empty_title)
        requireView().findViewById<TextView>(R.id.vEmptySubtitle)
            ?.text = getString(R.string.favorite_transactions_empty_subtitle)
        requireView().findViewById<AppCompatImageView>(R.id.vEmptyLogo)
            ?.setImageResource(R.drawable.ic_transactions_empty)
    }

    /**
     * Fills the same title, subtitle and logo ids as the empty view, but with a connection title
     * and the error text; the retry button starts the same refresh as pulling the list.
     */
    private fun bindErrorStub(errorStub: ViewStub, errorMessage: String) {
        errorStub.visible()
        requireView().findViewById<TextView>(R.id.vEmptyTitle)
            ?.text = getString(R.string.no_connection)
        requireView().findViewById<TextView>(R.id.vEmptySubtitle)
            ?.text = errorMessage
        requireView().findViewById<AppCompatImageView>(R.id.vEmptyLogo)
            ?.setImageResource(R.drawable.ic_no_connection)
        with(requireView().findViewById<DmButtonWithIcon>(R.id.vButtonRepeat)) {
            setOnClickListener { viewModel.onSwipeToRefresh() }
            visible()
        }
    }

    private fun stubViewChangeVisibility(isShow: Boolean, @IdRes viewRes: Int) {
        // Does nothing when the fragment has no view or the id is not in the hierarchy.
        view?.findViewById<View>(viewRes)?.visibleIf(isShow)
    }

    /**
     * Runs at the start of every non-null state, so at most one of the two views is visible
     * afterwards; ids never inflated are simply not found.
     */
    private fun allStubHide() {
        listOf(R.id.vEmptyView, R.id.vErrorView).forEach {
            view?.findViewById<View>(it)?.gone()
        }
    }
}
