/*
 * Callbacks of the registration page: a registration result, which may be null, and an uploaded
 * image path.
 */
package com.obdavex.zhibo.ui.login.presenter

import com.common.bean.UserInfoBean
import com.tools.BaseView

interface RegisterContract {

    interface View : BaseView {
        fun showRegisterSuccess(userInfoBean: UserInfoBean?)
        fun showUploadSuccess(cloudPath: String)
    }
}
