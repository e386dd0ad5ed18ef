package com.dortera.qiancamera.mvp.model
class UserBean(var token: String? = null, var expireTime: Long = 0, var isForever: Boolean = false, var mobile: String? = null, var userId: String? = null, var nickname: String? = null, var account: String? = null, var avatar: String? = null)
