/*
 * A first-run screen that shows the theme list with onboarding texts and applies the chosen theme
 * itself instead of returning a result. It uses ThemeSetupViewModel with isSettings false, renders
 * themeData into an adapter that holds only theme rows, and passes taps to onItemSelected. Next
 * moves to onboarding, then saves the selected theme to UserInfo.appTheme and recreates the
 * activity.
 */
package com.ralroto.ralroto.setuptheme

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.chibatching.kotpref.bulk
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DividerItemDecorator
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.observe
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_theme_setup.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ThemeSetupFragment : Fragment(R.layout.fragment_theme_setup) {

    private val viewModel by viewModel<ThemeSetupViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.init(isSettings = false)

        vTitle.setText(R.string.theme_setup_title)
        vSubtitle.setText(R.string.theme_setup_subtitle)
        vNextButton.setText(R.string.theme_setup_button)

        setupObserver()
        setupAdapter()
        vNextButton.setOnClickListener {
            // Navigation happens even when no theme is selected; in that case nothing is saved and
            // the activity is not recreated.
            findNavController().navigate(R.id.action_ThemeSetupFragment_to_OnBoardingFragment)
            viewModel.selectedTheme.value?.let {
                setTheme(it.theme)
            }

        }
    }

    /**
     * Only the theme delegate is registered here, unlike the settings sheet, which also registers
     * title and divider delegates.
     */
    private val adapter =
            CompositeDelegateAdapter(ThemeDelegateAdapter{
                viewModel.onItemSelected(it)
            })

    private fun setupObserver() {
        observe(viewModel.themeData, ::renderItems)
    }

    private fun setupAdapter() {
        // The divider decoration is added only when the drawable resolves to a non-null value.
        requireContext().drawable(R.drawable.divider_drawable)?.let {
            vRecyclerView.addItemDecoration(
                    DividerItemDecorator(
                            it
                    )
            )
        }


        vRecyclerView.adapter = adapter
        vRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    private fun renderItems(items: List<Any>?) {
        items?.let {
            adapter.swapData(it)
        }
    }

    private fun setTheme(themeMode: Int) {
        // Kotpref's bulk writes appTheme in one batched edit.
        UserInfo.bulk {
            appTheme = themeMode
        }
        // The write comes first, so anything that reads appTheme while the activity is recreated
        // sees the new value.
        ActivityCompat.recreate(requireActivity())
    }
}
