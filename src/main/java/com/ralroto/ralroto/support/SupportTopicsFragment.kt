/*
 * Shows a bottom sheet of support topics. It passes the topic id from its arguments to the view
 * model, draws each list the view model publishes through a composite delegate adapter, and closes
 * itself when a navigate-back event arrives. Topic taps go from SubjectDelegateAdapter to
 * viewModel.onItemSelected, which also produces that event. onViewCreated calls init before it
 * starts observing.
 */
package com.ralroto.ralroto.support

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.adapter.delegates.TitleDialogItemDelegate
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

class SupportTopicsFragment : BottomSheetDialogFragment() {

    private val viewModel by viewModel<SupportTopicsViewModel>()

    /**
     * Built on first use in setupRecyclerView. The two divider delegates are keyed by
     * SPACE_24_DIVIDER and DIVIDER_LINE, the same keys the view model puts on its DividerItem
     * rows, so each divider gets its own layout.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            SubjectDelegateAdapter(viewModel::onItemSelected),
            TitleDialogItemDelegate(),
            DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
            DividerDelegate(DIVIDER_LINE, R.layout.item_divider_line)
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_support_topics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when newInstance got a null id; then no topic row is marked selected.
        val topicId = arguments?.getString(TOPIC_ID)
        // The view model ignores every init after the first, so a recreated view does not start a
        // second collection of topics.
        viewModel.init(topicId = topicId)

        setupRecyclerView()
        setupObserver()
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    private fun setupRecyclerView() {
        // view!! only holds because this runs from onViewCreated, after onCreateView has returned
        // the inflated layout.
        with(view!!.findViewById<RecyclerView>(R.id.vRecyclerView)) {
            adapter = this@SupportTopicsFragment.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun setupObserver() {
        observe(viewModel.items, ::renderItems)
        observe(viewModel.navigateBackEvent, ::handleNavigateBack)
    }

    private fun renderItems(items: List<Any>?) {
        // The view model can publish null when the repository emits no topics; such updates leave
        // the current rows in place.
        items ?: return
        adapter.swapData(items)
    }

    private fun handleNavigateBack(event: Event<SupportTopicItem>?) {
        // Returns early when the event is null or contentIfNotHandled gives null; only a non-null
        // content closes the sheet.
        event?.contentIfNotHandled ?: return

        dismiss()
    }

    /**
     * onCreateDialog reads this through theme, so the BottomSheetDialog is created with this
     * style.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    companion object {
        private const val TOPIC_ID = "topic_id"
        const val TAG = "SupportTopicsFragment"

        /**
         * The id goes into the arguments bundle, which the framework restores when it recreates
         * the fragment, so onViewCreated can still read it.
         */
        fun newInstance(topicId: String?) = SupportTopicsFragment().apply {
            arguments = Bundle().apply { putString(TOPIC_ID, topicId) }
        }
    }
}
