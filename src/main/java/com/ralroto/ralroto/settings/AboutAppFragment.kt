/*
 * Shows the about-app screen. When the view is created, it fills in the app version, makes the
 * toolbar's left icon pop the navigation back stack, and opens the Play Store from the review
 * text.
 */
package com.ralroto.ralroto.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.extensions.getVersionName
import com.ralroto.ralroto.extensions.openPlayStore

class AboutAppFragment : Fragment(R.layout.fragment_about_app) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setVersion calls requireView, so it has to run after the view exists, which is already
        // true in onViewCreated.
        setVersion()
        requireView().findViewById<DmToolbar>(R.id.vToolbar).setOnLeftIconClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<AppCompatTextView>(R.id.vLeaveReview).setOnClickListener {
            requireContext().openPlayStore(null)
        }
    }

    /**
     * Puts the version name into the app_version string resource.
     */
    private fun setVersion() {
        val versionView = requireView().findViewById<TextView>(R.id.vVersion)
        versionView.text = getString(R.string.app_version, requireContext().getVersionName())
    }
}
