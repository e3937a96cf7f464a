/*
 * Shows the user's cards in a pull-to-refresh list and switches between progress, list, empty and
 * error screens as the view model's state changes. onViewCreated wires everything in order: a
 * child fragment result listener, the list, the state and navigation observers, and the toolbar
 * back action. handleState turns each ResultWrapper into view visibility, while handlePath opens a
 * detail dialog for a clicked card. The empty and error screens start as ViewStubs that are
 * inflated the first time they are shown and later toggled by their inflated view ids.
 */
package com.ralroto.ralroto.cards

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.CardDetailFlowFragment
import com.ralroto.ralroto.cards.detail.CardDetailFragment
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.component.decoration.SpaceItemDecoration
import com.ralroto.ralroto.core.ResourcesProvider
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
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardsFragment : Fragment(R.layout.fragment_cards) {

    private val viewModel: CardsViewModel by viewModel()

    private val resourcesProvider: ResourcesProvider by inject()
    private val stringsProvider: StringsProvider by inject()

    /**
     * Lazy, so the theme is read once, when the adapter is first built.
     */
    private val isDarkTheme: Boolean by lazy { resourcesProvider.isDarkTheme() }

    /**
     * Created on first use in setupRecyclerView and kept as a fragment field, so it keeps its
     * items if the view is recreated.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            CardItemDelegate(isDarkTheme = isDarkTheme, onCardClick = viewModel::onCardClick)
        )
    }

    companion object {
        /**
         * 16 is converted to pixels once, when the class loads, and used as the spacing between
         * cards.
         */
        private val SPACE_SIZE = 16.toPx
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the listener is removed with the view. The detail dialog
        // sends back a flag, and the view model reloads only when it is true.
        childFragmentManager.setFragmentResultListener(CardDetailFragment.CARD_DETAIL, viewLifecycleOwner) { _, result ->
            val needUpdate = result.getBoolean(CardDetailFragment.KEY_CARD_NEED_UPDATE)
            viewModel.updateIfNeed(needUpdate)
        }

        setupRecyclerView()
        setupObserver()

        // The toolbar's left icon leaves the screen by popping the navigation back stack.
        requireView().findViewById<DmToolbar>(R.id.vToolbar).setOnLeftIconClickListener {
            findNavController().popBackStack()
        }
    }

    private fun setupRecyclerView() = with(requireView()) {
        findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).setColorSchemeColors(requireContext().color(R.color.colorAccent))
        // Pull-to-refresh calls the same view model method as the error screen's repeat button.
        findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).setOnRefreshListener(viewModel::onSwipeToRefresh)
        val recyclerView = findViewById<RecyclerView>(R.id.vRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpaceItemDecoration(SPACE_SIZE))
    }

    private fun setupObserver() {
        viewModel.run {
            observe(state) { handleState(it) }
            observe(navigateTo) { handlePath(it) }
        }
    }

    private fun handleState(result: ResultWrapper<List<Any>, Throwable>?) {
        // A null result or a null state changes nothing on screen.
        val state = result?.state ?: return
        when (state) {
            ResultWrapper.State.SUCCESS -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).isRefreshing = false
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).visible()
                allStubHide()

                // Null data is swapped in as an empty list, so the adapter is cleared rather than
                // left with stale cards.
                adapter.swapData(result.data ?: listOf())
                // For an empty list the refresh layout is hidden again right after being shown, so
                // the empty screen cannot be pulled to refresh.
                if (result.data.isNullOrEmpty()) {
                    showEmptyView()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).gone()
                } else {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).visible()
                }
            }
            ResultWrapper.State.LOADING -> {
                allStubHide()
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).visible()
                // While loading, the list is hidden and only the progress bar shows.
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).gone()
            }
            ResultWrapper.State.FAILURE -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).isRefreshing = false
                allStubHide()

                // This is null when there is no error or no converted message.
                val errorMessage = result.error?.toDmException()?.getLocalizedMessage(stringsProvider)
                // if has content in recycler view - show alert else show fullscreen error view
                if (adapter.itemCount > 0) {
                    showErrorAlert(errorMessage)
                } else {
                    // With an empty list and no message, nothing is shown: the progress bar is
                    // gone and the list is still hidden from the loading state.
                    errorMessage?.let(::showErrorView)
                }
            }
        }
    }

    private fun handlePath(event: Event<CardItem>?) {

        // A dialog opens only when contentIfNotHandled yields a card.
        event?.contentIfNotHandled?.let { cardItem ->
            val dialog = CardDetailFlowFragment.newInstance(cardItem)
            // The dialog is shown on childFragmentManager, the same manager the result listener in
            // onViewCreated is registered on.
            dialog.show(childFragmentManager)
        }
    }

    /**
     * After the stub inflates, its views are looked up in the whole fragment view. The title is
     * always the no-connection text, and only the subtitle carries the message.
     */
    private fun bindErrorStub(stub: ViewStub, message: String) = with(requireView()) {
        stub.visible()

        findViewById<TextView>(R.id.vEmptyTitle)?.text = getString(R.string.no_connection)
        findViewById<TextView>(R.id.vEmptySubtitle)?.text = message
        findViewById<AppCompatImageView>(R.id.vEmptyLogo)?.setImageResource(R.drawable.ic_no_connection)
        findViewById<DmButtonWithIcon>(R.id.vButtonRepeat)
            .apply { setOnClickListener { viewModel.onSwipeToRefresh() } }
            .visible()
    }

    private fun showEmptyView() {
        // An inflated ViewStub removes itself from the layout, so this lookup finds nothing after
        // the first call. The inflated vEmptyView is then shown instead.
        requireView().findViewById<ViewStub?>(R.id.vEmptyStub)?.run { bindEmptyStub(this) }
            ?: stubViewChangeVisibility(true, R.id.vEmptyView)
    }

    private fun bindEmptyStub(stub: ViewStub): Unit = with(requireView()) {
        stub.visible()

        findViewById<TextView>(R.id.vEmptyTitle)?.text = getString(R.string.cards_empty_title)
        findViewById<TextView>(R.id.vEmptySubtitle)?.text = getString(R.string.cards_empty_subtitle)
        findViewById<AppCompatImageView>(R.id.vEmptyLogo)?.setImageResource(R.drawable.ic_cards_empty)
    }

    /**
     * Same stub-or-inflated-view choice as showEmptyView, applied to the error screen.
     */
    private fun showErrorView(message: String) =
        requireView().findViewById<ViewStub?>(R.id.vErrorStub)?.run { bindErrorStub(this, message) }
            ?: stubViewChangeVisibility(true, R.id.vErrorView)

    private fun stubViewChangeVisibility(isShow: Boolean, @IdRes viewRes: Int) {
        // Does nothing when the fragment has no view or the view has not been inflated yet.
        view?.findViewById<View>(viewRes)?.visibleIf(isShow)
    }

    private fun allStubHide() {
        // Before the stubs are inflated these ids are not found, so nothing is hidden.
        listOf(R.id.vEmptyView, R.id.vErrorView).forEach {
            view?.findViewById<View>(it)?.gone()
        }
    }
}
