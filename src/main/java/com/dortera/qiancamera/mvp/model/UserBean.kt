package com.dortera.qiancamera.mvp.model

/**
 * The user as returned by visitorlogin, mobilelogin, wechatlogin and baseMsg. An expireTime above 0
 * means VIP; isForever means the VIP never expires. baseMsg carries no token.
 */
class UserBean(
    var token: String? = null,
    val expireTime: Long = 0,
    val isForever: Boolean = false,
    val mobile: String? = null,
    val userId: String? = null,
    val nickname: String? = null,
    val account: String? = null,
    val avatar: String? = null
)
