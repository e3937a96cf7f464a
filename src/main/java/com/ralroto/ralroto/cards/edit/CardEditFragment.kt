/*
 * Shows a form for editing an existing card as rows in a RecyclerView, and saves the changes
 * through CardEditViewModel. The card comes in the arguments, and the view model is started with
 * its id. Each list the view model's state emits is swapped into one composite delegate adapter.
 * Typed values go back through onValueChange, while the country and document pickers open inside
 * the parent bottom sheet and report back through fragment results. Save is enabled only while the
 * form is valid, and a successful save posts a result to the caller and goes back.
 */
package com.ralroto.ralroto.cards.edit

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardItem
import com.ralroto.ralroto.cards.add.AddCardViewModel
import com.ralroto.ralroto.cards.detail.withParentBottomSheet
import com.ralroto.ralroto.cards.documents.DocumentTypeFragment
import com.ralroto.ralroto.cards.documents.DocumentTypeItem
import com.ralroto.ralroto.cards.edit.adapter.delegates.EditCardNameItemDelegate
import com.ralroto.ralroto.cards.edit.adapter.delegates.EditCardTitleItemDelegate
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.data.model.ResultWrapper.State.FAILURE
import com.ralroto.ralroto.data.model.ResultWrapper.State.SUCCESS
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showLongToast
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.profile.adapter.delegates.CountryInputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputPairItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.SpinnerItemDelegate
import com.ralroto.ralroto.searchcountry.CountriesType
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.CountrySearchFragment
import com.ralroto.ralroto.searchcountry.CountrySearchFragmentArgs
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardEditFragment : Fragment(R.layout.fragment_card_edit) {

    private val viewModel by viewModel<CardEditViewModel>()

    private val resourcesProvider by inject<ResourcesProvider>()
    /**
     * The theme is read once, when the adapter is first built, so the title row keeps the look it
     * had at creation.
     */
    private val isDarkTheme: Boolean by lazy { resourcesProvider.isDarkTheme() }

    /**
     * Built lazily and kept for the life of the fragment instance, so it outlives view recreation.
     * Each delegate draws one kind of row, and the three divider delegates are matched by their
     * divider constant.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            EditCardNameItemDelegate(),
            EditCardTitleItemDelegate(isDarkTheme),
            InputItemDelegate { key, value ->
                viewModel.onValueChange(key, value)
            },
            InputPairItemDelegate { key, value ->
                viewModel.onValueChange(key, value)
            },
            CountryInputItemDelegate {
                navigateToCountrySearch()
            },
            SpinnerItemDelegate { viewModel.navigateToDocuments() },
            DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
            DividerDelegate(SPACE_16_DIVIDER, R.layout.item_divider_16),
            DividerDelegate(DIVIDER_LINE, R.layout.item_divider_line),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            // The view model is only started when the arguments hold a card under CARD_KEY, as
            // newInstance puts there. Otherwise the form is never loaded.
            arguments?.let {
                val card = it.getParcelable<CardItem>(CARD_KEY)
                card?.let {
                    init(it.id)
                }
            }
        }
        setupObserver()
        setupRecyclerView()
        // This finds the same button the isFormValid observer enables, so a tap can only save once
        // the form has passed validation.
        requireView().findViewById<AppCompatButton>(R.id.vBtnSave).apply {
            setOnClickListener {
                viewModel.saveCard()
            }
        }
        setCountryResultListener()
        setDocumentResultListener()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView)
            .apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = this@CardEditFragment.adapter
                // The RecyclerView is offered focus before its child rows.
                descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            }
    }

    override fun onDestroyView() {
        // The kept adapter lets go of the old list, so the destroyed views are not held.
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = null
        super.onDestroyView()
    }

    private fun navigateToCountrySearch() {
        // The country search screen is pushed inside the enclosing bottom sheet with every country
        // listed. Its pick returns through setCountryResultListener.
        withParentBottomSheet {
            transitToFragment(CountrySearchFragment().apply {
                arguments = CountrySearchFragmentArgs(
                    CountriesType.ALL
                ).toBundle()
            })
        }
    }

    private fun setupObserver() {
        this.observe(viewModel.state, ::handleState)
        observe(viewModel.updateState, ::handleUpdateState)
        observe(viewModel.isFormValid) { isFormValid ->
            requireView().findViewById<AppCompatButton>(R.id.vBtnSave).apply {
                // A null validity value counts as invalid and keeps Save disabled.
                isEnabled = isFormValid ?: false
            }
        }
        observe(viewModel.showDocumentType, ::openDocuments)
    }

    private fun openDocuments(event: Event<String?>?) {
        // The event gives its content only once, so the document screen does not open again when
        // the observer replays the same event. A null event or handled content returns early.
        val documentId = event?.contentIfNotHandled ?: return
        withParentBottomSheet {
            transitToFragment(DocumentTypeFragment.newInstance(documentId))
        }
    }

    private fun handleState(state: List<Any>?) {
        // A null state is ignored, so the rows already shown stay in place.
        if (state != null) adapter.swapData(state)
    }

    private fun handleUpdateState(updateState: ResultWrapper<Any, Throwable>?) {
        // Each result is acted on once. A null wrapper or an already handled state returns, and
        // any state other than success or failure is ignored.
        when (updateState?.stateIfNotHandled ?: return) {
            SUCCESS -> {
                // The result is set before going back, so the screen that opened the editor
                // receives true under KEY_CARD_EDIT on request key CARD_EDIT.
                setFragmentResult(CARD_EDIT, bundleOf(KEY_CARD_EDIT to true))
                withParentBottomSheet { goBack() }
            }
            FAILURE -> requireContext().showLongToast(updateState?.error.toString())
            else -> Unit
        }
    }

    private fun setCountryResultListener() {
        // The listener is tied to this fragment's lifecycle, and setting one again replaces the
        // earlier listener for the same key. The bundle must hold a CountryItem under
        // KEY_COUNTRY_ITEM, or the cast throws.
        parentFragmentManager.setFragmentResultListener(
            CountrySearchFragment.COUNTRY,
            this
        ) { _, bundle ->
            val item =
                bundle.getSerializable(CountrySearchFragment.KEY_COUNTRY_ITEM) as CountryItem
            viewModel.selectCountry(item)
        }
    }

    private fun setDocumentResultListener() {
        // If no document type item is in the bundle, it is skipped and nothing changes.
        parentFragmentManager.setFragmentResultListener(
            DocumentTypeFragment.DOCUMENT_TYPE,
            this
        ) { _, bundle ->
            val item =
                bundle.getParcelable<DocumentTypeItem>(DocumentTypeFragment.KEY_DOCUMENT_TYPE_ITEM)
            item?.let {
                // The picked item is turned into AddCardViewModel.DocumentType, keeping only its
                // id and name.
                viewModel.selectDocumentType(AddCardViewModel.DocumentType(it.id, it.name))
            }
        }
    }

    companion object {

        const val TAG = "CardEditFragment"
        const val KEY_CARD_EDIT = "key_edit_card"
        const val CARD_EDIT = "request_key_edit_card"
        private const val CARD_KEY = "card_key"

        /**
         * Puts the card in the arguments under CARD_KEY, where onViewCreated reads it back.
         */
        fun newInstance(card: CardItem): CardEditFragment {
            return CardEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CARD_KEY, card)
                }
            }
        }
    }
}
