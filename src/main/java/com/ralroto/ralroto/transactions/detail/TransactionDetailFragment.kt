/*
 * Shows one transaction's details as a list of mixed item kinds and turns the view model's outputs
 * into screen actions. When the view is created, the transaction id and favorite flag are read
 * from the arguments and passed to the view model's init. The list is then wired to a composite
 * delegate adapter, and five view-model streams are observed. List state replaces the adapter's
 * data. Navigation, favorite-action and delete-confirmation streams lead to calls through
 * withParentBottomSheet, a share chooser or a confirmation dialog. newInstance is what stores the
 * two arguments that onViewCreated reads back.
 */
package com.ralroto.ralroto.transactions.detail

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_20_DIVIDER
import com.ralroto.ralroto.core.adapter.delegates.ActionItemDelegate
import com.ralroto.ralroto.core.adapter.delegates.BottomSheetLineItemDelegate
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.transactions.detail.adapter.delegates.TransactionDetailCardItemDelegate
import com.ralroto.ralroto.transactions.detail.adapter.delegates.TransactionDetailCommissionItemDelegate
import com.ralroto.ralroto.transactions.detail.adapter.delegates.TransactionDetailInfoItemDelegate
import com.ralroto.ralroto.transactions.detail.adapter.delegates.TransactionDetailStatusItemDelegate
import com.ralroto.ralroto.transactions.detail.adapter.delegates.TransactionDetailTitleItemDelegate
import com.ralroto.ralroto.transactions.edit.EditFavoriteTransactionFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TransactionDetailFragment : Fragment(R.layout.fragment_choose_card) {
    private val viewModel by viewModel<TransactionDetailViewModel>()

    private val resourcesProvider: ResourcesProvider by inject()
    /**
     * Lazy, so the theme is read once, the first time the adapter builds its card delegate.
     */
    private val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When there are no arguments or no id, init is never called, but the list and the
        // observers are still set up.
        arguments?.let {
            val transactionId = it.getString(TRANSACTION_ID_KEY)
            // Falls back to false when the key is absent, matching the default in newInstance.
            val isFavoriteTransaction = it.getBoolean(IS_FAVORITE_TRANSACTION_KEY, false)

            transactionId?.let { viewModel.init(transactionId, isFavoriteTransaction) }
        }

        // The list must be set up before the observers, because handleState writes into the
        // adapter the list displays.
        setupRecyclerView()
        setupObserver()
    }

    /**
     * The dialog is built only when contentIfNotHandled yields a non-null value; a null event or
     * an already handled one shows nothing.
     */
    private fun showDeleteDialog(event: Event<Unit>?) {
        event?.contentIfNotHandled?.let {
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.attention)
                setMessage(R.string.delete_favorite)
                setCancelable(true)
                // Confirming hands the deletion to the view model; the outcome comes back through
                // the observed streams rather than through this callback.
                setPositiveButton(R.string.delete) { _: DialogInterface, _: Int ->
                    viewModel.deleteTransactionFromFavorites()
                }
                setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                    dialog.cancel()
                }
                create()
                show()
            }
        }
    }

    /**
     * Lazy, so it is created on first use in setupRecyclerView, once viewModel and
     * resourcesProvider can be reached. Action rows send clicks to onTransactionActionClick. The
     * three DividerDelegate instances each pair one divider key with its own layout, so each
     * divider kind in the list gets its own spacing or line.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            TransactionDetailTitleItemDelegate(),
            TransactionDetailCardItemDelegate(isDarkTheme),
            TransactionDetailInfoItemDelegate(),
            ActionItemDelegate(viewModel::onTransactionActionClick),
            BottomSheetLineItemDelegate(),
            TransactionDetailCommissionItemDelegate(),
            TransactionDetailStatusItemDelegate(),
            DividerDelegate(
                SPACE_20_DIVIDER,
                R.layout.item_divider_20
            ),
            DividerDelegate(
                SPACE_16_DIVIDER,
                R.layout.item_divider_16
            ),
            DividerDelegate(
                DIVIDER_LINE,
                R.layout.item_divider_line
            )
        )
    }

    private fun setupRecyclerView() {
        // The fragment reuses the choose-card layout, so the list is looked up by that layout's
        // vRecyclerView id.
        val rvTransactionList: RecyclerView = requireView().findViewById(R.id.vRecyclerView)
        rvTransactionList.layoutManager = LinearLayoutManager(requireContext())
        rvTransactionList.adapter = adapter
    }

    /**
     * Every handler takes a nullable value and does nothing on null, so empty emissions are
     * harmless.
     */
    private fun setupObserver() {
        observe(viewModel.state, ::handleState)
        observe(viewModel.navigateTo, ::handlePath)
        observe(viewModel.favActionState, ::handleFavState)
        observe(viewModel.transactionActionState, ::handleTransactionState)
        observe(viewModel.showDeleteConfirmation, ::showDeleteDialog)
    }

    /**
     * Share is handled here with a system intent; support, edit and repeat are forwarded through
     * withParentBottomSheet with the values carried by the path.
     */
    private fun handlePath(event: Event<TransactionDetailViewModel.NavigationPath>?) {
        event?.contentIfNotHandled?.let {
            when (it) {
                TransactionDetailViewModel.NavigationPath.OpenSupport -> {
                    withParentBottomSheet { openSupport() }
                }

                is TransactionDetailViewModel.NavigationPath.OpenEditTransaction -> {
                    withParentBottomSheet {
                        transitToFragment(
                            EditFavoriteTransactionFragment.newInstance(
                                it.transactionId,
                                it.name,
                                it.icon
                            )
                        )
                    }
                }

                is TransactionDetailViewModel.NavigationPath.RepeatTransaction -> {
                    withParentBottomSheet { repeatTransaction(it.transactionId) }
                }

                is TransactionDetailViewModel.NavigationPath.ShareTransaction -> {
                    // The URL is sent as plain text; the chooser with a null title lets the user
                    // pick the receiving app each time.
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, it.url)
                        type = "text/plain"
                    }
                    val shareIntent = Intent.createChooser(sendIntent, null)
                    startActivity(shareIntent)
                }

                else -> {}
            }
        }
    }

    /**
     * A null list keeps what is shown; a non-null list replaces the whole adapter content, with
     * each item rendered by whichever delegate handles its type.
     */
    private fun handleState(result: List<Any>?) {
        result?.let {
            adapter.swapData(it)
        }
    }

    /**
     * Only SUCCESS acts, asking the parent to go back once the favorite action completes; loading
     * or error states are ignored here.
     */
    private fun handleFavState(result: ResultWrapper<Any, Throwable>?) {
        result?.state?.let {
            when (it) {
                ResultWrapper.State.SUCCESS -> {
                    withParentBottomSheet { goBack() }
                }

                else -> {}
            }
        }
    }

    private fun handleTransactionState(result: ResultWrapper<Any, Throwable>?) {
        result?.state?.let {
            when (it) {
                ResultWrapper.State.SUCCESS -> {
                }

                else -> {
                }
            }
        }
    }

    companion object {
        const val TAG = "TransactionBottomSheetFragment"

        private const val TRANSACTION_ID_KEY = "transaction_id_key"
        private const val IS_FAVORITE_TRANSACTION_KEY = "is_favorite_transaction_key"

        /**
         * Both values are stored under the private keys that onViewCreated reads back.
         */
        fun newInstance(id: String, isFavoriteTransaction: Boolean = false) =
            TransactionDetailFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString(TRANSACTION_ID_KEY, id)
                    this.putBoolean(IS_FAVORITE_TRANSACTION_KEY, isFavoriteTransaction)
                }
            }
    }
}
