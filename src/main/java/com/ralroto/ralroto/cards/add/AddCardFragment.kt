/*
 * Shows a form for adding a sender's or receiver's card inside a parent bottom sheet, configured
 * by the arguments that newInstance packs and onViewCreated passes to viewModel.init. Each row
 * delegate forwards user edits to a view model method, and the view model's items, isFormValid,
 * navigateTo, navigateSelectedCard and error streams drive the list, the save button, navigation
 * and error dialogs. Country and document choices open other screens through the parent bottom
 * sheet. Their picks return through fragment result listeners on parentFragmentManager, which hand
 * them to selectCountry or selectDocumentType. Events act only when contentIfNotHandled yields a
 * value.
 */
package com.ralroto.ralroto.cards.add

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.withParentBottomSheet
import com.ralroto.ralroto.cards.detail.adapter.delegates.CardNumberInputItemDelegate
import com.ralroto.ralroto.cards.documents.DocumentTypeFragment
import com.ralroto.ralroto.cards.documents.DocumentTypeItem
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.profile.adapter.delegates.CountryInputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputMaskedItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputPairItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputPairMaskedItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.SpinnerItemDelegate
import com.ralroto.ralroto.searchcountry.CountriesType
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.CountrySearchFragment
import com.ralroto.ralroto.searchcountry.CountrySearchFragmentArgs
import com.ralroto.ralroto.searchcountry.toCountry
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_add_card.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddCardFragment : Fragment(R.layout.fragment_add_card) {

    /**
     * Resolved through the Koin delegate on first access, which is the init call in onViewCreated.
     */
    private val viewModel by viewModel<AddCardViewModel>()

    private val resourcesProvider by inject<ResourcesProvider>()

    /**
     * Lazy, so the theme is read once, when the adapter is first built for the card number row.
     */
    private val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }

    /**
     * First touched in setupRecyclerView, after viewModel.init has run. Each delegate gets a view
     * model method reference, so edits in a row go straight to the view model, while the rows
     * themselves come only from renderItems.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            InputItemDelegate(viewModel::onValueChange),
            InputMaskedItemDelegate(viewModel::onMaskValueChange),
            InputPairMaskedItemDelegate(viewModel::onMaskValueChange),
            InputPairItemDelegate(viewModel::onValueChange),
            CardNumberInputItemDelegate(isDarkTheme, viewModel::onCardValueChange),
            CountryInputItemDelegate(viewModel::navigateToCountrySearch),
            SpinnerItemDelegate(viewModel::navigateToDocuments)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the form falls back to a receiver form with no preset card and no
        // receiver country code.
        val isSender = arguments?.getBoolean(KEY_IS_SENDER) ?: false
        val card = arguments?.getParcelable<SelectedCard>(KEY_CARD)
        val receiverCountryCode = arguments?.getString(KEY_RECEIVER_COUNTRY_CODE)
        viewModel.init(isSender, card, receiverCountryCode)
        // isSender picks both the title here and the save label below, for example senders_card
        // with save_and_confirm when true.
        requireView().vTitle.setText(if (isSender) R.string.senders_card else R.string.receivers_card)
        requireView().vArrow.setOnClickListener {
            // Going back is left to the parent bottom sheet, which owns the screen stack.
            withParentBottomSheet { goBack() }
        }
        requireView().vBtnSave.setText(if (isSender) R.string.save_and_confirm else R.string.save)
        requireView().vBtnSave.setOnClickListener { viewModel.saveCard() }
        setupRecyclerView()
        setupObserver()
        // Both listeners sit on parentFragmentManager under the COUNTRY and DOCUMENT_TYPE keys, so
        // the opened screens must set their results on that same manager. Passing this as owner
        // ties delivery to this fragment's lifecycle.
        setCountryResultListener()
        setDocumentResultListener()
    }

    private fun setupRecyclerView() = with(requireView().vRecyclerView) {
        layoutManager = LinearLayoutManager(requireContext())
        adapter = this@AddCardFragment.adapter
    }

    private fun setupObserver() {
        observe(viewModel.items, ::renderItems)
        // A null validity counts as invalid, so saving stays disabled until the view model reports
        // true.
        observe(viewModel.isFormValid) { (requireView().vBtnSave).isEnabled = it ?: false }
        observe(viewModel.navigateTo, ::openScreen)
        observe(viewModel.navigateSelectedCard, ::handleSelectedCard)
        observe(viewModel.error, ::handleError)
    }

    private fun handleError(error: Event<String>?) {
        // Only a non-null contentIfNotHandled shows the dialog, with the event's text.
        error?.contentIfNotHandled?.let {
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.error_title)
                setMessage(it)
                setCancelable(true)
                setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                    dialog.cancel()
                }
                create()
                show()
            }
        }
    }

    private fun openScreen(pathEvent: Event<AddCardViewModel.NavigationPath>?) {
        // A null event, already handled content or any other path falls through to the no-op
        // branch.
        when (val path = pathEvent?.contentIfNotHandled) {
            // Country is matched by equality while Documents is matched by type, since it carries
            // the documentId to preselect.
            AddCardViewModel.NavigationPath.Country -> {
                openCountry()
            }
            is AddCardViewModel.NavigationPath.Documents -> {
                openDocuments(path.documentId)
            }
            else -> {
                // No-op
            }
        }
    }

    private fun openCountry() {
        withParentBottomSheet {
            transitToFragment(CountrySearchFragment().apply {
                // CountriesType.ALL asks the search screen for the full country list.
                arguments = CountrySearchFragmentArgs(CountriesType.ALL).toBundle()
            })
        }
    }

    private fun openDocuments(documentId: String?) {
        withParentBottomSheet {
            transitToFragment(DocumentTypeFragment.newInstance(documentId))
        }
    }

    private fun handleSelectedCard(event: Event<SelectedCard>?) {
        event?.contentIfNotHandled?.let { selectedCard ->
            withParentBottomSheet {
                // The chosen card goes to the parent bottom sheet rather than staying in this
                // fragment.
                setSelectedCard(selectedCard)
            }
        }
    }

    private fun renderItems(items: List<Any>?) {
        // A null list is ignored and the current rows stay on screen.
        items?.let { adapter.swapData(it) }
    }

    private fun setCountryResultListener() {
        parentFragmentManager.setFragmentResultListener(
            CountrySearchFragment.COUNTRY,
            this
        ) { _, result ->
            (result.getSerializable(CountrySearchFragment.KEY_COUNTRY_ITEM) as? CountryItem)
                ?.let { viewModel.selectCountry(it.toCountry()) }
        }
    }

    private fun setDocumentResultListener() {
        parentFragmentManager.setFragmentResultListener(
            DocumentTypeFragment.DOCUMENT_TYPE,
            this
        ) { _, result ->
            result.getParcelable<DocumentTypeItem>(DocumentTypeFragment.KEY_DOCUMENT_TYPE_ITEM)
                ?.let { documentType ->
                    viewModel.selectDocumentType(
                        AddCardViewModel.DocumentType(
                            documentType.id,
                            documentType.name
                        )
                    )
                }
        }
    }

    companion object {
        private const val KEY_IS_SENDER = "isSender"
        private const val KEY_CARD = "card"
        private const val KEY_RECEIVER_COUNTRY_CODE = "key_receiver_country_code"

        /**
         * receiverCountryCode has no default, so a caller that skips card must name it, for
         * example newInstance(true, receiverCountryCode = code).
         */
        fun newInstance(
            isSender: Boolean,
            card: SelectedCard? = null,
            receiverCountryCode: String?
        ) = AddCardFragment().apply {
            // The keys match those read in onViewCreated. A null card or code is stored as null,
            // so the getters there return null.
            arguments = bundleOf(
                KEY_IS_SENDER to isSender,
                KEY_CARD to card,
                KEY_RECEIVER_COUNTRY_CODE to receiverCountryCode
            )
        }
    }
}
