/*
 * Shows one card's details as a list and turns view-model output into dialogs, navigation and
 * toasts. The card from the arguments seeds the view model once in onViewCreated. After that the
 * fragment reacts to four observed streams. Item lists go to the composite adapter. Navigation and
 * delete-confirmation events are unwrapped through contentIfNotHandled. Update results either hand
 * goBack to the parent bottom sheet or show a toast. A fragment result from the edit screen flows
 * back into the view model, so the card must come in through newInstance for init to run.
 */
package com.ralroto.ralroto.cards.detail

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardItem
import com.ralroto.ralroto.cards.CardsFragment
import com.ralroto.ralroto.cards.CardsFragmentDirections
import com.ralroto.ralroto.cards.detail.adapter.delegates.CardInfoItemDelegate
import com.ralroto.ralroto.cards.detail.adapter.delegates.CardNameItemDelegate
import com.ralroto.ralroto.cards.detail.adapter.delegates.CardNumberItemDelegate
import com.ralroto.ralroto.cards.edit.CardEditFragment
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_12_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.delegates.ActionItemDelegate
import com.ralroto.ralroto.core.adapter.delegates.BottomSheetLineItemDelegate
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showLongToast
import com.ralroto.ralroto.main.MainFragmentDirections
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardDetailFragment : Fragment(R.layout.fragment_card_detail) {

    private val viewModel: CardDetailViewModel by viewModel()

    private val resourcesProvider: ResourcesProvider by inject()

    /**
     * Lazy, so the injected provider is asked only when the adapter is first built.
     */
    private val isDarkTheme: Boolean by lazy {
        resourcesProvider.isDarkTheme()
    }

    /**
     * Built lazily on first access in setupRecyclerView. Action taps go straight to
     * viewModel.onCardActionClick. Each DividerDelegate pairs a divider constant with the layout
     * used for it.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            // info adapters
            CardNameItemDelegate(isDarkTheme),
            CardNumberItemDelegate(),
            CardInfoItemDelegate(),
            ActionItemDelegate(viewModel::onCardActionClick),
            BottomSheetLineItemDelegate(),
            // dividers
            DividerDelegate(
                SPACE_12_DIVIDER,
                R.layout.item_divider_12
            ),
            DividerDelegate(
                SPACE_16_DIVIDER,
                R.layout.item_divider_16
            ),
            DividerDelegate(
                SPACE_24_DIVIDER,
                R.layout.item_divider_24
            ),
            DividerDelegate(
                DIVIDER_LINE,
                R.layout.item_divider_line
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a CardItem under CARD_KEY, init is skipped and the observers below still attach.
        arguments?.getParcelable<CardItem>(CARD_KEY)?.let { card ->
            viewModel.init(card)
        }
        // The edit-result listener is registered with this fragment as the lifecycle owner.
        setCardUpdateListener()
        setupRecyclerView()
        setupObserver()
    }

    private fun showDeleteDialog(event: Event<Unit>?) {
        // The dialog is built only when contentIfNotHandled yields a value for this event.
        event?.contentIfNotHandled?.let {
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.attention)
                setMessage(R.string.delete_card)
                setCancelable(true)
                // Only the positive button reaches the view model. Cancel and negative just
                // dismiss the dialog.
                setPositiveButton(R.string.delete) { _, _ ->
                    viewModel.onCardDeleteConfirmed()
                }
                setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                create()
                show()
            }
        }
    }

    private fun setupRecyclerView() {
        // view is set at this point because this is called from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.vRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.vRecyclerView).adapter = adapter
    }

    private fun setupObserver() {
        // Each handler accepts a nullable value and returns early or does nothing on null.
        observe(viewModel.items, ::renderItems)
        observe(viewModel.navigateTo, ::handlePath)
        observe(viewModel.updateState, ::handleUpdateState)
        observe(viewModel.showDeleteConfirmation, ::showDeleteDialog)
    }

    private fun handlePath(path: Event<CardDetailViewModel.NavigationPath>?) {
        path?.contentIfNotHandled?.let {
            when (it) {
                is CardDetailViewModel.NavigationPath.OpenTransactions -> openTransactionsByCard(it)
                is CardDetailViewModel.NavigationPath.OpenEditCard -> withParentBottomSheet {
                    transitToFragment(CardEditFragment.newInstance(it.card))
                }
            }
        }
    }

    private fun handleUpdateState(result: ResultWrapper<Any, Throwable>?) {
        // A null result or any state other than SUCCESS or FAILURE falls through to else and is
        // ignored.
        when (result?.state) {
            ResultWrapper.State.SUCCESS -> withParentBottomSheet {
                goBack()
            }
            ResultWrapper.State.FAILURE -> requireContext().showLongToast(result?.error.toString())
            else -> Unit
        }
    }

    private fun openTransactionsByCard(path: CardDetailViewModel.NavigationPath.OpenTransactions) {
        // The direction depends on the grandparent fragment. For example, when the grandparent is
        // a CardsFragment, the cards-to-transactions action is used. Any other host, including
        // none, uses the main-to-transactions action. Both actions receive the same cardId and
        // cardNumber.
        val action = when ((parentFragment?.parentFragment is CardsFragment)) {
            true -> CardsFragmentDirections.actionCardsToTransactions(path.cardId, path.cardNumber)
            else -> MainFragmentDirections.actionMainToTransactions(path.cardId, path.cardNumber)
        }
        findNavController().navigate(action)
    }

    private fun renderItems(list: List<Any>?) {
        // A null list is ignored. Otherwise the whole list replaces the adapter's data.
        list?.let(adapter::swapData)
    }

    private fun setCardUpdateListener() {
        // Listens on the CARD_EDIT request key. A bundle without KEY_CARD_EDIT is read as false,
        // and the flag is then passed to updateIfNeed.
        parentFragmentManager.setFragmentResultListener(
            CardEditFragment.CARD_EDIT,
            this
        ) { _, bundle ->
            bundle.getBoolean(CardEditFragment.KEY_CARD_EDIT, false).run(viewModel::updateIfNeed)
        }
    }

    companion object {
        /**
         * Used only to pass the card from newInstance to onViewCreated.
         */
        private const val CARD_KEY = "card_key"
        const val CARD_DETAIL = "request_key_card_detail"
        const val KEY_CARD_NEED_UPDATE = "key_card_need_update"
        const val TAG = "CardDetailBottomSheetFragment"

        fun newInstance(card: CardItem) = CardDetailFragment().also {
            it.arguments = bundleOf(CARD_KEY to card)
        }
    }
}
