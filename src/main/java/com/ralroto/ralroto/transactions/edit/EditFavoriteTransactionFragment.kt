/*
 * Lets the user rename a favorite transaction and pick a new icon, then save it. The fragment
 * reads the id, name and icon from its arguments, hands them to the view model, and fills the name
 * field and icon image. Name edits, save clicks and icon clicks go to the view model. Observers
 * then enable the save button from form validity, open the icon picker, refresh the icon image,
 * and close the parent bottom sheet once saving succeeds.
 */
package com.ralroto.ralroto.transactions.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.transactions.mapToIconRes
import com.ralroto.ralroto.transactions.choose_icon.ChooseTransactionIconFragment
import com.ralroto.ralroto.transactions.detail.withParentBottomSheet
import kotlinx.android.synthetic.main.fragment_edit_favorite_transaction.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditFavoriteTransactionFragment : Fragment(R.layout.fragment_edit_favorite_transaction) {

    companion object {
        const val TAG = "EditFavoriteTransactionFragment"

        private const val TRANSACTION_ID_KEY = "transaction_id_key"
        private const val TRANSACTION_NAME_KEY = "transaction_name_key"
        private const val TRANSACTION_ICON_KEY = "transaction_icon_key"

        /**
         * Only the id is required; name and icon may be null and are stored as null arguments.
         */
        fun newInstance(
            id: String,
            name: String?,
            icon: String?
        ): EditFavoriteTransactionFragment {
            val fragment = EditFavoriteTransactionFragment()
            fragment.arguments = Bundle().apply {
                putString(TRANSACTION_ID_KEY, id)
                putString(TRANSACTION_NAME_KEY, name)
                putString(TRANSACTION_ICON_KEY, icon)
            }

            return fragment
        }
    }

    private val viewModel by viewModel<EditFavoriteTransactionsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an id nothing is sent to the view model and the field stays empty, but the
        // listeners below are still attached.
        arguments?.getString(TRANSACTION_ID_KEY)
            ?.also { id ->
                val name = arguments?.getString(TRANSACTION_NAME_KEY)
                val icon = arguments?.getString(TRANSACTION_ICON_KEY)

                viewModel.setTransactionInfo(id, name, icon)

                // The text is set before the watcher is added, so filling the field does not call
                // onNameChange.
                vInputName.setText(name)
                vTransactionIcon.setImageResource(icon.mapToIconRes())
            }

        vInputName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is skipped, so the view model only receives real text.
                s?.toString()?.also { viewModel.onNameChange(it) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        vBtnSave.setOnClickListener { viewModel.editTransactionClicked() }

        vTransactionIcon.setOnClickListener { viewModel.onIconClicked() }

        setupObserver()
    }

    private fun setupObserver() {
        observe(
            viewModel.isFormValid
        ) { vBtnSave.isEnabled = it ?: false }

        observe(viewModel.state, ::handleState)
        observe(viewModel.navigateToIcon, ::handleOpenIcon)
        observe(viewModel.icon, ::handleIconChange)
    }

    private fun handleOpenIcon(event: Event<String?>?) {
        // Nothing happens unless contentIfNotHandled yields a non-null icon, which is passed to
        // the picker as its starting choice.
        event?.contentIfNotHandled?.also { icon ->
            withParentBottomSheet {
                transitToFragment(ChooseTransactionIconFragment.newInstance(icon))
            }
        }
    }

    private fun handleIconChange(icon: String?) {
        // A null icon leaves the current image unchanged.
        icon?.also { vTransactionIcon.setImageResource(it.mapToIconRes()) }
    }

    private fun handleState(result: ResultWrapper<Any, Throwable>?) {
        // Only SUCCESS acts; any other state, or a null result, is ignored.
        when (result?.stateIfNotHandled) {
            ResultWrapper.State.SUCCESS -> withParentBottomSheet { goBack() }
            else -> {
            }
        }
    }
}
