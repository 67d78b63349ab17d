package com.business.http.resp

import com.common.bean.UserInfoBean

/**
 * The user detail answer.
 */
data class UpdateUserInfoBean(var userInfo: UserInfoBean.UserInfo? = null)
