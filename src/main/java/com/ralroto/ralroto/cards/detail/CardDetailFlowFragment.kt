package com.ralroto.ralroto.cards.detail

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
import com.ralroto.ralroto.cards.CardItem
import com.ralroto.ralroto.extensions.backOrDismiss
import com.ralroto.ralroto.extensions.setupBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that keeps its own child back stack of card screens (detail, edit, country and
 * document pickers) in R.id.container. Children reach it through withParentBottomSheet.
 */
class CardDetailFlowFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_flow, container, false)
    }

    /**
     * Back on the dialog pops the inner screen first and closes the sheet only from the detail
     * screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireActivity(), theme) {
            override fun onBackPressed() {
                this@CardDetailFlowFragment.backOrDismiss()
            }
        }.also { it.setupBehavior() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child fragment manager keeps its screens while the sheet's view is made again.
        val card = arguments?.getParcelable<CardItem>(CARD_KEY)
        if (childFragmentManager.findFragmentById(R.id.container) == null && card != null) {
            childFragmentManager.beginTransaction()
                .add(R.id.container, CardDetailFragment.newInstance(card))
                .addToBackStack(CardDetailFragment::class.java.simpleName)
                .commit()
        }
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    /**
     * Children go back only after a card was deleted or saved, so the screen that opened the sheet
     * is told to reload its cards.
     */
    fun goBack() {
        setFragmentResult(
            CardDetailFragment.CARD_DETAIL,
            bundleOf(CardDetailFragment.KEY_CARD_NEED_UPDATE to true)
        )
        backOrDismiss()
    }

    fun transitToFragment(newFragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.container, newFragment)
            .addToBackStack(newFragment::class.java.name)
            .commit()
    }

    companion object {
        const val TAG = "CardDetailFlowFragment"

        private const val CARD_KEY = "card_key"

        fun newInstance(card: CardItem): CardDetailFlowFragment {
            return CardDetailFlowFragment().also {
                it.arguments = bundleOf(CARD_KEY to card)
            }
        }
    }
}

/**
 * Does nothing when the parent is not a CardDetailFlowFragment.
 */
inline fun Fragment.withParentBottomSheet(action: CardDetailFlowFragment.() -> Unit) {
    (parentFragment as? CardDetailFlowFragment)?.action()
}
