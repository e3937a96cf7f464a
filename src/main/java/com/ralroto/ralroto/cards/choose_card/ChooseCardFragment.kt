/*
 * Shows a pickable list of cards through a composite delegate adapter that draws card rows,
 * titles, subtitles, an add-card row and spacing dividers. On view creation the fragment reads the
 * sender flag and optional receiver country code from its arguments and hands them to the view
 * model. It then attaches the list and subscribes to the view model's items, navigation, selection
 * and error streams. Taps on rows call back into the view model, and the events it emits are
 * passed to the enclosing bottom sheet to change screen, set the chosen card or show an error.
 */
package com.ralroto.ralroto.cards.choose_card

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.R
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.cards.add.AddCardFragment
import com.ralroto.ralroto.cards.choose_card.ChooseCardViewModel.NavigationPath
import com.ralroto.ralroto.cards.choose_card.adapter.delegates.ChooseCardItemDelegate
import com.ralroto.ralroto.cards.choose_card.adapter.delegates.SubtitleItemDelegate
import com.ralroto.ralroto.cards.choose_card.adapter.delegates.TitleDialogItemDelegate
import com.ralroto.ralroto.cards.confirm_card.ConfirmCardFragment
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_12_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.main.adapter.delegates.AddNewCardItemDelegate
import com.ralroto.ralroto.main.adapter.delegates.DividerDelegate
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_choose_card.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChooseCardFragment : Fragment(R.layout.fragment_choose_card) {

  internal val viewModel: ChooseCardViewModel by viewModel()
  private val resourcesProvider: ResourcesProvider by inject()
  /**
   * Lazy, so the theme is read only when the adapter is first built.
   */
  private val isDarkTheme by lazy { resourcesProvider.isDarkTheme() }

  /**
   * Built on first access in setupRecyclerView, after viewModel.init has run. Each DividerDelegate
   * pairs one divider key with its own layout, so every spacing size gets a distinct row type.
   */
  private val adapter by lazy {
    CompositeDelegateAdapter(
      AddNewCardItemDelegate(viewModel::onAddCardClick),
      TitleDialogItemDelegate(),
      SubtitleItemDelegate(),
      ChooseCardItemDelegate(isDarkTheme, viewModel::onCardClick, viewModel::onDeleteClick),
      DividerDelegate(SPACE_12_DIVIDER, R.layout.item_divider_12),
      DividerDelegate(SPACE_16_DIVIDER, R.layout.item_divider_16),
      DividerDelegate(SPACE_24_DIVIDER, R.layout.item_divider_24),
      DividerDelegate(DIVIDER_LINE, R.layout.item_divider_line)
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Missing arguments fall back to a non-sender with no country code.
    val isSender = arguments?.getBoolean(KEY_IS_SENDER) ?: false
    val receiverCountryCode = arguments?.getString(KEY_RECEIVER_COUNTRY_CODE)
    viewModel.init(isSender, receiverCountryCode)

    setupRecyclerView()
    setupObserver()
  }

  private fun setupRecyclerView() {
    vRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    vRecyclerView.adapter = adapter
  }

  private fun setupObserver() {
    observe(viewModel.items, ::renderItems)
    observe(viewModel.navigateTo, ::handlePath)
    observe(viewModel.navigateToSelectedCard, ::handleSelectedCard)
    observe(viewModel.error, ::handleError)
  }

  /**
   * Errors are shown by the parent bottom sheet; an event whose content is already handled does
   * nothing.
   */
  private fun handleError(error: Event<DmException>?) {
    error?.contentIfNotHandled?.let {
      withParentBottomSheet { showError(it) }
    }
  }

  private fun handlePath(event: Event<NavigationPath>?) {
    // Stops early on a null or already-handled event; path types other than the two below are
    // ignored.
    val path = event?.contentIfNotHandled ?: return
    if (path is NavigationPath.OpenAddCard) {
      // The sender flag comes from the view model, while the country code comes from the path, not
      // from this fragment's arguments.
      withParentBottomSheet { transitToFragment(AddCardFragment.newInstance(viewModel.isSender, receiverCountryCode = path.receiverCountryCode)) }
    } else if (path is NavigationPath.OpenConfirmCard) {
      withParentBottomSheet { transitToFragment(ConfirmCardFragment.newInstance(path.id)) }
    }
  }

  private fun handleSelectedCard(event: Event<SelectedCard>?) {
    event?.contentIfNotHandled?.let {
      withParentBottomSheet { setSelectedCard(it) }
    }
  }

  private fun renderItems(items: List<Any>?) {
    // A null list is ignored; otherwise swapData replaces the adapter's rows with the new list.
    items?.let { adapter.swapData(it) }
  }

  companion object {
    private const val KEY_IS_SENDER = "isSender"
    private const val KEY_RECEIVER_COUNTRY_CODE = "key_receiver_country_code"

    /**
     * Creates the fragment with arguments under the same keys that onViewCreated reads; a null
     * country code is read back as null.
     */
    fun newInstance(isSender: Boolean, receiverCountryCode: String?): ChooseCardFragment {
      return ChooseCardFragment().apply {
        arguments = Bundle().apply {
          putBoolean(KEY_IS_SENDER, isSender)
          putString(KEY_RECEIVER_COUNTRY_CODE, receiverCountryCode)
        }
      }
    }
  }
}
