/*
 * Runs the language setup step. It asks LanguageViewModel to load its list and renders each
 * emitted list through a composite adapter, whose language delegate sends taps back to the view
 * model. On Next it navigates to theme setup, notifies the view model, then recreates the
 * activity.
 */
package com.ralroto.ralroto.language

import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DividerItemDecorator
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.observe
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter

import org.koin.androidx.viewmodel.ext.android.viewModel

class LanguageSetupFragment : Fragment(R.layout.fragment_language_setup) {
  private val viewModel by viewModel<LanguageViewModel>()

  /**
   * Built when the fragment is constructed, before any view exists; the lambda reads viewModel
   * only when a row is tapped.
   */
  private val adapter = CompositeDelegateAdapter(
      LanguageDelegateAdapter { viewModel.onItemSelected(it) })

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewModel.init(false)

    setupObserver()
    setupAdapter()

    // Navigation is requested first and the activity is recreated last, so onNextClick runs while
    // the fragment is still attached.
    requireView().findViewById<DmButtonWithIcon>(R.id.vNextButton).setOnClickListener {
      findNavController().navigate(R.id.action_LanguageSetupFragment_to_ThemeSetupFragment)
      viewModel.onNextClick()
      ActivityCompat.recreate(requireActivity())
    }
  }

  private fun setupObserver() {
    // renderItems runs for each value that languageData emits while this fragment observes it.
    observe(viewModel.languageData, ::renderItems)
  }

  private fun setupAdapter() {
    // The divider is added only when the drawable resolves; otherwise the list has no separators.
    requireContext().drawable(R.drawable.divider_drawable)?.let {
      val decoration = DividerItemDecorator(it)
      requireView().findViewById<RecyclerView>(R.id.vRecyclerView).addItemDecoration(decoration)
    }
    requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = adapter
    requireView().findViewById<RecyclerView>(R.id.vRecyclerView).layoutManager = LinearLayoutManager(context)
  }

  private fun renderItems(dataItems: List<Any>?) {
    // A null emission keeps the current rows instead of clearing them.
    dataItems?.let {
      adapter.swapData(dataItems)
    }
  }
}
