/*
 * Shows the receiver countries as a list, records the country the user picks, and then moves on to
 * the card-choosing screen. Country rows come from countrySearchViewModel.countryList through
 * renderItems into the adapter. A pick arrives either from a row tap or from the search screen's
 * fragment result, and both routes go to viewModel.selectCountry. The fragment observes
 * selectedCountry to fill the input and to enable the Next button. Next asks the view model for a
 * navigateToNextStep event, which carries the chosen value forward together with args.rateId.
 */
package com.ralroto.ralroto.receivercountry

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DividerItemDecorator
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.hideKeyboard
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.searchcountry.CountriesType
import com.ralroto.ralroto.searchcountry.CountryDelegateAdapter
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.CountrySearchFragment
import com.ralroto.ralroto.searchcountry.CountrySearchViewModel
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_receiver_country.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReceiverCountryFragment : Fragment(R.layout.fragment_receiver_country) {

    private val viewModel: ReceiverCountryViewModel by viewModel()
    private val countrySearchViewModel: CountrySearchViewModel by viewModel()
    private val stringsProvider: StringsProvider by inject()
    private val args: ReceiverCountryFragmentArgs by navArgs()

    /**
     * The adapter is built lazily, once per fragment instance, so it survives view re-creation;
     * its rows call back into onItemClick.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(CountryDelegateAdapter(::onItemClick, stringsProvider))
    }

    /** The current view's scroll-to-top observer on the kept adapter, removed with the view. */
    private var scrollToTopObserver: RecyclerView.AdapterDataObserver? = null

    /**
     * Row taps and search results both go through selectCountry, so selectedCountry is the single
     * value that drives the input text and the button state.
     */
    fun onItemClick(countryItem: CountryItem) {
        viewModel.selectCountry(countryItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vToolbar.setOnLeftIconClickListener {
            findNavController().popBackStack()
        }
        activity?.currentFocus?.hideKeyboard()
        // This runs on every view creation, so the shared list is asked for receiver countries
        // before the observers below attach.
        countrySearchViewModel.init(CountriesType.RECEIVERS)
        setupRecyclerView()
        setupObserver()
        vInputSearch.editText?.setOnClickListener {
            findNavController().navigate(
                ReceiverCountryFragmentDirections.actionReceiverCountryFragmentToCountrySearchFragment(
                    CountriesType.RECEIVERS
                )
            )
        }
        vBtnNext.setOnClickListener {
            viewModel.onNextClick()
        }
        // The search screen hands back its pick under the COUNTRY request key, with the item
        // stored under KEY_COUNTRY_ITEM; the listener is bound to this fragment's lifecycle.
        parentFragmentManager.setFragmentResultListener(CountrySearchFragment.COUNTRY, this) { _, bundle ->
            (bundle.getSerializable(CountrySearchFragment.KEY_COUNTRY_ITEM) as CountryItem)?.let {
                viewModel.selectCountry(it)
            }
        }
    }

    private fun setupObserver() {
        observe(countrySearchViewModel.countryList, ::renderItems)
        observe(viewModel.selectedCountry) {
            vInputSearch.editText?.setText(it)
            // Next stays disabled for a null, empty or whitespace-only selection.
            vBtnNext.isEnabled = !it.isNullOrBlank()
        }
        observe(viewModel.navigateToNextStep, ::navigateEvent)
    }

    private fun navigateEvent(event: Event<String>?) {
        // Navigation happens only when contentIfNotHandled yields a value, and that string is
        // passed on with args.rateId.
        event?.contentIfNotHandled?.let {
            findNavController().navigate(
                ReceiverCountryFragmentDirections.actionReceiverCountryFragmentToChooseCardsFragment(
                    args.rateId,
                    it
                )
            )
        }
    }

    private fun setupRecyclerView() {
        requireContext().drawable(R.drawable.divider_drawable)?.let { drawable ->
            DividerItemDecorator(drawable)
                .apply { vRecyclerView.addItemDecoration(this) }
        }
        val manager = LinearLayoutManager(requireContext())
        vRecyclerView.apply {
            this.layoutManager = manager
            adapter = this@ReceiverCountryFragment.adapter
        }
        // This scrolls to the top only when rows are inserted at the start of the list, so
        // inserting 3 rows at position 0 scrolls, while inserting at position 4 does not; the
        // observer is kept in a field so that onDestroyView can unregister it.
        scrollToTopObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0)
                    manager.scrollToPosition(0)
            }
        }.also { adapter.registerAdapterDataObserver(it) }
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so neither the old list nor its observer stays registered.
        scrollToTopObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        // Clearing the adapter lets the old RecyclerView release it.
        vRecyclerView.adapter = null
        super.onDestroyView()
    }

    private fun renderItems(items: List<CountryItem>?) {
        // A null list is ignored and the current rows stay as they are.
        items?.let { adapter.swapData(it) }
    }

}
