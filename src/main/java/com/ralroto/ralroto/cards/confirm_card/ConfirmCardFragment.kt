/*
 * Shows one stored card's name and number above a masked CVV field, and passes the confirmed card
 * to withParentBottomSheet's setSelectedCard. The card id travels in the arguments bundle made by
 * newInstance. onViewCreated hands that id to the view model, wires the save button, then attaches
 * the adapter and observers. The view model's items, form validity and navigation event drive the
 * adapter, the button's enabled state and handleSelectedCard.
 */
package com.ralroto.ralroto.cards.confirm_card

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.withParentBottomSheet
import com.ralroto.ralroto.cards.detail.adapter.delegates.CardNameItemDelegate
import com.ralroto.ralroto.cards.detail.adapter.delegates.CardNumberItemDelegate
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.SPACE_20_DIVIDER
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputMaskedItemDelegate
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConfirmCardFragment : Fragment(R.layout.fragment_confirm_card) {

    companion object {
        private const val CARD_ID = "cardId"

        /**
         * Use this to create the fragment: a plain constructor leaves arguments null, so init is
         * never called and the list stays empty.
         */
        fun newInstance(cardId: String): ConfirmCardFragment = ConfirmCardFragment().apply {
            arguments = Bundle().also {
                it.putString(CARD_ID, cardId)
            }
        }

    }

    private val viewModel by viewModel<ConfirmCardViewModel>()

    private val resourcesProvider by inject<ResourcesProvider>()
    /**
     * Lazy, so resourcesProvider is first read when the adapter is built in setupRecyclerView,
     * after the fragment is attached.
     */
    private val isDarkTheme by lazy {
        resourcesProvider.isDarkTheme()
    }

    /**
     * Built on first use in setupRecyclerView; the CVV delegate forwards every masked input change
     * to the view model's onMaskValueChange.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            CardNumberItemDelegate(),
            CardNameItemDelegate(isDarkTheme),
            InputMaskedItemDelegate(viewModel::onMaskValueChange),
            DividerDelegate(SPACE_20_DIVIDER, R.layout.item_divider_20),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init ignores repeat calls, so running this again when the view is recreated does not
        // reload the items.
        arguments?.getString(CARD_ID)?.let { viewModel.init(it) }
        requireView().findViewById<AppCompatButton>(R.id.vBtnSave).setOnClickListener {
            viewModel.confirmCard()
        }
        setupRecyclerView()
        setupObserver()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = adapter
    }

    private fun setupObserver() {
        observe(viewModel.items, ::renderItems)
        // A null validity value is treated as invalid and disables the save button.
        observe(viewModel.isFormValid) {
            requireView().findViewById<AppCompatButton>(R.id.vBtnSave).isEnabled = it ?: false
        }
        observe(viewModel.navigateTo, ::handleSelectedCard)
    }

    private fun renderItems(items: List<Any>?) {
        // A null list is ignored, so the adapter keeps whatever it last showed.
        items ?: return
        adapter.swapData(items)
    }

    private fun handleSelectedCard(event: Event<SelectedCard>?) {
        // Returns early when the event or its content is null, so nothing is passed to the parent
        // sheet.
        val card = event?.contentIfNotHandled ?: return
        withParentBottomSheet { setSelectedCard(card) }
    }
}
