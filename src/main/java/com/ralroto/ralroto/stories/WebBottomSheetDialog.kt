/*
 * Shows an HTML description in a web view inside a bottom sheet and tells its parent fragment when
 * it goes away. newInstance stores the HTML in the fragment arguments. onViewCreated reads it back
 * and loads it, and onAttach requires the parent fragment to implement DialogActionListener, whose
 * onCloseDialog runs on detach.
 */
package com.ralroto.ralroto.stories

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.UiModeCareWebView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WebBottomSheetDialog : BottomSheetDialogFragment() {
    interface DialogActionListener {
        fun onCloseDialog()
    }

    private var mListener: DialogActionListener? = null

    companion object {
        const val DESCRIPTION_KEY = "description"
        private const val TAG = "StoryBottomSheetDialog"

        fun newInstance(description: String): WebBottomSheetDialog {
            val dialog = WebBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString(DESCRIPTION_KEY, description)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * theme here is the value returned by getTheme below, so the sheet always uses
     * BottomSheetDialogTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(
            requireContext(),
            theme,
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.bottom_sheet_dialog_web, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Without a description argument nothing is loaded; otherwise the string, as this, is
        // loaded as HTML with a null base URL.
        arguments?.getString(DESCRIPTION_KEY)?.run {
            val webView = requireView().findViewById<UiModeCareWebView>(R.id.vWebView)
            webView.loadDataWithBaseURL(
                null,
                this,
                "text/html; charset=utf-8",
                "utf8",
                null,
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // parentFragment is null unless the dialog was added through a fragment's child
        // FragmentManager, and in that case this throws.
        val parentFragment = parentFragment
        mListener =
            if (parentFragment is DialogActionListener) {
                parentFragment
            } else {
                throw ClassCastException(
                    "$parentFragment must implement DialogActionListener",
                )
            }
    }

    override fun onDetach() {
        super.onDetach()
        // Runs on every detach, not only after a user close, and then drops the reference to the
        // parent.
        mListener?.onCloseDialog()
        mListener = null
    }

    fun show(fm: FragmentManager) {
        // Uses a fixed tag, so every instance is added under the same tag.
        show(fm, TAG)
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
