/*
 * Parcelable document type row, so it can travel in a fragment result bundle.
 */
package com.ralroto.ralroto.cards.documents

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class DocumentTypeItem(
    val id: String,
    val name: String,
    val isSelected: Boolean
) : Parcelable
