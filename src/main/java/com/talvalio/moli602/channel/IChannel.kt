package com.talvalio.moli602.channel

import com.mibelix.xiaomi.pojo.PayParams
import com.mibelix.xiaomi.pojo.Role

/**
 * What the page's bridge asks of the channel.
 */
interface IChannel {
    fun login()
    fun pay(platformPayParam: PayParams)
    fun onCreateRole(role: Role)
    fun onRoleLevelUp(role: Role)
    fun onVipRoleLevelUp(role: Role)
    fun onEnterGame(role: Role)
    fun logout()
}
