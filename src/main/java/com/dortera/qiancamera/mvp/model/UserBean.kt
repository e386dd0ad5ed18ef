package com.dortera.qiancamera.mvp.model

/**
 * The user as returned by visitorlogin, mobilelogin, wechatlogin and baseMsg. An expireTime above 0
 * means VIP; isForever means the VIP never expires.
 */
class UserBean(
    val expireTime: Long = 0,
    val isForever: Boolean = false
)
