/*
 * Gson-mapped support topic; data-class equality lets distinctUntilChanged drop repeats.
 */
package com.ralroto.ralroto.support

import com.google.gson.annotations.SerializedName

data class SupportTopic(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String
)
