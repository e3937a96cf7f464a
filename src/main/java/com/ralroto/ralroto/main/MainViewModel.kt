/*
 * Builds the main screen's mixed row list from four separately loaded blocks (cards, favorite
 * transactions, latest transactions, stories) and exposes it with a screen state and one-shot
 * navigation events. Startup runs the init-app request first, and its result may open an update
 * dialog before the profile load starts. Each block load marks its loadingMap entry as in progress
 * and patches the existing header or story row to show a spinner. When the load succeeds or fails,
 * it records the outcome and rebuilds the whole list through updateItems. enumMap remembers where
 * each block's header row sat in the last built list, and the repository change channels trigger
 * reloads of the transaction blocks.
 */
package com.ralroto.ralroto.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardItem
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.cards.mapToItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_8_DIVIDER
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.main.adapter.items.CardListItem
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.main.adapter.items.ItemWithPosition
import com.ralroto.ralroto.main.adapter.items.MainStoryProgressItem
import com.ralroto.ralroto.main.data.UpdateAppInfo
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.stories.StoriesRepository
import com.ralroto.ralroto.stories.main.MainStoryItem
import com.ralroto.ralroto.transactions.FavoriteTransactionItem
import com.ralroto.ralroto.transactions.LatestTransactionItem
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.mapToFavoriteItem
import java.util.EnumMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MainViewModel(
    internal val stringsProvider: StringsProvider,
    internal val transactionsRepository: TransactionsRepository,
    private val cardsRepository: CardsRepository,
    internal val storiesRepository: StoriesRepository,
    internal val profileRepository: ProfileRepository,
    private val initAppRepository: InitAppRepository,
) : ViewModel() {
    /**
     * Assigned only when the init-app response carries the force-update code and includes update
     * info; as a lateinit it holds no value before then.
     */
    private lateinit var updateAppInfo: UpdateAppInfo

    /**
     * Cached block data; null means the block has never delivered, and the add* builders then
     * treat it as having content so the title still shows while loading.
     */
    private val _cards = MutableLiveData<List<CardItem>>()
    private val _favoriteTransactions = MutableLiveData<List<FavoriteTransactionItem>>()
    internal val _latestTransactions = MutableLiveData<List<LatestTransactionItem>>()
    internal val _stories = MutableLiveData<List<MainStoryItem>>()
    /**
     * Rows in display order, of mixed types: dividers, titles, the card row, transaction items and
     * the story row.
     */
    private val _items = MutableLiveData<List<Any>>()
    internal val _screen = MutableLiveData<Screen>()
    /**
     * Events are posted with postValue, so the click handlers and the init flow may post from any
     * thread.
     */
    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    val screen: LiveData<Screen> = _screen
    val items: LiveData<List<Any>> = _items
    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo

    /**
     * For each block, the header row last placed in _items together with its index; an entry is
     * replaced whenever a rebuild adds that row again, and is kept otherwise.
     */
    private val enumMap = EnumMap<ItemId, ItemWithPosition>(ItemId::class.java)

    // Per block: (is loading, last error)
    private val loadingMap = mutableMapOf<String, Pair<Boolean, Throwable?>>(
        ItemId.CARDS.name to (false to null),
        ItemId.FAVORITE_TRANSACTIONS.name to (false to null),
        ItemId.LATEST_TRANSACTIONS.name to (false to null),
        ItemId.STORIES.name to (false to null)
    )

    /**
     * Only the profile load is tracked here, so a new loadProfile cancels the previous one; block
     * loads launch untracked coroutines.
     */
    private var apiJob: Job? = null
    private var initAppJob: Job? = null

    /**
     * loadData starts the init sequence; the two observers then live in viewModelScope until the
     * ViewModel is cleared.
     */
    init {
        loadData()

        observeUpdateFavoriteTransaction()
        observeUpdateTransaction()
    }

    /**
     * Passing true makes updateItems choose LIST even while blocks are still loading.
     */
    fun onSwipeToRefresh() {
        loadLists(true)
    }

    /**
     * The progress state is set synchronously; only the init-app request starts here, not the
     * block loads.
     */
    fun loadData() {
        _screen.value = Screen.PROGRESS
        getInitAppInfo()
    }

    fun onMoreClick(blockId: String) {
        _navigateTo.postValue(Event(NavigationPath.ShowMore(blockId)))
    }

    fun onCardClick(card: CardItem) {
        _navigateTo.postValue(Event(NavigationPath.OpenCard(card)))
    }

    fun onMainStoryClick(storyId: String) {
        _navigateTo.postValue(Event(NavigationPath.OpenStory(storyId)))
    }

    fun onLatestTransactionClick(transactionId: String) {
        _navigateTo.postValue(Event(NavigationPath.OpenLatestTransaction(transactionId)))
    }

    fun onFavoriteTransactionClick(transactionId: String) {
        _navigateTo.postValue(Event(NavigationPath.OpenFavoriteTransaction(transactionId)))
    }

    fun onMenuClick() {
        _navigateTo.postValue(Event(NavigationPath.OpenMenu))
    }

    /**
     * The reload counts as a swipe refresh, so the list stays visible while the cards reload.
     */
    fun updateCardsIfNeed(isNeedUpdate: Boolean) {
        if (isNeedUpdate) {
            loadCards(true)
        }
    }

    fun updateStoriesIfNeed(isNeedUpdate: Boolean) {
        if (isNeedUpdate) {
            loadMainStories(true)
        }
    }

    private fun loadProfile() {
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            loadProfileFlow()
        }
    }

    /**
     * Cancelling first means a repeated loadData, such as a retry, never leaves two init flows
     * collecting at once.
     */
    private fun getInitAppInfo() {
        initAppJob?.cancel()
        initAppJob = fetchInitAppInfo()
    }

    /**
     * The call order only fixes the order in which the progress flags are set; each block's result
     * triggers its own full rebuild whenever it arrives.
     */
    internal fun loadLists(isSwipeToRefresh: Boolean = false) {
        loadFavoriteTransactions(isSwipeToRefresh)
        loadLatestTransactions(isSwipeToRefresh)
        loadCards(isSwipeToRefresh)
        loadMainStories(isSwipeToRefresh)
    }

    /**
     * The flag is set before the fetch, so a rebuild caused by another block in the meantime still
     * shows this block's spinner.
     */
    private fun loadFavoriteTransactions(isSwipeToRefresh: Boolean) {
        updateProgressStatusAndAddProgressItem(ItemId.FAVORITE_TRANSACTIONS)

        fetchFavoriteTransactions(isSwipeToRefresh)
    }

    private fun loadMainStories(isSwipeToRefresh: Boolean) {
        updateProgressStatusAndAddProgressItem(ItemId.STORIES)

        viewModelScope.launch {
            loadMainStoriesFlow(isSwipeToRefresh)
        }
    }

    private fun loadLatestTransactions(isSwipeToRefresh: Boolean) {
        updateProgressStatusAndAddProgressItem(ItemId.LATEST_TRANSACTIONS)

        viewModelScope.launch {
            loadLatestTransactionsFlow(isSwipeToRefresh)
        }
    }

    private fun loadCards(isSwipeToRefresh: Boolean) {
        updateProgressStatusAndAddProgressItem(ItemId.CARDS)

        fetchCards(isSwipeToRefresh)
    }

    /**
     * A failed init request is logged and the profile loads anyway, so startup does not depend on
     * it.
     */
    private fun fetchInitAppInfo(): Job {
        return viewModelScope.launch {
            initAppRepository.getInitAppInfo()
                .catch { e ->
                    e.printStackTrace()
                    loadProfile()
                }
                .collect { initAppInfo ->
                    // Code 30 only stores the update info without loading the profile
                    if (initAppInfo.code != NEED_FORCE_UPDATE_CODE) {
                        val updateInfo = initAppInfo.updateAppInfo
                        // Comparing with false means a null upToDate is not treated as outdated;
                        // the UserInfo flag stops the dialog once it has been shown.
                        if (updateInfo != null && updateInfo.upToDate == false && !UserInfo.isShowedUpdateDialog) {
                            UserInfo.isShowedUpdateDialog = true
                            _navigateTo.postValue(
                                Event(
                                    NavigationPath.OpenUpdateDialog(
                                        updateInfo.description,
                                        updateInfo.version,
                                        updateInfo.marketUrl
                                    )
                                )
                            )
                        }
                        loadProfile()
                    } else {
                        initAppInfo.updateAppInfo?.let { updateAppInfo = it }
                    }
                }
        }
    }

    /**
     * catch only sees errors from upstream of it; on failure _cards keeps its previous value, so
     * earlier cards stay on screen beside the recorded error.
     */
    private fun fetchCards(isSwipeToRefresh: Boolean): Job {
        return viewModelScope.launch {
            cardsRepository.getCards(CardKind.sender)
                .catch { e ->
                    changeLoadingStatus(ItemId.CARDS.name, false, e)
                    updateItems(isSwipeToRefresh)
                    e.printStackTrace()
                }
                .collect {
                    changeLoadingStatus(ItemId.CARDS.name, false)
                    _cards.value = it.map { value -> value.mapToItem() }
                    updateItems(isSwipeToRefresh)
                }
        }
    }

    /**
     * Same pattern as fetchCards: the failure is recorded in loadingMap and the last favorites are
     * kept.
     */
    private fun fetchFavoriteTransactions(isSwipeToRefresh: Boolean): Job {
        return viewModelScope.launch {
            transactionsRepository.getFavoriteTransactions()
                .catch { e ->
                    changeLoadingStatus(ItemId.FAVORITE_TRANSACTIONS.name, false, e)
                    updateItems(isSwipeToRefresh)
                    e.printStackTrace()
                }
                .collect {
                    changeLoadingStatus(ItemId.FAVORITE_TRANSACTIONS.name, false)
                    _favoriteTransactions.value = it.map { value -> value.mapToFavoriteItem() }
                    updateItems(isSwipeToRefresh)
                }
        }
    }



    /**
     * Sections are added as cards, favorites, stories, then latest; any enumMap positions come
     * from this pass.
     */
    internal fun updateItems(isSwipeToRefresh: Boolean = false) {
        _items.value = mutableListOf<Any>().apply {
            addCards(this)
            addFavoriteTransactions(this)
            addStories(this)
            addLatestTransactions(this)
        }

        // All four blocks must have finished with an error for ERROR to be chosen; starting a load
        // clears that block's error, so any block in progress prevents it.
        _screen.value = when {
            isAllError() -> {
                _items.value = listOf()
                Screen.ERROR(stringsProvider.getString(R.string.internet_error))
            }
            // && binds tighter than ||, so a swipe refresh alone yields LIST. For example, if
            // cards have finished and three blocks are still loading, hasLoadedData is true (one
            // idle entry) and a non-empty list shows as LIST.
            !_items.value.isNullOrEmpty() && hasLoadedData() || isSwipeToRefresh -> Screen.LIST
            _items.value.isNullOrEmpty() && isLoadingFinish() -> Screen.EMPTY
            else -> Screen.PROGRESS
        }
    }

    /**
     * Patches only the block's header row in the current list instead of rebuilding. If the block
     * has no enumMap entry yet, only the loading flag changes.
     */
    private fun updateProgressStatusAndAddProgressItem(itemId: ItemId) {
        changeLoadingStatus(itemId.name, true)

        enumMap[itemId]?.let { itemWithPosition ->
            _items.value = _items.value?.mapIndexed { i, item ->
                if (i == itemWithPosition.position) {
                    // A title gets isLoading=true; the story row gets a progress item prepended
                    // unless its first item already is one, so repeated calls never stack
                    // spinners.
                    when (itemWithPosition) {
                        is ItemWithPosition.TitleItem -> itemWithPosition.copy(isLoading = true)
                        is ItemWithPosition.StoryListItem -> {
                            val progressItem = listOfNotNull(
                                if (itemWithPosition.stories.firstOrNull() !is MainStoryProgressItem) {
                                    MainStoryProgressItem(ItemId.STORIES.name)
                                } else null
                            )
                            itemWithPosition.copy(
                                stories = progressItem + itemWithPosition.stories
                            )
                        }
                    }
                } else {
                    item
                }
            }
        }
    }

    /**
     * An empty card list hides both the title and the row; a null list still shows the title.
     */
    private fun addCards(
        list: MutableList<Any>
    ) {
        val isLoading = getLoadingStatus(ItemId.CARDS.name)

        addCardsTitle(list, isLoading, _cards.value?.isNotEmpty() ?: true)

        _cards.value?.let { cards ->
            if (cards.isNotEmpty()) {
                list.add(CardListItem(cards))
            }
        }
    }

    /**
     * At most three favorites are shown. Each is followed by a divider whose id appends the item
     * id, so those dividers differ. With 5 favorites, the block adds divider, title, divider, then
     * three item-divider pairs: 9 rows.
     */
    private fun addFavoriteTransactions(list: MutableList<Any>) {
        val isLoading = getLoadingStatus(ItemId.FAVORITE_TRANSACTIONS.name)
        addFavoriteTitle(list, isLoading, _favoriteTransactions.value?.isNotEmpty() ?: true)

        val transactions = _favoriteTransactions.value
        if (!transactions.isNullOrEmpty()) {
            list.add(DividerItem(ItemId.FAVORITE_TRANSACTIONS.name, SPACE_8_DIVIDER))
            transactions.take(MAX_SIZE_FAVORITE_TRANSACTIONS).forEach { item ->
                list.add(item)
                list.add(DividerItem(ItemId.FAVORITE_TRANSACTIONS.name + item.id, SPACE_8_DIVIDER))
            }
        } else {
            // With no favorites, the block ends with a single wider spacer instead.
            list.add(DividerItem(ItemId.FAVORITE_TRANSACTIONS.name, SPACE_16_DIVIDER))
        }
    }

    /**
     * Same layout as favorites, capped at MAX_SIZE_LATEST_TRANSACTIONS, but its title has no
     * leading divider.
     */
    private fun addLatestTransactions(list: MutableList<Any>) {
        val isLoading = getLoadingStatus(ItemId.LATEST_TRANSACTIONS.name)
        addLatestTitle(list, isLoading, _latestTransactions.value?.isNotEmpty() ?: true)

        val transactions = _latestTransactions.value
        if (!transactions.isNullOrEmpty()) {
            list.add(DividerItem(ItemId.LATEST_TRANSACTIONS.name, SPACE_8_DIVIDER))
            transactions.take(MAX_SIZE_LATEST_TRANSACTIONS).forEach { item ->
                list.add(item)
                list.add(DividerItem(ItemId.LATEST_TRANSACTIONS.name + item.id, SPACE_8_DIVIDER))
            }
        } else {
            list.add(DividerItem(ItemId.LATEST_TRANSACTIONS.name, SPACE_16_DIVIDER))
        }
    }

    /**
     * The story row is added only when stories exist; position is list.size before the add, which
     * equals the row's index.
     */
    private fun addStories(list: MutableList<Any>) {
        val stories = _stories.value
        if (!stories.isNullOrEmpty()) {
            val progressItems =
                listOfNotNull(if (getLoadingStatus(ItemId.STORIES.name)) MainStoryProgressItem(ItemId.STORIES.name) else null)
            ItemWithPosition.StoryListItem(progressItems + stories, list.size).apply {
                enumMap[ItemId.STORIES] = this
                list.add(this)
            }
        }
    }

    /**
     * position is taken after the divider is added, so it equals the title's own index. For
     * example, starting from an empty list, the divider lands at 0 and the title records position
     * 1.
     */
    private fun addCardsTitle(
        list: MutableList<Any>,
        isLoading: Boolean,
        hasContent: Boolean,
    ) {
        if (hasContent) {
            list.add(DividerItem(ItemId.CARDS.name, SPACE_8_DIVIDER))
            ItemWithPosition.TitleItem(
                id = ItemId.CARDS.name,
                title = stringsProvider.getString(R.string.saved_cards),
                expandTitle = stringsProvider.getString(R.string.see_all),
                isLoading = isLoading,
                position = list.size
            ).apply {
                enumMap[ItemId.CARDS] = this
                list.add(this)
            }
        }
    }

    private fun addFavoriteTitle(
        list: MutableList<Any>,
        isLoading: Boolean,
        hasContent: Boolean,
    ) {
        if (hasContent) {
            list.add(DividerItem(ItemId.FAVORITE_TRANSACTIONS.name, SPACE_8_DIVIDER))
            ItemWithPosition.TitleItem(
                id = ItemId.FAVORITE_TRANSACTIONS.name,
                title = stringsProvider.getString(R.string.favorite_transactions),
                expandTitle = stringsProvider.getString(R.string.see_all),
                isLoading = isLoading,
                position = list.size
            ).apply {
                enumMap[ItemId.FAVORITE_TRANSACTIONS] = this
                list.add(this)
            }
        }
    }

    /**
     * Unlike the other two titles, this one adds no divider before itself.
     */
    private fun addLatestTitle(
        list: MutableList<Any>,
        isLoading: Boolean,
        hasContent: Boolean,
    ) {
        if (hasContent) {
            ItemWithPosition.TitleItem(
                id = ItemId.LATEST_TRANSACTIONS.name,
                title = stringsProvider.getString(R.string.latest_transactions),
                expandTitle = stringsProvider.getString(R.string.see_all),
                isLoading = isLoading,
                position = list.size
            ).apply {
                enumMap[ItemId.LATEST_TRANSACTIONS] = this
                list.add(this)
            }
        }
    }

    /**
     * Any stored error passes through toDmException; a call without an exception, including
     * marking a block as loading, clears the earlier error.
     */
    internal fun changeLoadingStatus(key: String, isProgress: Boolean, exception: Throwable? = null) {
        loadingMap[key] = Pair(isProgress, if (exception != null) exception.toDmException() else null)
    }

    /**
     * An unknown key counts as not loading.
     */
    private fun getLoadingStatus(key: String): Boolean {
        return loadingMap[key]?.first ?: false
    }

    /**
     * True only when all four blocks are idle, whether they succeeded or failed.
     */
    private fun isLoadingFinish(): Boolean {
        return loadingMap.values.filter { value -> !value.first }.size == loadingMap.size
    }

    /**
     * True only when every block's last finished load ended in an error.
     */
    private fun isAllError(): Boolean {
        return loadingMap.values.filter { value -> value.second != null }.size == loadingMap.size
    }

    /**
     * True as soon as any block is idle; idle includes a failed block, so this does not prove data
     * arrived.
     */
    private fun hasLoadedData(): Boolean {
        return loadingMap.values.filter { value -> !value.first }.size > 0
    }

    /**
     * distinctUntilChanged skips consecutive equal values from the channel; a favorite change
     * reloads both the favorite and the latest blocks.
     */
    private fun observeUpdateFavoriteTransaction() {
        transactionsRepository.channelChangeFavoriteTransaction
            .asFlow()
            .distinctUntilChanged()
            .onEach {
                loadFavoriteTransactions(true)
                loadLatestTransactions(true)
            }
            .launchIn(viewModelScope)
    }

    /**
     * A transaction change reloads only the latest block, as a swipe refresh so the list stays
     * shown.
     */
    private fun observeUpdateTransaction() {
        transactionsRepository.channelChangeTransaction
            .asFlow()
            .distinctUntilChanged()
            .onEach {
                loadLatestTransactions(true)
            }
            .launchIn(viewModelScope)
    }

    /**
     * PROGRESS, EMPTY, LIST or ERROR, as chosen by updateItems and loadData.
     */
    sealed class Screen {
        object PROGRESS : Screen()
        object EMPTY : Screen()
        object LIST : Screen()
        data class ERROR(val message: String) : Screen()
    }

    /**
     * One-shot destinations wrapped in Event and posted through navigateTo.
     */
    sealed class NavigationPath {
        data class ShowMore(val id: String) : NavigationPath()
        data class OpenCard(val card: CardItem) : NavigationPath()
        data class OpenStory(val storyId: String) : NavigationPath()
        data class OpenFavoriteTransaction(val id: String) : NavigationPath()
        data class OpenLatestTransaction(val id: String) : NavigationPath()
        object OpenMenu : NavigationPath()
        data class OpenUpdateDialog(
            val description: String?,
            val version: String?,
            val appLink: String?
        ) : NavigationPath()

        data class OpenPlayStore(val appLink: String?) : NavigationPath()
    }

    /**
     * Names serve as loadingMap keys and as ids for titles, dividers and the story progress item.
     */
    enum class ItemId {
        CARDS,
        FAVORITE_TRANSACTIONS,
        LATEST_TRANSACTIONS,
        STORIES
    }

    companion object {
        /**
         * Caps applied with take() when building the transaction sections.
         */
        private const val MAX_SIZE_FAVORITE_TRANSACTIONS = 3
        private const val MAX_SIZE_LATEST_TRANSACTIONS = 3
        /**
         * When the init response carries this code, fetchInitAppInfo stores the update info
         * instead of showing the dialog.
         */
        private const val NEED_FORCE_UPDATE_CODE = 30
    }
}
