/*
 * Drives a screen where the user picks a sender card and a receiver card, enters an amount and
 * accepts terms before confirming a transfer. The fragment seeds ChooseCardsViewModel from
 * navigation arguments, draws the view model's item list through a composite delegate adapter, and
 * reacts to one-shot navigation events. Card picking runs in a ChooseCardFlowFragment dialog on
 * the child fragment manager. Its result comes back through a fragment result listener and is
 * routed to either the sender or the receiver setter. Confirming moves on with both cards and the
 * amount.
 */
package com.ralroto.ralroto.choosecards

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.ChooseCardFlowFragment
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.choosecards.adapter.delegates.CommissionItemDelegate
import com.ralroto.ralroto.choosecards.adapter.delegates.InputAmountItemDelegate
import com.ralroto.ralroto.choosecards.adapter.delegates.LoadingItemDelegate
import com.ralroto.ralroto.choosecards.adapter.delegates.PairCardsDelegate
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_48_DIVIDER
import com.ralroto.ralroto.core.adapter.delegates.TitleItemDelegate
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.extensions.fromHtml
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.maketransaction.MakeTransactionArg
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_choose_cards.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChooseCardsFragment : Fragment(R.layout.fragment_choose_cards) {

    private val resourcesProvider: ResourcesProvider by inject()
    private val stringsProvider: StringsProvider by inject()
    private val viewModel: ChooseCardsViewModel by viewModel()
    private val flagsRepository: FlagsRepository by inject()
    private val args: ChooseCardsFragmentArgs by navArgs()
    /**
     * Read once per fragment instance, when the adapter is first built, and then handed to
     * PairCardsDelegate.
     */
    private val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }

    /**
     * Built lazily on first use in setupRecyclerView. Each delegate draws one kind of item from
     * the view model's list, and card clicks and amount edits are forwarded straight to the view
     * model.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            TitleItemDelegate(),
            DividerDelegate(SPACE_48_DIVIDER, R.layout.item_divider_48),
            DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
            PairCardsDelegate(
                viewModel::onSenderCardClick,
                viewModel::onReceiverCardClick,
                isDarkTheme,
                flagsRepository::getFlagResByCountryCode
            ),
            InputAmountItemDelegate(viewModel::onAmountChanged, stringsProvider),
            CommissionItemDelegate(),
            LoadingItemDelegate()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is configured from the arguments before the observers attach, so the
        // first items and button state it emits already reflect this transaction or rate.
        setupViewModel()
        setupRecyclerView()
        setupObservers()
        setSelectedCardResultListener()
        vToolbar.setOnLeftIconClickListener { findNavController().popBackStack() }
        // The terms string is parsed as HTML with the link inserted, and LinkMovementMethod makes
        // that link tappable inside the TextView.
        vTerms.text = vTerms.resources.getString(R.string.transaction_terms, "https://app.example/").fromHtml()
        vTerms.movementMethod = LinkMovementMethod.getInstance()
        vTermsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAgreeTerms(isChecked)
        }
        vBtnConfirm.setOnClickListener { viewModel.onConfirmClick() }
    }

    private fun setupViewModel() {
        // A transaction id takes precedence, and the rate id is used only when no transaction id
        // was passed. The optional country code is applied after either setup.
        if (args.transactionId != null) {
            viewModel.setupByTransactionId(args.transactionId!!)
        } else {
            viewModel.setupByRateId(args.rateId)
        }

        args.countryCode?.let { viewModel.setupReceiverCountryCode(it) }
    }

    private fun setupRecyclerView() {
        vRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        vRecyclerView.adapter = adapter
    }

    private fun setupObservers() {
        observe(viewModel.navigateTo, ::handlePath)
        observe(viewModel.items, ::renderItems)
        observe(viewModel.nextButtonEnabled, ::handleButtonState)
    }

    private fun handleButtonState(isEnable: Boolean?) {
        // A null value from the observed data is treated as disabled.
        vBtnConfirm.isEnabled = isEnable ?: false
    }


    private fun setSelectedCardResultListener() {
        // The listener sits on the child fragment manager, which is the same manager the card
        // dialog is shown on, so results from that dialog reach it. It is bound to the view
        // lifecycle and stops receiving when the view is destroyed.
        childFragmentManager.setFragmentResultListener(
            ChooseCardFlowFragment.SELECTED_CARD,
            viewLifecycleOwner
        ) { _, bundle ->
            bundle.getParcelable<SelectedCard>(ChooseCardFlowFragment.KEY_SELECTED_CARD)?.let { selectedCard ->
                if (bundle.getBoolean(ChooseCardFlowFragment.KEY_IS_SENDER)) {
                    viewModel.selectSenderCard(selectedCard)
                } else {
                    viewModel.selectReceiverCard(selectedCard)
                }
            }
        }
    }

    private fun handlePath(event: Event<ChooseCardsViewModel.NavigationPath>?) {
        // contentIfNotHandled lets each navigation event fire once, so a re-delivered value
        // after the view is recreated does not reopen a dialog or navigate twice.
        event?.contentIfNotHandled?.let { navigatePath ->
            when (navigatePath) {
                is ChooseCardsViewModel.NavigationPath.ChooseSender -> {
                    // Only the sender picker is given the receiver's country code. Both pickers
                    // start from the currently chosen card.
                    ChooseCardFlowFragment.newInstance(
                        isSender = true,
                        card = navigatePath.sender,
                        receiverCountryCode = navigatePath.countryCode
                    ).show(childFragmentManager, "tag")
                }
                is ChooseCardsViewModel.NavigationPath.ChooseReceiver -> {
                    ChooseCardFlowFragment.newInstance(
                        isSender = false,
                        card = navigatePath.receiver,
                    ).show(childFragmentManager, "tag")
                }
                is ChooseCardsViewModel.NavigationPath.Confirm -> {
                    // The chosen cards and amount from the Confirm event are packed into a single
                    // MakeTransactionArg for the next screen.
                    val action = ChooseCardsFragmentDirections.actionChooseCardsFragmentToMakeTransactionFragment(
                        MakeTransactionArg(
                            navigatePath.sender,
                            navigatePath.receiver,
                            navigatePath.amount
                        )
                    )
                    findNavController().navigate(action)
                }
            }
        }
    }

    private fun renderItems(items: List<Any>?) {
        // A null list is skipped, so the previously shown items stay on screen.
        items?.let { adapter.swapData(it) }
    }
}
