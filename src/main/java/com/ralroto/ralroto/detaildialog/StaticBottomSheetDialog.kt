/*
 * Shows a bottom sheet with a fixed title and description. newInstance packs both strings into the
 * fragment arguments, show adds the sheet under a constant tag, and once the view is inflated
 * onViewCreated copies the arguments into the two text views. The sheet is styled by the theme
 * returned from getTheme.
 */
package com.ralroto.ralroto.detaildialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.ralroto.ralroto.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class StaticBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passes theme, which resolves through the getTheme override below, so the sheet uses
        // BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_static, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key leaves that text view showing whatever text the layout sets.
        arguments?.getString(TITLE_KEY)?.let { title ->
            requireView().findViewById<AppCompatTextView>(R.id.vTitle).text = title
        }
        arguments?.getString(DESCRIPTION_KEY)?.let { description ->
            requireView().findViewById<AppCompatTextView>(R.id.vDescription).text = description
        }
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    companion object {
        private const val TAG = "StaticBottomSheetDialog"

        const val TITLE_KEY = "title"
        const val DESCRIPTION_KEY = "description"

        /**
         * Arguments, unlike constructor fields, are restored when the system recreates the
         * fragment.
         */
        fun newInstance(title: String, description: String): StaticBottomSheetDialog {
            val fragment = StaticBottomSheetDialog()
            val args = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(DESCRIPTION_KEY, description)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
