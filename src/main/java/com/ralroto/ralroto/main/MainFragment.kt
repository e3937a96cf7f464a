/*
 * Shows the main screen as a pull-to-refresh list of mixed rows. A single composite adapter builds
 * those rows and forwards their clicks to MainViewModel. The view model drives the fragment
 * through three observed streams: a screen state that switches between the progress, empty, error
 * and content views; navigation events that open destinations or bottom sheets; and the item list
 * that is swapped into the adapter. Fragment results from sheets and other screens are passed back
 * to the view model so it can reload cards, stories or everything. onViewCreated wires the list
 * and its scroll observer before subscribing to the view model, and onDestroyView detaches the
 * adapter, which is kept across views.
 */
package com.ralroto.ralroto.main

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralroto.ralroto.R
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.cards.detail.CardDetailFlowFragment
import com.ralroto.ralroto.cards.detail.CardDetailFragment
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_8_DIVIDER
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.hideKeyboard
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.openPlayStore
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.main.MainViewModel.Screen
import com.ralroto.ralroto.main.adapter.delegates.CardsListDelegate
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.main.adapter.delegates.FavoriteTransactionItemDelegate
import com.ralroto.ralroto.main.adapter.delegates.LatestTransactionItemDelegate
import com.ralroto.ralroto.main.adapter.delegates.StoriesListDelegate
import com.ralroto.ralroto.main.adapter.delegates.TitleItemDelegate
import com.ralroto.ralroto.transactions.detail.TransactionDetailFlowFragment
import com.ralroto.ralroto.update.UpdateDialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import com.landazo.delegateadapter.delegate.DelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainFragment : Fragment(R.layout.fragment_main) {

    private val viewModel by viewModel<MainViewModel>()

    private val resourcesProvider: ResourcesProvider by inject()
    /**
     * Read lazily, so it is first evaluated when the adapter is built, and the delegates keep that
     * value for the adapter's whole life.
     */
    private val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }

    /**
     * Each delegate renders one row type and routes its clicks to a matching view-model handler.
     * The two DividerDelegate entries differ only by type constant and layout: SPACE_8_DIVIDER
     * rows use item_divider_8 and SPACE_16_DIVIDER rows use item_divider_16.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            TitleItemDelegate { id -> viewModel.onMoreClick(id) },
            LatestTransactionItemDelegate(isDarkTheme) { item -> viewModel.onLatestTransactionClick(item) },
            FavoriteTransactionItemDelegate { item -> viewModel.onFavoriteTransactionClick(item) },
            CardsListDelegate(onCardClick = { viewModel.onCardClick(it) }, isDarkTheme = isDarkTheme, isMainPage = true),
            StoriesListDelegate { item ->
                viewModel.onMainStoryClick(item)
            },
            DividerDelegate(type = SPACE_8_DIVIDER, layoutId = R.layout.item_divider_8),
            DividerDelegate(type = SPACE_16_DIVIDER, layoutId = R.layout.item_divider_16)
        )
    }

    /**
     * Holds the last sheet shown by openBottomSheetFragment, so that opening another one dismisses
     * it first.
     */
    private var dialog: BottomSheetDialogFragment? = null
    /**
     * Kept so that onDestroyView can unregister this exact instance. Otherwise every recreated
     * view would add another observer bound to an old layout manager.
     */
    private var scrollToTopObserver: RecyclerView.AdapterDataObserver? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Result listeners are registered again on every view creation, before the list and the
        // observers are set up.
        subscribeFragmentListeners()

        setupRecyclerView()
        setupObserver()

        requireView().findViewById<DmButtonWithIcon>(R.id.vBtnSendMoney).setOnClickListener {
            openSendMoney()
        }
        requireView().findViewById<AppCompatImageView>(R.id.vMenuIcon).setOnClickListener {
            viewModel.onMenuClick()
        }


        // Hides a keyboard left open by the previous screen, and only when some view in the
        // activity still has focus.
        activity?.currentFocus?.let { it.hideKeyboard() }
    }

    private fun openSendMoney() {
        val direction = MainFragmentDirections.actionMainFragmentToRatesFragment()
        findNavController().navigate(direction)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh)
            .setColorSchemeColors(requireContext().color(R.color.colorAccent))

        // The swipe only asks the view model to reload. The spinner is stopped later by
        // renderScreen when a content state arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).setOnRefreshListener {
            viewModel.onSwipeToRefresh()
        }

        val linearLayoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).layoutManager =
            linearLayoutManager

        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).apply {
            adapter = this@MainFragment.adapter
        }

        // Keep the list scrolled to the top when items are inserted at the beginning
        adapter.registerAdapterDataObserver(object :RecyclerView.AdapterDataObserver(){
            // For example, an insertion reported at positionStart 0 with three rows jumps to row
            // 0. An insertion at positionStart 5 leaves the scroll position alone.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    linearLayoutManager.scrollToPosition(0)
                }
            }
        }.also { scrollToTopObserver = it })
    }

    override fun onDestroyView() {
        // The adapter outlives the view: the view's list and its observer let go of it, so each
        // new view registers its own.
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = null
        scrollToTopObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        super.onDestroyView()
    }

    private fun setupObserver() {
        // Each stream has one render method. The navigation stream carries events, so handlePath
        // can skip content that is already consumed.
        observe(viewModel.screen) { renderScreen(it) }
        observe(viewModel.navigateTo) { handlePath(it) }
        observe(viewModel.items) { renderItems(it) }
    }

    private fun subscribeFragmentListeners() {
        setUpdateStoriesListener()
        setUpdateCardsListener()
        setUpdateAllListener()
    }

    private fun setUpdateCardsListener() {
        // The card sheet is shown on childFragmentManager by openBottomSheetFragment, so its
        // result key is listened for there. Tying the listener to viewLifecycleOwner drops it when
        // the view is destroyed.
        childFragmentManager.setFragmentResultListener(
            CardDetailFragment.CARD_DETAIL,
            viewLifecycleOwner
        ) { requestKey, bundle ->
            val needUpdate = bundle.getBoolean(CardDetailFragment.KEY_CARD_NEED_UPDATE)
            // getBoolean returns false for a missing key, so a bundle without the flag asks for no
            // card reload.
            viewModel.updateCardsIfNeed(needUpdate)
        }
    }

    /**
     * PROGRESS hides the list and any empty or error view. EMPTY and ERROR only hide the spinner
     * and show their stub, and ERROR also hides the send button. Any other state counts as
     * content: it restores the list and the button and stops the swipe spinner.
     */
    private fun renderScreen(screen: Screen) {
        when (screen) {
            Screen.EMPTY -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                showEmptyView()
            }
            Screen.PROGRESS -> {
                allStubHide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).gone()
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).visible()
            }
            is Screen.ERROR -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                showErrorView(screen.message)
                requireView().findViewById<DmButtonWithIcon>(R.id.vBtnSendMoney).gone()
            }
            else -> {
                requireView().findViewById<DmButtonWithIcon>(R.id.vBtnSendMoney).visible()
                allStubHide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).visible()
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                requireView().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh).isRefreshing =
                    false
            }
        }
    }

    /**
     * Nothing happens when the event is null or its contentIfNotHandled is null.
     */
    private fun handlePath(path: Event<MainViewModel.NavigationPath?>?) {
        path?.contentIfNotHandled?.let { handledPath ->
            when (handledPath) {
                is MainViewModel.NavigationPath.ShowMore -> {
                    // The id is matched against ItemId enum names, so "CARDS" opens the cards
                    // list. An unknown id yields a null direction, and then nothing is navigated.
                    when (handledPath.id) {
                        MainViewModel.ItemId.CARDS.name -> {
                            MainFragmentDirections.actionMainToCards()
                        }
                        MainViewModel.ItemId.FAVORITE_TRANSACTIONS.name -> {
                            MainFragmentDirections.actionMainToFavoriteTransactions()
                        }
                        MainViewModel.ItemId.LATEST_TRANSACTIONS.name -> {
                            MainFragmentDirections.actionMainToTransactions(
                                title = getString(R.string.latest_transactions)
                            )
                        }
                        else -> null
                    }?.let { direction ->
                        findNavController().navigate(direction)
                    }
                }
                is MainViewModel.NavigationPath.OpenCard -> {
                    // Bottom sheets go through openBottomSheetFragment, so at most one sheet
                    // opened here stays tracked in dialog.
                    openBottomSheetFragment(
                        CardDetailFlowFragment.newInstance(handledPath.card),
                        "CardDetailFlowFragment"
                    )
                }
                is MainViewModel.NavigationPath.OpenFavoriteTransaction -> {
                    // The same detail flow serves both transaction kinds, and the flag marks this
                    // one as a favorite.
                    openBottomSheetFragment(
                        TransactionDetailFlowFragment.newInstance(
                            id = handledPath.id,
                            isFavoriteTransaction = true
                        ),
                        "TransactionDetailFlowFragment"
                    )
                }
                is MainViewModel.NavigationPath.OpenLatestTransaction -> {
                    openBottomSheetFragment(
                        TransactionDetailFlowFragment.newInstance(
                            id = handledPath.id
                        ),
                        "TransactionDetailFlowFragment"
                    )
                }
                is MainViewModel.NavigationPath.OpenStory -> {
                    val direction = MainFragmentDirections.actionMainToStories(
                        storyId = handledPath.storyId
                    )
                    findNavController().navigate(direction)
                }
                MainViewModel.NavigationPath.OpenMenu -> {
                    findNavController().navigate(MainFragmentDirections.actionMainToMenu())
                }
                is MainViewModel.NavigationPath.OpenUpdateDialog -> {
                    openBottomSheetFragment(
                        UpdateDialogFragment.newInstance(
                            description = handledPath.description,
                            appLink = handledPath.appLink,
                            version = handledPath.version
                        ),
                        "UpdateDialogFragment"
                    )
                }
                is MainViewModel.NavigationPath.OpenPlayStore -> {
                    // Leaves the navigation graph and opens the store link through a context
                    // extension.
                    requireContext().openPlayStore(handledPath.appLink)
                }
            }
        }
    }

    /**
     * The previous sheet is dismissed before the new one replaces it. A null fragment only
     * dismisses and clears dialog.
     */
    private fun openBottomSheetFragment(fragment: BottomSheetDialogFragment?, tag: String) {
        dialog?.dismiss()
        dialog = fragment
        fragment?.show(childFragmentManager, tag)
    }

    /**
     * A null list is ignored, so the rows already shown stay.
     */
    private fun renderItems(items: List<Any>?) {
        items?.let {
            adapter.swapData(it)
        }
    }

    /**
     * Once a ViewStub is inflated, it is no longer found by its id. Later calls therefore fall
     * back to showing the inflated vMainEmptyView.
     */
    private fun showEmptyView() {
        val emptyStub = requireView().findViewById<ViewStub>(R.id.vMainEmptyStub)
        emptyStub?.let { bindEmptyStub(it) }
            ?: stubViewChangeVisibility(true, R.id.vMainEmptyView)
    }

    private fun showErrorView(message: String?) {
        val errorStub = requireView().findViewById<ViewStub>(R.id.vErrorStub)
        errorStub?.let { bindErrorStub(it, message) }
            ?: stubViewChangeVisibility(true, R.id.vErrorView)
    }

    private fun bindEmptyStub(stub: ViewStub) {
        stub.visible()
    }

    /**
     * The texts and the retry button are set after the stub is made visible, because those views
     * are looked up inside the inflated error layout.
     */
    private fun bindErrorStub(stub: ViewStub, message: String?) {
        stub.visible()
        requireView().findViewById<TextView>(R.id.vEmptyTitle)?.text = getString(R.string.no_connection)
        requireView().findViewById<TextView>(R.id.vEmptySubtitle)?.text = message
        requireView().findViewById<AppCompatImageView>(R.id.vEmptyLogo)?.setImageResource(R.drawable.ic_no_connection)
        requireView().findViewById<DmButtonWithIcon>(R.id.vButtonRepeat).apply {
            // Retry reloads through the view model, which is expected to emit PROGRESS and then a
            // new state.
            setOnClickListener { viewModel.loadData() }
            visible()
        }
    }

    /**
     * Uses the nullable view, so the call does nothing once the view is gone or the target is not
     * inflated.
     */
    private fun stubViewChangeVisibility(isShow: Boolean, viewRes: Int) =
        view?.findViewById<View>(viewRes)?.visibleIf(isShow)

    /**
     * Hides both inflated stub views. Ids whose stub has not been inflated yet are not found and
     * are skipped.
     */
    private fun allStubHide() = listOf(
        R.id.vMainEmptyView,
        R.id.vErrorView
    ).forEach { id ->
        view?.findViewById<View>(id)?.gone()
    }

    /**
     * Listens on parentFragmentManager with the fragment's own lifecycle. The literal key strings
     * must match the ones the sender uses.
     */
    private fun setUpdateStoriesListener() {
        parentFragmentManager.setFragmentResultListener(
            "request_stories", this
        ) { _, bundle ->
            val needUpdate = bundle.getBoolean("key_stories_need_update")
            viewModel.updateStoriesIfNeed(needUpdate)
        }
    }

    /**
     * Only a true flag triggers a full reload, which takes the same path as a swipe.
     */
    private fun setUpdateAllListener() {
        parentFragmentManager.setFragmentResultListener(
            "request_transaction_status", this
        ) { _, bundle ->
            val needUpdate = bundle.getBoolean("key_main_need_update")
            if (needUpdate)
                viewModel.onSwipeToRefresh()
        }
    }
}
