/*
 * Shows a list of rates plus a visa item in a RecyclerView, driven by three observable streams
 * from RatesViewModel. onViewCreated wires the toolbar back icon, builds the list, then
 * subscribes: state changes toggle the progress bar and swap the adapter data, while one-shot
 * Event values open navigation targets, bottom sheets or an alert. Rate items route clicks to the
 * view model and their link action to showBottomDialog.
 */
package com.ralroto.ralroto.rates

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.component.decoration.SpaceItemDecoration
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.delegates.VisaItemDelegate
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.detaildialog.StaticBottomSheetDialog
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.stories.WebBottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RatesFragment : Fragment(R.layout.fragment_rates), WebBottomSheetDialog.DialogActionListener {

    val viewModel: RatesViewModel by viewModel()
    private val stringsProvider: StringsProvider by inject()
    private val resourcesProvider: ResourcesProvider by inject()
    /**
     * Read once, on first access, which happens when the adapter is built; a later theme change is
     * not picked up by this instance.
     */
    val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }

    /**
     * Built lazily on first access in setupRecyclerView and kept by the fragment, so a recreated
     * view reuses the same adapter and its current data.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            RateItemDelegate(
                viewModel::onRateClick,
                this::showBottomDialog
            ),
            VisaItemDelegate(isDarkTheme) { viewModel.onVisaClick() }
        )
    }

    /**
     * Uses childFragmentManager so the web sheet belongs to this fragment; RateItemDelegate calls
     * this with the URL of the tapped item.
     */
    internal fun showBottomDialog(url: String) {
        WebBottomSheetDialog
            .newInstance(url)
            .show(childFragmentManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DmToolbar>(R.id.vToolbar)
            .setOnLeftIconClickListener { findNavController().popBackStack() }

        // The list is set up before observers start, so the adapter is attached before the first
        // state can swap data into it.
        setupRecyclerView()
        setupObserver()
    }

    private fun setupRecyclerView() {
        with(requireView().findViewById<RecyclerView>(R.id.vRecyclerView)) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RatesFragment.adapter
            addItemDecoration(SpaceItemDecoration(SPACE_SIZE))
        }
    }

    private fun setupObserver() {
        observe(viewModel.state, ::handleState)
        observe(viewModel.navigateTo, ::handlePath)
        observe(viewModel.showUnavailableDialog, ::showDialog)
    }

    private fun showDialog(event: Event<String>?) {
        // When contentIfNotHandled yields null, no dialog is built.
        event?.contentIfNotHandled?.let {
            val builder = MaterialAlertDialogBuilder(requireContext())
            builder.setTitle(R.string.attention)
            builder.setMessage(it)
            builder.setCancelable(true)
            // The OK button cancels the dialog; setCancelable(true) also lets back or an outside
            // tap close it.
            builder.setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                dialog.cancel()
            }
            builder.create()
            builder.show()
        }
    }

    private fun handlePath(event: Event<RatesViewModel.NavigationPath>?) {
        // run makes the path the receiver, so each branch reads its own fields (rateId,
        // countryCode, title) directly.
        event?.contentIfNotHandled?.run {
            when (this) {
                is RatesViewModel.NavigationPath.OpenChooseCountry -> {
                    findNavController()
                        .navigate(
                            RatesFragmentDirections.actionRatesFragmentToReceiverCountryFragment(
                                rateId
                            )
                        )
                }
                is RatesViewModel.NavigationPath.OpenChooseCards -> {
                    // Unlike the country route, this one also carries the country code along with
                    // the rate id.
                    findNavController()
                        .navigate(
                            RatesFragmentDirections.actionRatesFragmentToChooseCardsFragment(
                                rateId, countryCode
                            )
                        )
                }
                is RatesViewModel.NavigationPath.OpenVisaDialog -> {
                    StaticBottomSheetDialog
                        .newInstance(
                            this.title,
                            this.description
                        ).show(childFragmentManager)
                }
            }
        }
    }

    private fun handleState(result: ResultWrapper<List<Any>, Throwable>?) {
        when (result?.state) {
            ResultWrapper.State.FAILURE -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()

                // Only DmException errors raise an alert, whose callback pops back to the previous
                // screen; other failures just hide the progress bar and keep the current list.
                if (result?.error is DmException) {
                    showErrorAlert(
                        result.error.getLocalizedMessage(stringsProvider)
                    ) {
                        findNavController().popBackStack()
                    }
                }
            }
            ResultWrapper.State.LOADING -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).visible()
            }
            ResultWrapper.State.SUCCESS -> {
                requireView().findViewById<ProgressBar>(R.id.vProgressBar).gone()
                // A null or empty list leaves the previous items in place rather than clearing the
                // adapter.
                result?.data?.takeIf { it.isNotEmpty() }?.let { resultList ->
                    adapter.swapData(resultList)
                }
            }
            // A null result or null state changes nothing on screen.
            null -> {}
        }
    }

    /**
     * Required by WebBottomSheetDialog.DialogActionListener; closing the web sheet triggers no
     * action here.
     */
    override fun onCloseDialog() {

    }

    companion object {
        /**
         * Gap between list items, 24 converted with toPx and computed once for the class.
         */
        private val SPACE_SIZE = 24.toPx
    }
}
