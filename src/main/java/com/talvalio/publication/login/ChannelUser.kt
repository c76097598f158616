package com.talvalio.publication.login

import com.google.gson.annotations.SerializedName

/**
 * The login result that PublicationSDK hands on.
 */
data class ChannelUser(
    val slug: String?,
    @SerializedName("token") val authToken: String?
)
