/*
 * Shows a five-column grid of transaction icons with the current one highlighted, and closes once
 * one is picked. The icon given to newInstance travels through the arguments Bundle into the view
 * model, which publishes items to the adapter. A click goes back to the view model, whose state
 * event makes this fragment call goBack inside withParentBottomSheet.
 */
package com.ralroto.ralroto.transactions.choose_icon

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.component.decoration.GridPaddingItemDecoration
import com.ralroto.ralroto.component.decoration.SpanningGridLayoutManager
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.transactions.detail.withParentBottomSheet
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_choose_icon.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChooseTransactionIconFragment : Fragment(R.layout.fragment_choose_icon) {

    private val viewModel: ChooseTransactionIconViewModel by viewModel()

    /**
     * Built lazily so that the view model exists first; each icon click is forwarded to
     * viewModel.iconClicked.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            IconDelegateAdapter(viewModel::iconClicked)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when no icon was stored in the arguments, and then no item is marked selected.
        val icon = arguments?.getString(TRANSACTION_ICON_KEY)
        viewModel.setIcon(icon)
        // The arrow leaves without changing anything, while picking an icon leaves through
        // handleState.
        view.vArrow.setOnClickListener { withParentBottomSheet { goBack() } }
        setupRecyclerView()
        setupObserver()
    }

    private fun setupRecyclerView() {
        requireView().vRecyclerView.apply {
            setHasFixedSize(true)
            // With 15 icons and 5 columns, the grid fills exactly three rows.
            layoutManager = SpanningGridLayoutManager(requireContext(), NUMBER_OF_COLUMNS, RecyclerView.VERTICAL, false)
            adapter = this@ChooseTransactionIconFragment.adapter
            addItemDecoration(
                GridPaddingItemDecoration(
                    0, ROW_DISTANCE, 0, 0
                )
            )
        }
    }

    private fun setupObserver() {
        with(viewModel) {
            this@ChooseTransactionIconFragment.observe(items, ::renderItems)
            this@ChooseTransactionIconFragment.observe(state, ::handleState)
        }
    }

    private fun handleState(event: Event<String>?) {
        // Acts only when contentIfNotHandled gives non-null content; the chosen icon string itself
        // is not used here.
        event?.contentIfNotHandled?.let {
            withParentBottomSheet {
                goBack()
            }
        }
    }

    private fun renderItems(items: List<Any>?) {
        // A null list is ignored, and the adapter keeps its current data.
        items?.let { adapter.swapData(it) }
    }

    companion object {

        const val TAG = "ChooseTransactionIconFragment"

        private const val TRANSACTION_ICON_KEY = "transaction_icon_key"

        private val ROW_DISTANCE = 16.toPx
        private const val NUMBER_OF_COLUMNS = 5

        fun newInstance(icon: String?): ChooseTransactionIconFragment =
            ChooseTransactionIconFragment().also {
                // onViewCreated reads the icon back from here, and a null icon is stored as null.
                it.arguments = Bundle().apply {
                    putString(TRANSACTION_ICON_KEY, icon)
                }
            }
    }
}
