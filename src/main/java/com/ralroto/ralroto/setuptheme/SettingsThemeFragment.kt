/*
 * A bottom sheet that lists theme choices and hands the chosen one back to its caller. Lists from
 * the view model's themeData are swapped into a composite adapter, which can mix theme rows, title
 * rows and two kinds of divider. Tapping a row passes its ThemeItem to the view model. Save closes
 * the sheet and posts the view model's selectedTheme as a fragment result under
 * SettingsFragment.UPDATE. The view model is initialised before the observer and adapter are set
 * up.
 */
package com.ralroto.ralroto.setuptheme

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.settings.SettingsDetailTitleItemDelegate
import com.ralroto.ralroto.settings.SettingsFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_settings_system.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsThemeFragment : BottomSheetDialogFragment() {

    /**
     * Koin resolves the view model lazily on first access and scopes it to this fragment.
     */
    private val viewModel by viewModel<ThemeSetupViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passing this.theme uses the getTheme override, so the sheet is styled with
        // BottomSheetDialogTheme.
        return BottomSheetDialog(
                requireContext(),
                this.theme
        )
    }

    /**
     * The adapter is built with the fragment, before any view exists; its click lambda reads
     * viewModel only when a row is tapped.
     */
    private val adapter =
            CompositeDelegateAdapter(
                    ThemeDelegateAdapter{
                        viewModel.onItemSelected(it)
                    },
                    SettingsDetailTitleItemDelegate(),
                    DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
                    DividerDelegate(DIVIDER_LINE,
                            R.layout.item_divider_line_without_margin)
            )

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_system, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing true here sets this sheet apart from ThemeSetupFragment, which passes false.
        viewModel.init(isSettings = true)
        setupObserver()
        setupAdapter()
        vBtnSave.setOnClickListener {
            // The sheet closes on every tap, but a result is posted only when selectedTheme holds
            // a value; with null, nothing is sent.
            dialog?.cancel()
            viewModel.selectedTheme.value?.let {
                setFragmentResult(SettingsFragment.UPDATE, bundleOf(KEY_THEME to it.theme))
            }
        }
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    private fun setupObserver() {
        // Each emission of themeData goes to renderItems.
        observe(viewModel.themeData, ::renderItems)
    }

    private fun setupAdapter() {
        vRecyclerView.adapter = adapter
        vRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    private fun renderItems(items: List<Any>?) {
        items?.let {
            // The whole list is replaced on every emission, and null emissions are ignored.
            adapter.swapData(it)
        }
    }

    companion object {
        /**
         * Receivers read the Int from ThemeItem.theme under this key.
         */
        const val KEY_THEME = "key_theme"
        const val TAG = "SettingsThemeFragment"
        fun newInstance() = SettingsThemeFragment()
    }
}
