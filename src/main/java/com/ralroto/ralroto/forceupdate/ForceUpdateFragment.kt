/*
 * Shows a blocking update screen. It fills an empty-state layout's title, subtitle and logo with
 * update text, and shows the new version taken from the navigation arguments. Tapping the update
 * button opens the store page whose address comes from those same arguments.
 */
package com.ralroto.ralroto.forceupdate

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs

import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.extensions.hideKeyboard
import com.ralroto.ralroto.extensions.openPlayStore
import com.ralroto.ralroto.extensions.setTextOrGone

class ForceUpdateFragment : Fragment(R.layout.fragment_force_update) {

    /**
     * Read lazily from the fragment's arguments bundle through ForceUpdateFragmentArgs.fromBundle,
     * which throws when initAppInfo is missing or null.
     */
    val args by navArgs<ForceUpdateFragmentArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.vEmptyTitle)?.text = getString(R.string.big_update_title)
        requireView().findViewById<TextView>(R.id.vEmptySubtitle)?.text = getString(R.string.big_update_description)
        requireView().findViewById<AppCompatImageView>(R.id.vEmptyLogo)?.setImageResource(R.drawable.ic_firmware)


        val appVersion = getString(R.string.new_app_version, args.initAppInfo.version)
        requireView().findViewById<TextView>(R.id.vAdditionalInfo)?.setTextOrGone(appVersion)

        requireView().findViewById<DmButtonWithIcon>(R.id.vBtnUpdate).setOnClickListener {
            requireContext().openPlayStore(args.initAppInfo.marketUrl)
        }

        // Hides a keyboard left open by the previous screen; the ?. chain does nothing when the
        // activity is detached or no view holds focus.
        activity?.currentFocus?.hideKeyboard()
    }


}
