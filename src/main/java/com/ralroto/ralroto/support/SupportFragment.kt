/*
 * Shows the support form as a list of input and spinner rows, all driven by SupportViewModel. The
 * view model publishes the rows, the form validity and navigation events, and the fragment renders
 * them. Text edits and subject taps go back to the view model through the delegates. A subject tap
 * opens a topics dialog. A successful send shows a confirmation whose dismissal leaves the screen.
 */
package com.ralroto.ralroto.support

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.profile.adapter.delegates.InputItemDelegate
import com.ralroto.ralroto.profile.adapter.delegates.SpinnerItemDelegate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_support.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SupportFragment : Fragment(R.layout.fragment_support) {
    private val viewModel: SupportViewModel by viewModel()
    private var dialog: SupportTopicsFragment? = null
    /**
     * Built lazily on its first use in setupRecyclerView, with row edits and subject taps routed
     * to the view model.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            InputItemDelegate(viewModel::onValueChange),
            SpinnerItemDelegate(viewModel::onSubjectClicked)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupObserver()
        vToolbar.setOnLeftIconClickListener { findNavController().popBackStack() }
        vBtnSendMessage.setOnClickListener { viewModel.onSendMessageClicked() }
    }

    private fun setupRecyclerView() {
        vRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        vRecyclerView.adapter = adapter
    }

    private fun setupObserver() {
        observe(viewModel.items, ::renderItems)
        observe(viewModel.navigateTo, ::handlePath)
        // A null validity value keeps the send button disabled.
        observe(viewModel.isFormValid) { vBtnSendMessage.isEnabled = it ?: false }
    }

    private fun handlePath(event: Event<SupportViewModel.NavigationPath?>?) {
        // Acts only when contentIfNotHandled is non-null and otherwise ignores the event.
        event?.contentIfNotHandled?.let { path ->
            when(path) {
                is SupportViewModel.NavigationPath.OpenSubject -> {
                    // Dismisses any earlier topics dialog before replacing it, so the field tracks
                    // just one open dialog.
                    dialog?.dismiss()
                    dialog = SupportTopicsFragment.newInstance(path.topicId)
                    dialog?.show(childFragmentManager)
                }
                SupportViewModel.NavigationPath.Back -> showSuccessDialog()
            }
        }
    }

    private fun showSuccessDialog() {
        val builder = MaterialAlertDialogBuilder(requireContext())
        with(builder) {
            setTitle(R.string.attention)
            setMessage(R.string.support_success_message)
            setCancelable(true)
            setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            // This pops the back stack on any dismissal: the OK button, a cancel by tapping
            // outside, or back.
            setOnDismissListener { findNavController().popBackStack() }

            create()
            show()
        }
    }

    private fun renderItems(items: List<Any>?) {
        // A null list leaves the current rows in place.
        items?.let(adapter::swapData)
    }
}
