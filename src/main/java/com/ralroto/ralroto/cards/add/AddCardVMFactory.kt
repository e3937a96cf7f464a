/*
 * Builds ordered lists of form items for adding a card: one list for the sender's card and one for
 * the receiver's, prefilled from an existing card when one is given. Each field uses an ItemId
 * name as its id and gets its hint from the strings provider, plus validation rules where needed.
 * The sender list adds expiry and CVV, holder, country, city and zip, address and a save name, and
 * appends document fields only when the receiver's country needs them. The receiver list holds
 * only number, holder and save name. The card number field's icons come from BIN info.
 */
package com.ralroto.ralroto.cards.add

import android.text.InputType
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.add.AddCardViewModel.ItemId
import com.ralroto.ralroto.cards.add.AddCardViewModel.ReceiversCard
import com.ralroto.ralroto.cards.add.AddCardViewModel.SendersCard
import com.ralroto.ralroto.cards.detail.adapter.items.CardNumberInputItem
import com.ralroto.ralroto.component.edittext.error.DateRule
import com.ralroto.ralroto.component.edittext.error.FullNameRule
import com.ralroto.ralroto.component.edittext.error.MinCharsRule
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.profile.adapter.items.CountryInputItem
import com.ralroto.ralroto.profile.adapter.items.InputItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedPairItem
import com.ralroto.ralroto.profile.adapter.items.InputPairItem
import com.ralroto.ralroto.profile.adapter.items.SpinnerInputItem

class AddCardVMFactory(private val strings: StringsProvider) {

    /**
     * A passed binInfo wins over the card's stored one, so a fresh BIN lookup replaces saved
     * icons; when both are null the number field has no icons.
     */
    fun createSenderItems(
        binInfo: BinInfo? = null,
        senderCard: SendersCard? = null,
        receiverCountryCode: String?
    ): List<Any> {
        val senderItems: MutableList<Any> = ArrayList()

        senderItems.addCardNumberField(
            senderCard?.cardNumber,
            binInfo ?: senderCard?.binInfo
        )

        // Date and CVV share one row. The date mask takes two digits, a slash and two more. The
        // CVV is entered as hidden digits and must have at least 3 characters.
        senderItems.add(
            InputMaskedPairItem(
                InputMaskedItem(
                    id = ItemId.DATE.name,
                    mask = "[00]/[00]",
                    hint = strings.getString(R.string.card_date_hint),
                    maskHint = "**/**",
                    value = senderCard?.expireDate,
                    inputType = InputType.TYPE_CLASS_PHONE,
                    rules = arrayOf(DateRule())
                ), InputMaskedItem(
                    id = ItemId.CVV.name,
                    mask = "[000]",
                    hint = strings.getString(R.string.card_cvv_hint),
                    inputType = InputType.TYPE_CLASS_NUMBER
                            or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                    maskHint = "***",
                    value = senderCard?.cvv,
                    rules = arrayOf(MinCharsRule(minChars = 3))
                )
            )
        )

        // The holder name is shown in capitals and checked by FullNameRule.
        senderItems.addUserNameField(senderCard?.owner)

        senderItems.add(
            CountryInputItem(
                id = ItemId.COUNTRY.name,
                hint = strings.getString(R.string.country_hint),
                value = senderCard?.country?.name
            )
        )

        senderItems.add(
            InputPairItem(
                InputItem(
                    ItemId.CITY.name,
                    hint = strings.getString(R.string.city_hint),
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                    value = senderCard?.city,
                    rules = arrayOf(MinCharsRule(2))
                ), InputItem(
                    ItemId.ZIPCODE.name,
                    hint = strings.getString(R.string.zip_code_hint),
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                    value = senderCard?.zipCode,
                    rules = arrayOf(MinCharsRule(2))
                )
            )
        )

        senderItems.add(
            InputItem(
                ItemId.ADDRESS.name,
                hint = strings.getString(R.string.address_hint),
                inputType = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                value = senderCard?.address,
                rules = arrayOf(MinCharsRule(2))
            )
        )

        senderItems.addCardNameField(senderCard?.name)

        // A null receiver country skips the document fields, as does any code other than exactly
        // "CN"; for example, "cn" gives no documents.
        if (receiverCountryCode != null && receiverCountryCode.needDocuments()) {
            senderItems.addDocumentFields(senderCard)
        }

        return senderItems
    }

    /**
     * The receiver form has no expiry, CVV, address, country or document fields, only the three
     * shared ones.
     */
    fun createReceiverItems(
        binInfo: BinInfo? = null,
        receiverCard: ReceiversCard? = null
    ): List<Any> {
        val receiverItems: MutableList<Any> = ArrayList()

        receiverItems.addCardNumberField(
            receiverCard?.cardNumber,
            binInfo ?: receiverCard?.binInfo
        )

        receiverItems.addUserNameField(receiverCard?.owner)

        receiverItems.addCardNameField(receiverCard?.name)
        return receiverItems
    }

    companion object {

        /**
         * The mask groups 16 digits into four blocks of four separated by spaces; the hint shows
         * the same layout.
         */
        private const val CARD_MASK = "[0000] [0000] [0000] [0000]"
        private const val CARD_MASK_HINT = "0000 0000 0000 0000"
        private const val CHINA_CODE = "CN"

        /**
         * This is an exact, case-sensitive match against a single code.
         */
        fun String.needDocuments() =
            this == CHINA_CODE
    }

    /**
     * Written as an extension so it can reach the factory's strings. It appends the document type
     * selector, then the document number, which needs at least 2 characters.
     */
    private fun MutableList<Any>.addDocumentFields(
        senderCard: SendersCard? = null
    ) {
        add(
            SpinnerInputItem(
                id = ItemId.DOCUMENT_TYPE.name,
                hint = strings.getString(R.string.document_type_hint),
                value = senderCard?.documentType?.name
            )
        )

        add(
            InputItem(
                ItemId.DOCUMENT_NUMBER.name,
                hint = strings.getString(R.string.document_number_hint),
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                value = senderCard?.documentNumber,
                rules = arrayOf(MinCharsRule(2))
            )
        )
    }

    private fun MutableList<Any>.addUserNameField(
        userName: String?
    ) = add(
        InputItem(
            ItemId.USER_NAME.name,
            hint = strings.getString(R.string.card_holder_name_hint),
            value = userName,
            allCaps = true,
            inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            rules = arrayOf(FullNameRule())
        )
    )

    /**
     * The save name carries no validation rules, unlike the other text fields.
     */
    private fun MutableList<Any>.addCardNameField(
        cardName: String?
    ) = add(
        InputItem(
            ItemId.NAME.name,
            hint = strings.getString(R.string.name_to_save_card_hint),
            inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            value = cardName
        )
    )

    /**
     * Each icon item is built only when its BIN part exists. A BinInfo without a bank still yields
     * the payment system icon but no bank icon.
     */
    private fun MutableList<Any>.addCardNumberField(
        cardNumber: String?,
        binInfo: BinInfo?
    ) = add(
        CardNumberInputItem(
            id = ItemId.NUMBER.name,
            hint = strings.getString(R.string.card_number_hint),
            mask = CARD_MASK,
            maskHint = CARD_MASK_HINT,
            value = cardNumber,
            iconPaymentSystem = binInfo?.card?.let {
                IconUrlItem(it.iconLight, it.iconDark)
            },
            iconBank = binInfo?.bank?.let {
                IconUrlItem(it.iconLight, it.iconDark)
            },
        )
    )
}
