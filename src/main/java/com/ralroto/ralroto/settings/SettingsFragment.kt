/*
 * Shows the settings menu as a RecyclerView list and routes taps either to other screens or to
 * bottom sheets. SettingsViewModel supplies the item list and navigation events, which
 * setupObserver feeds into renderItems and handlePath, and taps flow back through
 * viewModel::onSettingItemClick. The language and theme sheets are shown on childFragmentManager,
 * where the UPDATE result listener picks up their choices. It saves each choice through the view
 * model and then recreates the activity so the new theme or language takes effect.
 */
package com.ralroto.ralroto.settings

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.language.SettingsLanguageFragment
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.menu.adapter.delegates.MenuListDelegate
import com.ralroto.ralroto.settings.SettingsViewModel.NavigationPath.OpenLanguage
import com.ralroto.ralroto.settings.SettingsViewModel.NavigationPath.OpenProfile
import com.ralroto.ralroto.settings.SettingsViewModel.NavigationPath.OpenSecurity
import com.ralroto.ralroto.settings.SettingsViewModel.NavigationPath.OpenTheme
import com.ralroto.ralroto.setuptheme.SettingsThemeFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : Fragment(R.layout.fragment_settings) {

    private val viewModel: SettingsViewModel by viewModel()
    private val divider by lazy {
        requireContext().drawable(R.drawable.divider_drawable)
    }
    /**
     * Lazy, so the requireContext() call in the divider only runs on first use in
     * setupRecyclerView, once the fragment is attached; the same adapter instance is kept for the
     * fragment's whole lifetime, across view recreation.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            MenuListDelegate(
                onMenuItemClick = viewModel::onSettingItemClick,
                divider = divider
            ),
            DividerDelegate(
                type = SPACE_24_DIVIDER,
                layoutId = R.layout.item_divider_24
            )
        )
    }

    /**
     * Remembers the last bottom sheet shown so that opening another one can dismiss it first.
     */
    private var dialog: BottomSheetDialogFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupObserver()

        view.findViewById<DmToolbar>(R.id.vToolbar).setOnLeftIconClickListener {
            findNavController().popBackStack()
        }

        // Bound to viewLifecycleOwner, so results only arrive while the view exists; one bundle
        // may carry a theme, a language, both or neither, and each is checked on its own.
        childFragmentManager.setFragmentResultListener(UPDATE, viewLifecycleOwner) { _, result ->
            val theme = result.getInt(SettingsThemeFragment.KEY_THEME, DEFAULT_VALUE)
            // getInt returns DEFAULT_VALUE when the key is absent, so -100 means no theme was
            // chosen; any other int, for example MODE_NIGHT_YES, is saved.
            if (theme != DEFAULT_VALUE) {
                viewModel.updateTheme(theme)
                updateUiWithNewChanges()
            }
            val language = result.getString(SettingsLanguageFragment.KEY_LANGUAGE)
            // Skips both the save and the activity restart when the sheet returns the language
            // that is already stored.
            if (language != null && language != UserInfo.language) {
                viewModel.updateLanguage(language)
                updateUiWithNewChanges()
            }
        }

    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SettingsFragment.adapter
        }
    }

    private fun setupObserver() {
        observe(viewModel.items, ::renderItems)
        observe(viewModel.navigateTo, ::handlePath)
    }

    private fun handlePath(event: Event<SettingsViewModel.NavigationPath>?) {
        // A null event, or one whose contentIfNotHandled is null, ends here without navigating.
        val path = event?.contentIfNotHandled ?: return
        // Profile and security use nav-graph actions, while language and theme open bottom sheets
        // whose results come back through the UPDATE listener.
        when (path) {
            OpenProfile -> findNavController().navigate(SettingsFragmentDirections.actionSettingsToProfile())
            OpenSecurity -> findNavController().navigate(SettingsFragmentDirections.actionSettingsToSecurity())
            OpenLanguage -> openBottomSheetFragment(
                SettingsLanguageFragment.newInstance(),
                "SettingsLanguageFragment"
            )
            OpenTheme -> openBottomSheetFragment(
                SettingsThemeFragment.newInstance(),
                "SettingsThemeFragment"
            )
        }
    }

    private fun renderItems(items: List<Any>?) {
        // A null list leaves the adapter's current data as it is.
        if (items == null) return
        adapter.swapData(data = items)
    }

    private fun updateUiWithNewChanges() {
        // The restart runs DELAY_MS (700 ms) later rather than inside the result callback; view?.
        // skips it when the view is already gone.
        view?.postDelayed({
            // Clearing the activity's ViewModelStore drops the view models it holds, so the
            // recreated activity gets fresh instances instead of retained ones.
            activity?.viewModelStore?.clear()
            ActivityCompat.recreate(requireActivity())
        }, DELAY_MS)
    }

    private fun openBottomSheetFragment(dialogLaunched: BottomSheetDialogFragment, tag: String) {
        // Dismissing the previous sheet first keeps at most one tracked sheet open; the tag only
        // names the fragment inside childFragmentManager.
        dialog?.dismiss()
        dialog = dialogLaunched
        dialog?.show(childFragmentManager, tag)
    }

    companion object {
        const val UPDATE = "update"
        /**
         * Fallback for a missing theme key, compared against the result before anything is saved.
         */
        private const val DEFAULT_VALUE = -100
        private const val DELAY_MS = 700L
    }

}
