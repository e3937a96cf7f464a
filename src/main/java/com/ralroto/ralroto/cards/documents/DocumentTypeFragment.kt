/*
 * Shows a selectable list of document types and returns the chosen one to its caller. The optional
 * document id given to newInstance goes to the view model, which builds the list with that type
 * marked; the list comes back through documentTypes into the composite adapter. A row tap goes to
 * the view model, whose navigate-back event makes the fragment post a fragment result under
 * DOCUMENT_TYPE and then close itself.
 */
package com.ralroto.ralroto.cards.documents

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DividerItemDecorator
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.toPx
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter

import kotlinx.android.synthetic.main.fragment_document_type.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class DocumentTypeFragment : Fragment(R.layout.fragment_document_type) {

    companion object {
        private const val DOCUMENT_ID = "document_id"
        private val dividerHorizontalPadding = 24.toPx

        const val DOCUMENT_TYPE = "request_key_document_type"
        const val KEY_DOCUMENT_TYPE_ITEM = "key_document_type_item"

        /**
         * A null id is still stored, so no row starts selected.
         */
        fun newInstance(documentId: String? = null) = DocumentTypeFragment().apply {
            arguments = Bundle().apply {
                putString(DOCUMENT_ID, documentId)
            }
        }
    }

    private val viewModel: DocumentTypeViewModel by viewModel()

    private val adapter by lazy {
        CompositeDelegateAdapter(
            DocumentTypeDelegateAdapter(viewModel::onItemSelected)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val documentId = arguments?.getString(DOCUMENT_ID)

        // Runs on each view creation, but the view model ignores repeat calls, so a recreated view
        // keeps the existing list.
        viewModel.init(documentId)

        setupRecyclerView()
        setupObserver()
    }

    private fun setupObserver() {
        observe(viewModel.documentTypes, ::renderItems)
        observe(viewModel.navigateBackEvent, ::handleNavigateBack)
    }

    private fun setupRecyclerView() {
        requireView().vRecyclerView.apply {
            requireContext().drawable(R.drawable.divider_drawable)?.let {
                addItemDecoration(DividerItemDecorator(it, dividerHorizontalPadding))
            }
            adapter = this@DocumentTypeFragment.adapter
            layoutManager = LinearLayoutManager(this.context)
        }
    }

    /**
     * A null list from the LiveData is ignored rather than clearing the adapter.
     */
    private fun renderItems(items: List<Any>?) {
        items?.also(adapter::swapData)
    }

    private fun handleNavigateBack(event: Event<DocumentTypeItem?>?) {
        // When contentIfNotHandled yields null, nothing is posted and the screen stays open.
        event?.contentIfNotHandled?.also {
            setFragmentResult(
                DOCUMENT_TYPE, bundleOf(KEY_DOCUMENT_TYPE_ITEM to it)
            )
            navigateBack()
        }
    }

    private fun navigateBack() {
        // Inside a bottom sheet the parent's fragment manager owns the back stack; otherwise the
        // navigation controller pops it.
        when (parentFragment) {
            is BottomSheetDialogFragment -> parentFragmentManager.popBackStack()
            else -> findNavController().popBackStack()
        }
    }

}
