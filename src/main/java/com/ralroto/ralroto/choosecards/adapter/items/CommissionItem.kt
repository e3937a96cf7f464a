/*
 * Holds display strings for a commission and total, plus optional amount, date and transaction id
 * fields.
 */
package com.ralroto.ralroto.choosecards.adapter.items

import com.ralroto.ralroto.choosecards.Commission
import com.ralroto.ralroto.extensions.getFormattedRubPrice

class CommissionItem(
    val commission: String,
    val total: String,
    val amountToSend: String? = null,
    val dateTime: String? = null,
    val transactionId: String? = null
)

/**
 * Only commission and total are formatted here; the three optional fields keep their null
 * defaults.
 */
fun Commission.mapToItem() = CommissionItem(
    this.commission.getFormattedRubPrice(),
    this.total.getFormattedRubPrice()
)
