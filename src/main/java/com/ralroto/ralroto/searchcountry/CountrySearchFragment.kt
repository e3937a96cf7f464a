/*
 * Shows a searchable list of countries and hands the chosen one back to the screen that opened it.
 * When the view is created, it wires the toolbar back icon, the list and the view-model observers,
 * starts the view model with the country type from the navigation arguments, and passes each edit
 * of the search field to it. Row taps go to the view model. When the view model emits a
 * navigate-back event, the fragment publishes the country as a fragment result and pops itself.
 */
package com.ralroto.ralroto.searchcountry

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DividerItemDecorator
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.hideKeyboard
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showKeyboard
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CountrySearchFragment : Fragment() {

    private val viewModel: CountrySearchViewModel by viewModel()
    private val args by navArgs<CountrySearchFragmentArgs>()
    private val stringsProvider: StringsProvider by inject()
    /**
     * Created on first use. This single instance is both attached to the RecyclerView and given
     * new data in renderItems, so the two always refer to the same adapter.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(CountryDelegateAdapter(::onItemClick, stringsProvider))
    }

    private fun onItemClick(countryItem: CountryItem) {
        viewModel.onCountrySelected(countryItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_country_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until the view is about to draw for the first time, so it
        // doesn't run over an unlaid-out screen.
        postponeEnterTransition()
        OneShotPreDrawListener.add(view) { startPostponedEnterTransition() }
        requireView().findViewById<DmToolbar>(R.id.vToolbar).setOnLeftIconClickListener {
            navigateBack()
        }
        setupRecyclerView()
        setupObserver()
        // Observers are registered first, then the view model starts with the argument's country
        // type, which is ALL when the caller passed none.
        viewModel.init(args.countryType)
        requireView().findViewById<TextInputEditText>(R.id.vEditTextSearch).showKeyboard()
        // Every edit, including clearing the field, sends the whole current text rather than the
        // change.
        requireView().findViewById<TextInputEditText>(R.id.vEditTextSearch)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.searchTextChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun navigateBack() {
        requireView().findViewById<TextInputEditText>(R.id.vEditTextSearch).hideKeyboard()
        // A screen hosted inside a bottom sheet is popped from its parent's fragment manager.
        // Otherwise it is popped from the navigation back stack.
        if (parentFragment is BottomSheetDialogFragment)
            parentFragmentManager.popBackStack()
        else findNavController().popBackStack()
    }

    private fun setupRecyclerView() {
        requireContext().drawable(R.drawable.divider_drawable)?.let {
            requireView().findViewById<RecyclerView>(R.id.vRecyclerView)
                .addItemDecoration(DividerItemDecorator(it))
        }
        val llm = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).layoutManager = (llm)
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = adapter
        // When rows are inserted at position 0, for example a fresh result set, the list jumps to
        // the top. Inserts further down leave the scroll position alone.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    llm.scrollToPosition(0)
                }
            }
        })
    }

    private fun setupObserver() {
        observe(viewModel.countryList, ::renderItems)
        observe(viewModel.navigateBackEvent, ::handleNavigateBack)
    }

    private fun handleNavigateBack(event: Event<CountryItem>?) {
        // Only unhandled event content is acted on. The result is set before popping, so the
        // caller can read it under COUNTRY and KEY_COUNTRY_ITEM once this screen is gone.
        event?.contentIfNotHandled?.let { countryItem ->
            setFragmentResult(COUNTRY,bundleOf(KEY_COUNTRY_ITEM to countryItem))
            navigateBack()
        }
    }

    /**
     * A null list is ignored, so the adapter keeps its current rows.
     */
    private fun renderItems(items: List<CountryItem>?) {
        items?.let { list ->
            adapter.swapData(list)
        }
    }

    /**
     * The request key and bundle key that a caller must use to read the selected country.
     */
    companion object {
        const val COUNTRY = "request_key_country"
        const val KEY_COUNTRY_ITEM = "key_country_item"
    }

}
