package com.ralroto.ralroto.choosecards.adapter.items

import com.ralroto.ralroto.choosecards.Commission
import com.ralroto.ralroto.extensions.getFormattedRubPrice

/**
 * Only commission and total are set; the three optional fields stay null.
 */
fun Commission.mapToItem() = CommissionItem(
    this.commission.getFormattedRubPrice(),
    this.total.getFormattedRubPrice()
)
