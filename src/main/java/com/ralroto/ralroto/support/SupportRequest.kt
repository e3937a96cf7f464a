/*
 * Gson-mapped body of a support message: email and text are required, while topic and name may be
 * null.
 */
package com.ralroto.ralroto.support

import com.google.gson.annotations.SerializedName

data class SupportRequest(
    @SerializedName("topic_id") val topicId: String? = null,
    @SerializedName("email") val email: String,
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("text") val text: String
)
