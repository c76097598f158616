package com.talvalio.moli602.bean

/**
 * What the page's setLoginMsg gets.
 */
data class PlatformUser(val slug: String?, val token: String?)

/**
 * The auth_info of the slug request.
 */
data class Sdk602User(val token: String, val id: String)

data class SlugBean(val slug: String?)
