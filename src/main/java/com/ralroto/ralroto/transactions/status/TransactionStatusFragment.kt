/*
 * Shows the status of one transaction whose id comes from the navigation arguments. On view
 * creation the fragment subscribes to four view model streams (screen state, list items, radar
 * icon and navigation events), attaches the list adapter and then asks the view model to load that
 * id. Button clicks only call the view model, and their effects come back through those streams to
 * be rendered here. At most one bottom sheet is tracked at a time, and every pause posts a
 * fragment result telling the listener that the main screen needs an update.
 */
package com.ralroto.ralroto.transactions.status

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.R
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.choosecards.adapter.delegates.CommissionItemDelegate
import com.ralroto.ralroto.choosecards.adapter.delegates.PairCardsDelegate
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.SPACE_120_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_92_DIVIDER
import com.ralroto.ralroto.core.adapter.delegates.TitleItemDelegate
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.setDrawablePosition
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.ralroto.ralroto.transactions.detail.TransactionDetailFlowFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_transaction_status.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TransactionStatusFragment : Fragment(R.layout.fragment_transaction_status) {

    companion object {
        /**
         * Bundle key under which onPause stores true, delivered with the result request key below.
         */
        const val KEY_MAIN_NEED_UPDATE = "key_main_need_update"
        const val REQUEST_TRANSACTION_STATUS = "request_transaction_status"
    }

    /**
     * Bottom sheet last shown by openBottomSheetFragment; it is dismissed before a new one
     * replaces it.
     */
    private var dialog: BottomSheetDialogFragment? = null
    private val resourcesProvider: ResourcesProvider by inject()
    private val viewModel: TransactionStatusViewModel by viewModel()
    private val args: TransactionStatusFragmentArgs by navArgs()
    private val flagsRepository: FlagsRepository by inject()

    /**
     * Read once on first use, so the pair cards delegate keeps the theme value seen when the
     * adapter is built.
     */
    private val isDarkTheme by lazy {
        resourcesProvider.isDarkTheme()
    }

    /**
     * Built on first access in setupRecyclerView; renderItems swaps whole lists into it, and these
     * delegates cover the divider, title, card pair and commission items that list may hold.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            DividerDelegate(SPACE_92_DIVIDER, R.layout.item_divider_92),
            DividerDelegate(SPACE_120_DIVIDER, R.layout.item_divider_120),
            TitleItemDelegate(),
            PairCardsDelegate(
                isDarkTheme = isDarkTheme,
                getFlagByCode = flagsRepository::getFlagResByCountryCode
            ),
            CommissionItemDelegate()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers and the list are set up before init, so whatever init posts renders into an
        // adapter that is already attached.
        setupObservers()
        setupRecyclerView()

        viewModel.init(args.transactionId)

        vBtnMain.setOnClickListener { viewModel.actionMain() }
        vActionSupport.setOnClickListener { viewModel.actionSupport() }
        vShareAction.setOnClickListener { viewModel.actionShare() }
        vActionSave.setOnClickListener { viewModel.actionFavorite() }
    }

    override fun onPause() {
        super.onPause()
        // Posted on every pause, not only after a change, so the listener refreshes whenever the
        // user leaves or backgrounds this screen; a later post under the same key replaces one not
        // yet consumed.
        setFragmentResult(REQUEST_TRANSACTION_STATUS, bundleOf(KEY_MAIN_NEED_UPDATE to true))
    }

    private fun setupObservers() {
        observe(viewModel.screen, ::renderScreen)
        observe(viewModel.items, ::renderItems)
        observe(viewModel.radarIcon, ::renderRadarIcon)
        observe(viewModel.navigateTo, ::handleNavigate)
    }

    private fun openBottomSheetFragment(fragment: BottomSheetDialogFragment?, tag: String) {
        // A null fragment just closes the current sheet and clears the reference.
        dialog?.dismiss()
        dialog = fragment
        fragment?.show(childFragmentManager, tag)
    }

    private fun handleNavigate(event: Event<TransactionStatusViewModel.NavigationPath>?) {
        // The when runs only when contentIfNotHandled yields a path; a null event or null content
        // does nothing.
        event?.contentIfNotHandled?.let { navigationPath ->
            when (navigationPath) {
                // Returning to the main page is a plain pop of this fragment off the back stack.
                TransactionStatusViewModel.NavigationPath.MainPage -> findNavController().popBackStack()
                is TransactionStatusViewModel.NavigationPath.Share -> {
                    // The share URL is sent as plain text through the system chooser, which gets
                    // no title.
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, navigationPath.url)
                    sendIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sendIntent, null))
                }
                TransactionStatusViewModel.NavigationPath.Support -> {
                    val directions =
                        TransactionStatusFragmentDirections.actionToSupportFragment()
                    findNavController().navigate(directions)
                }
                is TransactionStatusViewModel.NavigationPath.AddToFavorite -> {
                    // Goes through openBottomSheetFragment so any sheet already open is dismissed
                    // first; isFromStatus marks that the detail flow was opened from this screen.
                    openBottomSheetFragment(
                        TransactionDetailFlowFragment.newInstance(
                            navigationPath.id,
                            isFromStatus = true
                        ),
                        tag = "TransactionDetailFlowFragment"
                    )
                }
            }
        }
    }

    private fun renderRadarIcon(res: Int?) {
        // A null resource leaves the current image in place.
        res?.let { vLocator.setImageResource(it) }
    }

    private fun renderItems(list: List<Any>?) {
        // A null list keeps whatever the adapter already shows.
        list?.let { adapter.swapData(it) }
    }

    private fun setupRecyclerView() {
        vRecyclerView.apply {
            isNestedScrollingEnabled = false
            // The qualified this is needed because inside apply a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@TransactionStatusFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun renderScreen(screen: TransactionStatusViewModel.Screen?) {
        // Save and Share show only on Success, Support only on Failure, and the spinner only on
        // Progress. Any other screen hides all four; Error also raises an alert with its message.
        screen?.let { nonNullScreen ->
            vActionSave.visibleIf(nonNullScreen is TransactionStatusViewModel.Screen.Success)
            vShareAction.visibleIf(nonNullScreen is TransactionStatusViewModel.Screen.Success)
            vActionSupport.visibleIf(nonNullScreen == TransactionStatusViewModel.Screen.Failure)
            vProgressBar.visibleIf(nonNullScreen == TransactionStatusViewModel.Screen.Progress)
            if (nonNullScreen is TransactionStatusViewModel.Screen.Error) showErrorAlert(nonNullScreen.message)
            if (nonNullScreen is TransactionStatusViewModel.Screen.Success) {
                // For example, isFavorite true gives ic_rate_full with the remove_from_favorites
                // text, and false gives ic_rate with save_in_favorites.
                val (drawableRes, textRes) =
                    if (nonNullScreen.isFavorite) Pair(
                        R.drawable.ic_rate_full,
                        R.string.remove_from_favorites
                    ) else Pair(R.drawable.ic_rate, R.string.save_in_favorites)
                vActionSave.apply {
                    // Only the right-hand compound drawable is passed, so the icon sits after the
                    // button text.
                    setDrawablePosition(
                        right = drawable(drawableRes)
                    )
                    text = resources.getText(textRes)
                }
            }
        }
    }
}
