/*
 * Wraps ApiService calls in cold Flows that send their request only when collected, and keeps an
 * in-memory cache of fetched cards per kind. getCards fills that cache, and editCard rewrites
 * matching entries after a successful response. The local lookups read only the cache, so they
 * find nothing until getCards has been collected for some kind. Edit and delete responses that are
 * not successful are thrown as HttpException from the flow.
 */
package com.ralroto.ralroto.cards

import com.ralroto.ralroto.cards.add.BinInfo
import com.ralroto.ralroto.cards.add.BinInfoRequest
import com.ralroto.ralroto.cards.add.Sanction
import com.ralroto.ralroto.cards.add.SanctionRequest
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.cards.data.EditCardRequest
import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import java.util.Locale

class CardsRepository(
    private val api: ApiService
) {

    /**
     * The cards last fetched, per kind; empty until getCards completes.
     */
    private val localCards = mutableMapOf<CardKind, List<Card>>()

    /**
     * A card cached under more than one kind appears once per kind.
     */
    fun getLocalCards() = localCards.values.flatten()

    fun getLocalCardById(id: String): Card? = getLocalCards().firstOrNull { it.id == id }

    fun getCards(cardKind: CardKind): Flow<List<Card>> = flow {
        val cards: List<Card> = api.getCards(cardKind.name.lowercase(Locale.getDefault()))
        // Each fetch replaces that kind's whole list.
        localCards[cardKind] = cards
        emit(cards)
    }.flowOn(Dispatchers.IO)

    fun editCard(card: Card): Flow<Any> = flow {
        val resp = api.editCard(card.id, card.toEditRequest())
        if (resp.isSuccessful) {
            // The cache changes only on a successful response; a refused edit fails the flow.
            localCards.replaceAll { _, cards -> cards.map {
                if (it.id == card.id) card else it
            } }
        } else throw HttpException(resp)
        emit(Any())
    }.flowOn(Dispatchers.IO)

    /**
     * The cache is not touched, so getLocalCardById can still return a deleted card until the next
     * getCards.
     */
    fun deleteCard(cardId: String): Flow<Any> = flow {
        api.deleteCard(cardId).let { if (!it.isSuccessful) throw HttpException(it) }
        emit(Any())
    }.flowOn(Dispatchers.IO)

    /**
     * Without flowOn, the request runs on the collector's dispatcher.
     */
    fun getBinInfo(bin: String): Flow<BinInfo> = flow {
        emit(api.getBinInfo(BinInfoRequest(bin)))
    }

    fun checkSanction(cardHolderName: String, countryCode: String?): Flow<Sanction> = flow {
        val nameParts = cardHolderName.split(" ")
        val name = nameParts.firstOrNull() ?: return@flow
        // With single-space splitting, "Ann Lee Smith" gives name "Ann" and surname "Lee Smith",
        // and a one-word name gives an empty surname.
        val surname = nameParts.subList(1, nameParts.size).joinToString(" ")
        val sanction = api.checkSanctions(SanctionRequest(name, surname, countryCode))
        emit(sanction)
    }.flowOn(Dispatchers.IO)

    /**
     * A null name is sent as "", and the owner fields are sent as null when cardOwnerInfo is
     * absent.
     */
    private fun Card.toEditRequest() = EditCardRequest(
        name = name ?: "",
        countryId = cardOwnerInfo?.country?.id,
        city = cardOwnerInfo?.city,
        address = cardOwnerInfo?.address,
        zipCode = cardOwnerInfo?.zipCode,
        documentType = cardOwnerInfo?.documentType,
        documentNumber = cardOwnerInfo?.documentNumber
    )

}
