/*
 * Shows the language list as a bottom sheet in settings mode and returns the choice to the caller
 * as a fragment result. onViewCreated asks LanguageViewModel to build its settings rows and
 * observes languageData to feed a composite delegate adapter. Row taps go back to the view model
 * through the adapter's callback. The save button posts the selected tag under
 * SettingsFragment.UPDATE with KEY_LANGUAGE and closes the sheet.
 */
package com.ralroto.ralroto.language

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.settings.SettingsDetailTitleItemDelegate
import com.ralroto.ralroto.settings.SettingsFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter

import org.koin.androidx.viewmodel.ext.android.getViewModel

class SettingsLanguageFragment : BottomSheetDialogFragment() {

    /**
     * The view model is resolved lazily, on first use in onViewCreated or a row tap, rather than
     * when the fragment is constructed.
     */
    private val viewModel: LanguageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<LanguageViewModel>()
    }

    /**
     * Each DividerDelegate is bound to the same type constant that the view model puts in
     * DividerItem, so spacer and line dividers get their own layouts.
     */
    private val adapter = CompositeDelegateAdapter(
        LanguageDelegateAdapter { viewModel.onItemSelected(it) },
        SettingsDetailTitleItemDelegate(),
        DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
        DividerDelegate(
            DIVIDER_LINE,
            R.layout.item_divider_line_without_margin
        )
    )

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_system, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilds the rows from the stored language each time the view is created.
        viewModel.init(true)
        setupObserver()
        setupAdapter()
        // The sheet is dismissed even when no language was tapped, and in that case no result is
        // sent.
        requireView().findViewById<DmButtonWithIcon>(R.id.vBtnSave).setOnClickListener {
            viewModel.selectedLanguage.value?.let {
                setFragmentResult(
                    SettingsFragment.UPDATE,
                    bundleOf(KEY_LANGUAGE to it.locale.toLanguageTag())
                )
            }
            dismiss()
        }
    }

    fun show(fm: FragmentManager) = show(fm, TAG)

    private fun setupObserver() {
        observe(viewModel.languageData, ::renderItems)
    }

    private fun setupAdapter() {
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).layoutManager = LinearLayoutManager(context)
    }

    /**
     * Null values are ignored, so the adapter keeps its current rows.
     */
    private fun renderItems(items: List<Any>?) {
        items?.let {
            adapter.swapData(items)
        }
    }

    companion object {
        const val TAG = "SettingsLanguageFragment"
        const val KEY_LANGUAGE = "key_language"

        fun newInstance(): SettingsLanguageFragment {
            return SettingsLanguageFragment()
        }
    }
}
