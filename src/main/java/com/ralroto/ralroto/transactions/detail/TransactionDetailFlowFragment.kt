/*
 * Shows a bottom-sheet dialog that keeps its own stack of child screens in R.id.container.
 * newInstance puts a transaction ID and two flags in the arguments. onViewCreated reads them and
 * adds TransactionDetailFragment as the first entry. When the sheet was opened from a status
 * screen, it also pushes EditFavoriteTransactionFragment straight away. Child screens can reach
 * this host through withParentBottomSheet to call transitToFragment, goBack, openSupport or
 * repeatTransaction. The two methods that leave the sheet pick their navigation action from the
 * type of the fragment that hosts the sheet.
 */
package com.ralroto.ralroto.transactions.detail

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.backOrDismiss
import com.ralroto.ralroto.extensions.setupBehavior
import com.ralroto.ralroto.main.MainFragment
import com.ralroto.ralroto.main.MainFragmentDirections
import com.ralroto.ralroto.transactions.edit.EditFavoriteTransactionFragment
import com.ralroto.ralroto.transactions.favorite.FavoriteTransactionsFragment
import com.ralroto.ralroto.transactions.favorite.FavoriteTransactionsFragmentDirections
import com.ralroto.ralroto.transactions.transactions.TransactionsFragment
import com.ralroto.ralroto.transactions.transactions.TransactionsFragmentDirections
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TransactionDetailFlowFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before onCreateDialog runs, so the `theme` passed to the
        // BottomSheetDialog already reflects it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment_flow layout supplies R.id.container, which holds every child screen this
        // sheet shows.
        return inflater.inflate(R.layout.fragment_flow, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go to the host's backOrDismiss extension instead of the dialog's default
        // close, so back handling runs through this host.
        return object : BottomSheetDialog(requireActivity(), theme) {
            override fun onBackPressed() {
                this@TransactionDetailFlowFragment.backOrDismiss()
            }
        }.also { it.setupBehavior() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            val transactionId = bundle.getString(TRANSACTION_ID_KEY)
            val isFavoriteTransaction = bundle.getBoolean(IS_FAVORITE_TRANSACTION_KEY, false)
            // This flag is not kept in saved state, so it is read again from the arguments each
            // time the view is created, including after recreation.
            isFromStatus = bundle.getBoolean(IS_FROM_STATUS, false)

            // If the child manager has already restored its stack, the container is not empty and
            // nothing is added a second time. A missing ID leaves the sheet empty.
            if (transactionId != null && childFragmentManager.findFragmentById(R.id.container) == null) {
                val transactionDetailFragment = TransactionDetailFragment.newInstance(transactionId, isFavoriteTransaction)

                // The first screen also goes on the back stack, so the child stack count is 1 once
                // it is shown.
                childFragmentManager.beginTransaction()
                    .add(R.id.container, transactionDetailFragment)
                    .addToBackStack(TransactionDetailFragment::class.java.simpleName)
                    .commit()

                // Coming from status pushes the edit screen on top at once, which makes the count
                // 2.
                if (isFromStatus) {
                    val fragment = EditFavoriteTransactionFragment.newInstance(transactionId, null, null)
                    transitToFragment(fragment)
                }
            }
        }
    }

    fun openSupport() {
        // Any parent other than TransactionsFragment falls back to the MainFragment action.
        val action: NavDirections = when {
            parentFragment is TransactionsFragment -> {
                TransactionsFragmentDirections.actionTransactionsFragmentToSupportFragment()
            }
            else -> {
                MainFragmentDirections.actionMainFragmentToSupportFragment()
            }
        }

        findNavController().navigate(action)
    }

    fun repeatTransaction(transactionId: String) {
        // An unrecognised parent gives null, so no navigation happens, but the sheet is still
        // dismissed below.
        val action: NavDirections? = when {
            parentFragment is TransactionsFragment -> {
                TransactionsFragmentDirections.actionTransactionsFragmentToChooseCardsFragment(transactionId = transactionId)
            }
            parentFragment is FavoriteTransactionsFragment -> {
                FavoriteTransactionsFragmentDirections.actionFavoriteTransactionsFragmentToChooseCardsFragment(transactionId = transactionId)
            }
            parentFragment is MainFragment -> {
                MainFragmentDirections.actionMainFragmentToChooseCardsFragment(transactionId = transactionId)
            }
            else -> null
        }

        action?.let {
            findNavController().navigate(it)
        }
        dismiss()
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    fun goBack() {
        // Example: opened from status, the stack is [detail, edit], so the count is 2. Back then
        // closes the whole sheet instead of showing the detail screen underneath.
        if(isFromStatus && childFragmentManager.backStackEntryCount == BACKSTACK_SKIP_FIRST)
            dismiss()
        else
            backOrDismiss()
    }

    /**
     * Each replaced screen is recorded under its class name, so a back pop brings back the screen
     * it covered.
     */
    fun transitToFragment(newFragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.container, newFragment)
            .addToBackStack(newFragment::class.java.name)
            .commit()
    }

    private var isFromStatus = false

    companion object {
        const val TAG = "TransactionDetailFlowFragment"

        /**
         * The child back-stack count at which goBack dismisses the sheet for the status flow.
         */
        private const val BACKSTACK_SKIP_FIRST = 2

        private const val TRANSACTION_ID_KEY = "transaction_id_key"
        private const val IS_FROM_STATUS = "is_from_status_key"
        private const val IS_FAVORITE_TRANSACTION_KEY = "is_favorite_transaction_key"

        fun newInstance(
            id: String,
            isFavoriteTransaction: Boolean = false,
            isFromStatus: Boolean = false
        ): TransactionDetailFlowFragment {
            // The values are stored in the arguments Bundle rather than in fields, so they survive
            // recreation of the fragment.
            return TransactionDetailFlowFragment().also {
                it.arguments = Bundle().apply {
                    putString(TRANSACTION_ID_KEY, id)
                    putBoolean(IS_FROM_STATUS, isFromStatus)
                    putBoolean(IS_FAVORITE_TRANSACTION_KEY, isFavoriteTransaction)
                }
            }
        }
    }
}

/**
 * Runs the action only when the direct parent is this flow fragment. Any other parent, or none,
 * makes the call do nothing.
 */
inline fun Fragment.withParentBottomSheet(action: TransactionDetailFlowFragment.() -> Unit) {
    (parentFragment as? TransactionDetailFlowFragment)?.action()
}
