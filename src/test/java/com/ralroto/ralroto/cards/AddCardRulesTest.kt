/*
 * Checks the add-card form's validity rules by driving AddCardViewModel directly, with no screen.
 * A dynamic proxy answers the three ApiService calls the form makes, and a StringsProvider reads
 * the Robolectric application's resources. Each form gets its values through the same change
 * callbacks its inputs use. The main looper is then advanced so delayed work lands before
 * isFormValid is read. The China test also saves a card and opens it again in a new model, to
 * check that the document type is carried over.
 */
package com.ralroto.ralroto.cards

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralroto.ralroto.cards.add.AddCardVMFactory
import com.ralroto.ralroto.cards.add.AddCardViewModel
import com.ralroto.ralroto.cards.add.AddCardViewModel.ItemId
import com.ralroto.ralroto.cards.add.BinInfo
import com.ralroto.ralroto.cards.add.Sanction
import com.ralroto.ralroto.cards.data.CardInfo
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue
import com.ralroto.ralroto.profile.adapter.items.SpinnerInputItem
import com.ralroto.ralroto.searchcountry.Country
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Response

/**
 * The rules the add-card form rests on, through AddCardViewModel and its form factory.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddCardRulesTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * A JDK proxy implementing ApiService by method name: getBinInfo gives a visa CardInfo,
     * getProfile an empty success and checkSanctions a non-blocking result. Any other method
     * throws UnsupportedOperationException, so a form that reaches another endpoint fails the test
     * instead of getting a default.
     */
    private val api = Proxy.newProxyInstance(
        ApiService::class.java.classLoader, arrayOf(ApiService::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getBinInfo" -> BinInfo(CardInfo("visa", null, "light.png", "dark.png"))
            "getProfile" -> Response.success(null)
            "checkSanctions" -> Sanction(false)
            else -> throw UnsupportedOperationException(method.name)
        }
    } as ApiService

    /**
     * Each lookup goes to the application's resources or assets; updateResources does nothing, so
     * a locale change has no effect here.
     */
    private val strings = object : StringsProvider {
        override fun getString(id: Int) = context.getString(id)
        override fun getString(id: Int, vararg formatArgs: Any) = context.getString(id, *formatArgs)
        override fun getStringArray(id: Int): Array<String> = context.resources.getStringArray(id)
        override fun getQuantityString(id: Int, quantity: Int) = context.resources.getQuantityString(id, quantity)
        override fun updateResources(context: android.content.Context, locale: Locale) = Unit
        override fun getAssetByName(assetName: String) = context.assets.open(assetName)
    }

    /**
     * Runs the main looper's due tasks and moves its paused clock forward by millis, so that posts
     * delayed by up to that long also run; the default of 0 runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The expiry as the "[00]/[00]" mask extracts it: MMYY, months from now. */
    private fun expiry(monthsFromNow: Int): String {
        // Calendar.MONTH is zero-based, so 1 is added: month index 2 prints as "03". The year
        // keeps its last two digits, and both parts are zero-padded to four digits with no slash.
        val date = Calendar.getInstance().apply { add(Calendar.MONTH, monthsFromNow) }
        return "%02d%02d".format(date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR) % 100)
    }

    /**
     * A sender form with every field filled with a value that passes. Only the number or the
     * expiry is varied by the tests, so one changed value decides the result.
     */
    private fun senderForm(countryCode: String, number: String = "4111111111111111", expiry: String = expiry(12)) =
        AddCardViewModel(CardsRepository(api), ProfileRepository(api), strings).apply {
            // The receiver's country decides which items the form has; "CN" adds the document
            // fields, as the last test shows.
            init(isSender = true, receiverCountryCode = countryCode)
            onCardValueChange(InputMaskedValue(ItemId.NUMBER.name, number, true))
            onMaskValueChange(InputMaskedValue(ItemId.DATE.name, expiry, true))
            onMaskValueChange(InputMaskedValue(ItemId.CVV.name, "123", true))
            onValueChange(ItemId.USER_NAME.name, "ANNA SMITH")
            onValueChange(ItemId.CITY.name, "Riga")
            onValueChange(ItemId.ZIPCODE.name, "1010")
            onValueChange(ItemId.ADDRESS.name, "Main street 1")
            // The country is picked as a Country object through selectCountry rather than typed.
            selectCountry(Country(1, "Latvia", "LV", "flag.png", "+371"))
            // 400 ms is the wait used throughout this class for the form's delayed checks to
            // finish.
            idle(400)
        }

    @Test
    fun cardNumberMustPassTheLuhnCheck() {
        // Only the last digit differs between these numbers, which breaks the Luhn checksum and
        // leaves every other field valid.
        assertEquals(true, senderForm("DE").isFormValid.value)
        assertEquals(false, senderForm("DE", number = "4111111111111112").isFormValid.value)
    }

    @Test
    fun cardIsValidThroughItsExpiryMonth() {
        // expiry(0) is the current month, which still counts as valid; expiry(-1) is last month,
        // which does not.
        assertEquals(true, senderForm("DE", expiry = expiry(0)).isFormValid.value)
        assertEquals(false, senderForm("DE", expiry = expiry(-1)).isFormValid.value)
    }

    @Test
    fun receiverCardWithoutBinInfoCannotBeSaved() {
        // A receiver form with no receiver country, filled with only a number and a holder name.
        val form = AddCardViewModel(CardsRepository(api), ProfileRepository(api), strings).apply {
            init(isSender = false, receiverCountryCode = null)
            // Five digits leave the form invalid even with a holder name; the six-digit number
            // below makes it valid, with the proxy always supplying bin info.
            onCardValueChange(InputMaskedValue(ItemId.NUMBER.name, "41111", false))
            onValueChange(ItemId.USER_NAME.name, "ANNA SMITH")
            idle(400)
        }
        assertEquals(false, form.isFormValid.value)
        form.onCardValueChange(InputMaskedValue(ItemId.NUMBER.name, "411111", false))
        idle(400)
        assertEquals(true, form.isFormValid.value)
    }

    @Test
    fun documentsAreNeededOnlyForChina() {
        // The factory alone, without a view model: a sender going to "DE" gets no spinner item, so
        // no document type is asked for.
        assertTrue(AddCardVMFactory(strings).createSenderItems(receiverCountryCode = "DE")
            .none { it is SpinnerInputItem })

        // The same fully filled form, but for "CN", gains a spinner and stays invalid until a
        // document type and number are given.
        val form = senderForm("CN")
        assertTrue(form.items.value!!.any { it is SpinnerInputItem })
        assertEquals(false, form.isFormValid.value)
        form.selectDocumentType(AddCardViewModel.DocumentType("1", "Passport"))
        form.onValueChange(ItemId.DOCUMENT_NUMBER.name, "AB123456")
        idle()
        assertEquals(true, form.isFormValid.value)

        // A typed card that was handed on and is opened again keeps its document type.
        idle(400)
        // The save finishes off the main thread, so the loop sleeps 10 ms and idles, up to 200
        // rounds (about two seconds). It does nothing more once navigateSelectedCard is set.
        form.saveCard()
        repeat(200) { if (form.navigateSelectedCard.value == null) Thread.sleep(10).also { idle() } }
        val reopened = AddCardViewModel(CardsRepository(api), ProfileRepository(api), strings).apply {
            // contentIfNotHandled hands the saved card to a fresh model for "CN". Date, CVV and
            // number are entered again, but no document type is picked. The valid result therefore
            // rests on the type carried in the card.
            init(true, form.navigateSelectedCard.value!!.contentIfNotHandled, "CN")
            onMaskValueChange(InputMaskedValue(ItemId.DATE.name, expiry(12), true))
            onMaskValueChange(InputMaskedValue(ItemId.CVV.name, "123", true))
            onCardValueChange(InputMaskedValue(ItemId.NUMBER.name, "4111111111111111", true))
            idle()
        }
        assertEquals(true, reopened.isFormValid.value)
    }
}
