/*
 * Shows an update prompt as a bottom sheet. newInstance stores the description, version and app
 * link in the fragment arguments. onViewCreated fills two text views from them, and the update
 * button opens the Play Store with the stored link.
 */
package com.ralroto.ralroto.update

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.extensions.openPlayStore
import com.ralroto.ralroto.extensions.setTextOrGone
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class UpdateDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "UpdateDialogFragment"

        private const val DESCRIPTION_KEY = "description_key"
        private const val VERSION_KEY = "version_key"
        private const val APP_LINK_KEY = "app_link_key"

        /**
         * Any argument may be null. The framework restores values kept in arguments when the
         * fragment is recreated.
         */
        fun newInstance(description: String?, version: String?, appLink: String?): UpdateDialogFragment {
            val fragment = UpdateDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(DESCRIPTION_KEY, description)
                putString(VERSION_KEY, version)
                putString(APP_LINK_KEY, appLink)
            }
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme resolves to getTheme below, so the sheet uses BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, both text views are left as inflated. Inside run, the key lookups
        // call Bundle.getString, while getString with a string resource id and a format argument
        // resolves to the Fragment's resource lookup.
        arguments?.run {
            requireView().findViewById<AppCompatTextView>(R.id.vDescription).setTextOrGone(getString(DESCRIPTION_KEY))
            requireView().findViewById<AppCompatTextView>(R.id.vVersion).setTextOrGone(getString(VERSION_KEY)?.let { getString(R.string.new_app_version, it) })
        }

        requireView().findViewById<DmButtonWithIcon>(R.id.vBtnUpdate).setOnClickListener {
            // The link is read at click time, and a missing key passes null.
            requireContext().openPlayStore(arguments?.getString(APP_LINK_KEY, null))
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
