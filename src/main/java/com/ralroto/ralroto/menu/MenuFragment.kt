/*
 * A menu screen that shows a list from a shared MenuViewModel in a RecyclerView, with a back
 * button on the toolbar, an exit button and an app version label. The view model publishes items
 * and navigation events. The fragment renders the items through swapData and turns each navigation
 * event into a navigation action or a bottom sheet. Row clicks go back into the view model's
 * onMenuItemClick. onViewCreated runs setup only after the view exists, since every step uses
 * requireView.
 */
package com.ralroto.ralroto.menu

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.delegates.VisaItemDelegate
import com.ralroto.ralroto.detaildialog.StaticBottomSheetDialog
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.getVersionName
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.menu.adapter.delegates.MenuListDelegate
import com.ralroto.ralroto.menu.adapter.delegates.MenuUserNameDelegate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MenuFragment:Fragment(R.layout.fragment_menu) {
    /**
     * sharedViewModel scopes the view model to the host activity, so its items and events are
     * shared with other fragments of that activity.
     */
    private val viewModel: MenuViewModel by sharedViewModel()
    private val resourcesProvider:ResourcesProvider by inject()
    /**
     * The theme is read once, when the adapter is first built, and is not re-read later.
     */
    private val isDarkTheme by lazy {resourcesProvider.isDarkTheme()}

    /**
     * Built lazily on first use in setupRecyclerView, when requireContext is valid. The two
     * MenuListDelegate instances share the click callback and divider drawable and differ only in
     * the ItemId name passed last.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            MenuUserNameDelegate(),
            VisaItemDelegate(isDarkTheme) { viewModel.onMenuItemClick(MenuViewModel.MenuItemId.VISA.name) },
            MenuListDelegate(viewModel::onMenuItemClick, requireContext().drawable(R.drawable.divider_drawable), MenuViewModel.ItemId.BUSINESS.name),
            MenuListDelegate(viewModel::onMenuItemClick, requireContext().drawable(R.drawable.divider_drawable), MenuViewModel.ItemId.SETTINGS.name),
            DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
            DividerDelegate(SPACE_16_DIVIDER, R.layout.item_divider_16)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVersion()
        setupRecyclerView()
        setupObserver()

        requireView().findViewById<DmToolbar>(R.id.vToolbar).apply {
            // Going back pops the navigation back stack rather than finishing the activity.
            setOnLeftIconClickListener { findNavController().popBackStack() }
        }
        requireView().findViewById<TextView>(R.id.vExit).apply {
            setOnClickListener{
                // Exit does not log out at once; the user confirms in a dialog first.
                showLogoutDialog()
            }
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MenuFragment.adapter
        }
    }

    private fun setupObserver() {
        // Items and navigation events arrive on separate streams, each handled by its own method
        // below.
        observe(viewModel.items, ::renderItems)
        observe(viewModel.navigateTo, ::handlePath)
    }

    private fun handlePath(event: Event<MenuViewModel.NavigationPath>?) {
        // Only content that contentIfNotHandled yields is acted on, so a null event or null
        // content does nothing.
        event?.contentIfNotHandled?.let { path ->
            when(path) {
                MenuViewModel.NavigationPath.OpenCards -> MenuFragmentDirections.actionMenuToCards()
                MenuViewModel.NavigationPath.OpenFavoriteTransactions -> MenuFragmentDirections.actionMenuToFavoriteTransactions()
                MenuViewModel.NavigationPath.OpenTransactions -> MenuFragmentDirections.actionMenuToTransactions()
                MenuViewModel.NavigationPath.OpenSettings -> MenuFragmentDirections.actionMenuToSettings()
                MenuViewModel.NavigationPath.OpenAboutApp -> MenuFragmentDirections.actionMenuToAboutApp()
                MenuViewModel.NavigationPath.OpenSupport -> MenuFragmentDirections.actionMenuToSupport()
                is MenuViewModel.NavigationPath.OpenVisaDialog -> {
                    // Shown as a bottom sheet instead of navigating
                    StaticBottomSheetDialog.newInstance(path.title, path.description).show(childFragmentManager)
                    // Returning here skips the navigate call below, because this branch produces
                    // no directions object.
                    return@handlePath
                }
            }.let {
                // Each remaining branch produced a directions object, which is passed to the
                // navigation controller.
                findNavController().navigate(it)
            }
        }
    }

    private fun showLogoutDialog(){
        val alertDialogBuilder = MaterialAlertDialogBuilder(
            requireContext()
        )

        alertDialogBuilder.setTitle(R.string.attention)
        alertDialogBuilder.setMessage(R.string.logout_message)
        // Being cancelable, a back press or an outside tap dismisses the dialog without logging
        // out.
        alertDialogBuilder.setCancelable(true)

        alertDialogBuilder.setPositiveButton(R.string.logout) { _, _ ->
            viewModel.logoutUser()
        }

        alertDialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        alertDialogBuilder.create()
        alertDialogBuilder.show()
    }

    private fun renderItems(items: List<Any>?) {
        // A null list is ignored, and a non-null one replaces the adapter's data through swapData.
        items?.let(adapter::swapData)
    }

    private fun setVersion() {
        // The version name is inserted into the app_version format string.
        requireView().findViewById<TextView>(R.id.vVersion).text = getString(R.string.app_version, requireContext().getVersionName())
    }
}
