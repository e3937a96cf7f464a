/*
 * Bottom sheet that hosts a card-choosing flow inside its own child fragment manager. On first
 * creation it stacks a ChooseCardFragment and, when a card was passed, an AddCardFragment above
 * it. Child screens reach the sheet through withParentBottomSheet to push screens with
 * transitToFragment, step back with goBack, or report errors. setSelectedCard publishes the chosen
 * card and the sender flag as a fragment result under SELECTED_CARD, then dismisses the sheet.
 * Build it with newInstance, because onViewCreated and setSelectedCard read the arguments that it
 * sets.
 */
package com.ralroto.ralroto.cards.choose_card

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.add.AddCardFragment
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.extensions.backOrDismiss
import com.ralroto.ralroto.extensions.setupBehavior
import com.ralroto.ralroto.extensions.showErrorAlert
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

class ChooseCardFlowFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "ChooseCardFlowFragment"
        private const val KEY_RECEIVER_COUNTRY_CODE = "key_receiver_country_code"
        const val KEY_IS_SENDER = "isSender"
        const val KEY_CARD = "card"
        const val KEY_SELECTED_CARD = "key_selected_card"
        const val SELECTED_CARD = "request_selected_card"

        /**
         * Nullable card and country code are stored as given, so later reads of them return null.
         */
        fun newInstance(
            isSender: Boolean,
            card: SelectedCard? = null,
            receiverCountryCode: String? = null
        ): ChooseCardFlowFragment {
            return ChooseCardFlowFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_IS_SENDER, isSender)
                    putParcelable(KEY_CARD, card)
                    putString(KEY_RECEIVER_COUNTRY_CODE, receiverCountryCode)
                }
            }
        }
    }

    private val stringsProvider: StringsProvider by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog reads theme to build the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // System back goes through backOrDismiss instead of the dialog's default close.
        val dialog = object : BottomSheetDialog(requireActivity(), theme) {
            override fun onBackPressed() {
                this@ChooseCardFlowFragment.backOrDismiss()
            }
        }
        dialog.setupBehavior()
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments are treated as the receiver flow, with isSender false.
        val isSender = arguments?.getBoolean(KEY_IS_SENDER) ?: false
        val card = arguments?.getParcelable<SelectedCard>(KEY_CARD)
        val receiverCountryCode = arguments?.getString(KEY_RECEIVER_COUNTRY_CODE)
        // A restored sheet gets its screens back from the child fragment manager.
        if (childFragmentManager.findFragmentById(R.id.container) != null) return

        // The chooser is always the bottom screen and is put on the back stack under its simple
        // class name.
        childFragmentManager
            .beginTransaction()
            .add(R.id.container, ChooseCardFragment.newInstance(isSender, receiverCountryCode))
            .addToBackStack(ChooseCardFragment::class.java.simpleName)
            .commit()


        // With a preselected card, the add screen is stacked above the chooser, so going back from
        // it returns to the chooser.
        if (card != null) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.container, AddCardFragment.newInstance(isSender, card, receiverCountryCode))
                .addToBackStack(AddCardFragment::class.java.simpleName)
                .commit()
        }
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    fun goBack() {
        backOrDismiss()
    }

    fun setSelectedCard(selectedCard: SelectedCard) {
        // The listener must be registered on the parent fragment manager for SELECTED_CARD, and
        // the sender flag may be null if arguments are missing.
        setFragmentResult(
            SELECTED_CARD, bundleOf(
                KEY_SELECTED_CARD to selectedCard,
                KEY_IS_SENDER to arguments?.getBoolean(KEY_IS_SENDER)
            )
        )
        // The result is set before dismissing, so the listener receives it as the sheet closes.
        dismiss()
    }

    /**
     * replace removes the current screen, and the back-stack entry lets going back restore it;
     * entries here use the full class name rather than the simple name.
     */
    fun transitToFragment(newFragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.container, newFragment)
            .addToBackStack(newFragment.javaClass.name)
            .commit()
    }

    fun showError(dmException: DmException) {
        // The exception message is localized through the injected StringsProvider.
        showErrorAlert(dmException.getLocalizedMessage(stringsProvider))
    }
}

/**
 * Nothing runs when the fragment is not hosted directly inside a ChooseCardFlowFragment.
 */
fun Fragment.withParentBottomSheet(action: ChooseCardFlowFragment.() -> Unit) {
    (parentFragment as? ChooseCardFlowFragment)?.let { action(it) }
}
