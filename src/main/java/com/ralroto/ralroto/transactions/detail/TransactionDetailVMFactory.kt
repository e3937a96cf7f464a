/*
 * Builds the ordered list of adapter items for a transaction detail screen, in one form for a
 * saved favorite transaction and in another for a regular transaction. Each public method starts a
 * new mutable list and appends sections in display order through the private helpers: a header,
 * the sender and recipient cards, info rows, and an action block. Divider items separate the
 * sections, and each divider carries the name of an ItemId for its section. All visible text is
 * taken from the injected StringsProvider, so every call depends on it.
 */
package com.ralroto.ralroto.transactions.detail

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_20_DIVIDER
import com.ralroto.ralroto.core.adapter.items.ActionDetailItem
import com.ralroto.ralroto.core.adapter.items.ActionItem
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.extensions.getFilteredCardNumber
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.transactions.data.FavoriteTransaction
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailCardItem
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailInfoItem
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailStatusItem
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailTitleItem
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionValueTextStyle

class TransactionDetailVMFactory(private val stringsProvider: StringsProvider) {

    /**
     * The favorite layout has a title row with the amount, the sender card, the recipient card,
     * and then the delete, edit and send action block, which is always added. It has no status
     * banner and no ID or date rows.
     */
    fun createFavoriteTransactionItems(transaction: FavoriteTransaction): List<Any> {
        return mutableListOf<Any>().apply {
            addTitle(this, transaction)
            // isFavorite = true makes the sender card use its own name as the title when it has
            // one, as getTitles decides.
            addCardItem(this, transaction.cardSender, isSender = true, isFavorite = true)
            addCardItem(this, transaction.cardRecipient, isFavorite = true)
            addFavoriteActionItem(this)
        }
    }

    /**
     * Sections are appended in this order: an optional status banner, the sender and recipient
     * cards, the ID and date rows, an optional commission row, the amount row, and an action block
     * that depends on the payment status.
     */
    fun createTransactionItems(transaction: Transaction): List<Any> {
        return mutableListOf<Any>().apply {
            addStatusIfNeed(this, transaction)
            addCardItem(this, transaction.cardSender, isSender = true)
            addCardItem(this, transaction.cardRecipient)
            // A spacer, a line and a spacer close the card section, and all three share the CARD
            // id.
            add(DividerItem(ItemId.CARD.name, SPACE_20_DIVIDER))
            add(DividerItem(ItemId.CARD.name, DIVIDER_LINE))
            add(DividerItem(ItemId.CARD.name, SPACE_16_DIVIDER))
            // The id gets a leading '#', so an id of 42 is shown as "#42".
            add(
                TransactionDetailInfoItem(
                    title = stringsProvider.getString(R.string.transaction_id),
                    value = "#${transaction.id}"
                )
            )
            // The value is the date as day.month.four-digit year, then " | ", then the text from
            // getTimeFormatted.
            add(
                TransactionDetailInfoItem(
                    title = stringsProvider.getString(R.string.date_time),
                    value = "${transaction.getFormattedDate("dd.MM.yyyy")} | ${transaction.getTimeFormatted()}"
                )
            )
            add(DividerItem(ItemId.INFO.name, SPACE_16_DIVIDER))
            add(DividerItem(ItemId.INFO.name, DIVIDER_LINE))
            add(DividerItem(ItemId.INFO.name, SPACE_20_DIVIDER))
            // The commission row appears only when commission is non-null, and its text is smaller
            // than the amount row's (18f against 20f).
            transaction.commission?.let { commission ->
                add(
                    TransactionDetailInfoItem(
                        title = stringsProvider.getString(R.string.commission),
                        value = commission.getFormattedRubPrice(),
                        textStyle = TransactionValueTextStyle(COMMISSION_TEXT_SIZE, R.color.base_07)
                    )
                )
            }

            add(
                TransactionDetailInfoItem(
                    title = stringsProvider.getString(R.string.amount_of_withdrawal),
                    value = transaction.amount.getFormattedRubPrice(),
                    textStyle = TransactionValueTextStyle(AMOUNT_TEXT_SIZE, R.color.base_07)
                )
            )
            add(DividerItem(ItemId.MONEY.name, SPACE_20_DIVIDER))
            // Processing transactions get no action block here, so the list ends with the MONEY
            // spacer.
            addActionItem(this, transaction.isFavorite(), transaction.status)
        }
    }

    private fun addCardItem(
        items: MutableList<Any>,
        card: Card,
        isSender: Boolean = false,
        isFavorite: Boolean = false
    ) {
        // The title and subtitle depend on the card's role and on whether the list is for a
        // favorite; see getTitles.
        val (title, subtitle) = getTitles(card, isSender, isFavorite)
        items.add(
            TransactionDetailCardItem(
                title = title,
                subtitle = subtitle,
                cardNumber = card.number.getFilteredCardNumber(),
                bankLogo = card.bank?.let {
                    IconUrlItem(light = it.iconLight, dark = it.iconDark)
                },
                paymentSystemLogo = IconUrlItem(light = card.cardInfo.iconLight, dark = card.cardInfo.iconDark),
                countryLogo = card.cardInfo.country?.flagUrl
            )
        )
    }

    /**
     * There are three cases. A favorite sender with a name gives (name, owner), so name "Salary"
     * and owner "Ivan" give ("Salary", "Ivan"). A favorite sender without a name gives (owner,
     * null). Every other card, including recipients and cards in regular transactions, gives
     * (owner, name).
     */
    private fun getTitles(
        card: Card,
        isSender: Boolean = false,
        isFavorite: Boolean
    ): Pair<String, String?> {
        return if (isFavorite && isSender && card.name != null) {
            Pair(card.name, card.owner)
        } else if (isFavorite && isSender) {
            Pair(card.owner, null)
        } else {
            card.owner to card.name
        }
    }

    /**
     * The title row shows the favorite's name and its amount formatted as a ruble price. The three
     * dividers that follow share the NAME id.
     */
    private fun addTitle(items: MutableList<Any>, transaction: FavoriteTransaction) {
        items.add(
            TransactionDetailTitleItem(
                title = transaction.name,
                amount = transaction.amount.getFormattedRubPrice()
            )
        )
        items.add(DividerItem(ItemId.NAME.name, SPACE_16_DIVIDER))
        items.add(DividerItem(ItemId.NAME.name, DIVIDER_LINE))
        items.add(DividerItem(ItemId.NAME.name, SPACE_20_DIVIDER))
    }

    private fun addStatusIfNeed(items: MutableList<Any>, transaction: Transaction) {
        // Only canceled and processing statuses get a banner. Both use the FAIL divider id, and
        // every other status adds nothing.
        when (transaction.status) {
            PaymentStatus.canceled -> {
                items.add(
                    TransactionDetailStatusItem(
                        title = stringsProvider.getString(R.string.transition_failed),
                        icon = R.drawable.ic_info_triangle,
                        background = R.color.red
                    )
                )
                items.add(DividerItem(ItemId.FAIL.name, SPACE_20_DIVIDER))
            }

            PaymentStatus.processing -> {
                items.add(
                    TransactionDetailStatusItem(
                        title = stringsProvider.getString(R.string.transition_in_processing),
                        icon = R.drawable.ic_loading,
                        background = R.color.base_06
                    )
                )
                items.add(DividerItem(ItemId.FAIL.name, SPACE_20_DIVIDER))
            }

            else -> Unit
        }
    }


    /**
     * The action block is chosen by status. This when has no else branch, so adding a value to
     * PaymentStatus requires a new branch here.
     */
    private fun addActionItem(items: MutableList<Any>, isFavorite: Boolean, paymentStatus: PaymentStatus) {
        val actionItem = when (paymentStatus) {
            // A deposited transaction gets three actions. The first toggles favorite status, and
            // its title and icon flip with isFavorite. The second shares the transaction, and the
            // third repeats it, using an id from TransactionActions.
            PaymentStatus.deposited -> {
                ActionItem(
                    ActionDetailItem(
                        id = TransactionDetailViewModel.TransactionDepositedActions.ACTION_CHANGE_FAVORITE.name,
                        title = when {
                            isFavorite -> stringsProvider.getString(R.string.remove_from_favorites)
                            else -> stringsProvider.getString(R.string.save_in_favorites)
                        },
                        icon = if (isFavorite) R.drawable.ic_rate_full else R.drawable.ic_rate
                    ),
                    ActionDetailItem(
                        id = TransactionDetailViewModel.TransactionDepositedActions.ACTION_SHARE_TRANSACTION.name,
                        title = stringsProvider.getString(R.string.share_transaction),
                        icon = R.drawable.ic_link
                    ),
                    ActionDetailItem(
                        id = TransactionDetailViewModel.TransactionActions.ACTION_REPEAT_TRANSACTION.name,
                        title = stringsProvider.getString(R.string.repeat_transaction),
                        icon = R.drawable.ic_redo
                    )
                )
            }
            // A canceled transaction offers only a contact-support action.
            PaymentStatus.canceled -> {
                ActionItem(
                    ActionDetailItem(
                        id = TransactionDetailViewModel.TransactionCanceledActions.ACTION_SUPPORT.name,
                        title = stringsProvider.getString(R.string.contact_support),
                        icon = R.drawable.ic_comment
                    )
                )
            }
            PaymentStatus.processing -> {
                null
            }
        }

        // The line, the spacer and the action item are added only together, so when the status
        // gives no actions, no trailing divider is added either.
        actionItem?.let {
            items.add(DividerItem(ItemId.ACTIONS.name, DIVIDER_LINE))
            items.add(DividerItem(ItemId.ACTIONS.name, SPACE_16_DIVIDER))
            items.add(it)
        }
    }

    /**
     * Favorites always get the same three actions, identified by FavoriteActions names, which the
     * view model can match on.
     */
    private fun addFavoriteActionItem(items: MutableList<Any>) {
        val item = ActionItem(
            ActionDetailItem(
                id = TransactionDetailViewModel.FavoriteActions.ACTION_DELETE.name,
                title = stringsProvider.getString(R.string.remove),
                icon = R.drawable.ic_delete
            ),
            ActionDetailItem(
                id = TransactionDetailViewModel.FavoriteActions.ACTION_EDIT.name,
                title = stringsProvider.getString(R.string.edit),
                icon = R.drawable.ic_compose
            ),
            ActionDetailItem(
                id = TransactionDetailViewModel.FavoriteActions.ACTION_SEND_MONEY.name,
                title = stringsProvider.getString(R.string.send_money),
                icon = R.drawable.ic_send_action
            )
        )

        items.add(DividerItem(ItemId.ACTIONS.name, DIVIDER_LINE))
        items.add(DividerItem(ItemId.ACTIONS.name, SPACE_16_DIVIDER))
        items.add(item)
    }

    /**
     * The names of these values tag dividers by section. Several dividers in one section share the
     * same id, so the id alone does not tell them apart.
     */
    private enum class ItemId {
        FAIL,
        NAME,
        CARD,
        INFO,
        MONEY,
        ACTIONS
    }

    companion object {
        /**
         * These are the text sizes for the amount row and the commission row, which makes the
         * amount the larger of the two.
         */
        private const val AMOUNT_TEXT_SIZE = 20f
        private const val COMMISSION_TEXT_SIZE = 18f
    }
}
