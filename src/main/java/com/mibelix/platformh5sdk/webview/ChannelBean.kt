/*
 * Holds one channel string as an immutable Kotlin data class.
 */
package com.mibelix.platformh5sdk.webview

data class ChannelBean (
	 val channel:String
)
