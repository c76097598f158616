package com.talvalio.moli602.data

/**
 * The channel answer's data; only its presence is read.
 */
class ChannelIniBean
