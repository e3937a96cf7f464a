/*
 * Shows an editable profile form as a RecyclerView list whose items come from ProfileViewModel,
 * and sends each edit and each save tap back to that view model. Three LiveData streams drive the
 * screen: form validity enables the save button, profile state controls the loader and list
 * content, and update state controls the button spinner, error alerts and leaving the screen. The
 * country row opens the country search screen. Its result comes back through the parent fragment
 * manager and is handed to selectCountry.
 */
package com.ralroto.ralroto.profile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_20_DIVIDER
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.profile.adapter.delegates.CountryInputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.InputPairItemDelegate
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.CountrySearchFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : Fragment(R.layout.fragment_profile) {

    private val viewModel by viewModel<ProfileViewModel>()
    private val stringsProvider: StringsProvider by inject()
    /**
     * Built on first use in setupRecyclerView. The two input delegates forward every value change
     * to onValueChange, while the country delegate only navigates and never edits a value itself.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            InputItemDelegate(viewModel::onValueChange),
            InputPairItemDelegate(viewModel::onValueChange),
            CountryInputItemDelegate { navigateToCountrySearch() },
            DividerDelegate(SPACE_20_DIVIDER, R.layout.item_divider_20)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupObserver()

        requireView().vToolbar.setOnLeftIconClickListener { findNavController().popBackStack() }
        requireView().vBtnSave.setOnClickListener { viewModel.saveProfile() }

        // The result key must match the one CountrySearchFragment uses when it sets its result.
        // Passing this fragment as the lifecycle owner means the result is delivered only while it
        // is at least started. The bundle is expected to hold a CountryItem under
        // KEY_COUNTRY_ITEM.
        parentFragmentManager.setFragmentResultListener(
            CountrySearchFragment.COUNTRY, this
        ) { _, bundle ->
            val countryItem = bundle.getSerializable(CountrySearchFragment.KEY_COUNTRY_ITEM) as CountryItem
            viewModel.selectCountry(countryItem)
        }
    }

    private fun navigateToCountrySearch() {
        findNavController().navigate(ProfileFragmentDirections.actionProfileToCountrySearch())
    }

    private fun setupRecyclerView() {
        requireView().vRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ProfileFragment.adapter
            // Lets the RecyclerView take focus before its input children are offered it.
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        }
    }

    private fun setupObserver() {
        viewLifecycleOwner.observe(viewModel.isFormValid()) {
            // A null validity value counts as invalid, so the button stays disabled until the view
            // model reports true.
            requireView().vBtnSave.isEnabled = it ?: false
        }

        viewLifecycleOwner.observe(viewModel.getProfileState(), ::handleProfileState)
        viewLifecycleOwner.observe(viewModel.getUpdateState(), ::handleUpdateState)
    }

    private fun handleProfileState(state: ResultWrapper<List<Any>, Throwable>?) {
        when (state?.state) {
            ResultWrapper.State.LOADING -> {
                requireView().vProgressBar.visible()
            }
            ResultWrapper.State.SUCCESS -> {
                requireView().vProgressBar.gone()
                // Content is revealed only on success, so after a failure it stays hidden and only
                // the loader is removed.
                requireView().vProfileContent.visible()
                // A null data list leaves the adapter's current items in place.
                state.data?.let(adapter::swapData)
            }
            ResultWrapper.State.FAILURE -> {
                requireView().vProgressBar.gone()
            }
            null -> Unit
        }
    }

    private fun handleUpdateState(state: ResultWrapper<Any, Throwable>?) {
        when (state?.state) {
            ResultWrapper.State.LOADING -> {
                requireView().vBtnSave.setProgress(true)
            }
            ResultWrapper.State.SUCCESS -> {
                requireView().vBtnSave.setProgress(false)
                // After a successful save, the screen returns to the previous destination.
                findNavController().popBackStack()
            }
            ResultWrapper.State.FAILURE -> {
                (state.error as? DmException)?.let {
                    showErrorAlert(it.getLocalizedMessage(stringsProvider))
                }
                requireView().vBtnSave.setProgress(false)
            }
            null -> Unit
        }
    }
}
