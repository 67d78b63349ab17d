/*
 * Runs the registration and avatar upload calls of the register page, both bound to the activity
 * lifecycle until DESTROY. Both report failures through showErrMsg.
 */
package com.obdavex.zhibo.ui.login.presenter

import android.content.Context
import com.business.http.LoginProtocol
import com.business.http.ReqCreator
import com.business.http.UploadProtocol
import com.business.service.UpdateUserInfoService
import com.common.bean.UserInfoBean
import com.common.http.BaseHttpUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable

class RegisterPresenterImpl(private val mView: RegisterContract.View, private val mContext: Context,
                            private val mLife: Observable<ActivityEvent>) {

    /**
     * Registers on the login host; the answer is the new user, who is then logged in.
     */
    fun register(countryCode: String, phone: String, smsCode: String, password: String,
                 kaptcha: String, nickName: String, iconUrl: String) {
        val observable = BaseHttpUtils.getLoginMethod(LoginProtocol::class.java).register(ReqCreator.req("countryCode" to countryCode,
            "phone" to phone, "smsCode" to smsCode, "password" to password, "kaptcha" to kaptcha, "nickName" to nickName, "icon" to iconUrl))
        // The answer's data becomes a UserInfoBean. When the data is empty the bean is null and no
        // login is recorded, yet showRegisterSuccess still runs.
        BaseHttpUtils.getResultForActivity(UserInfoBean::class.java, observable, mLife, { bean ->
            bean?.let { UpdateUserInfoService.onUserLogin(it, countryCode, phone, password) }
            mView.showRegisterSuccess(bean)
        }, {
            mView.showErrMsg(it.message)
        })
    }

    /**
     * Uploads the image at path; the view gets its path on the file host.
     */
    fun uploadImage(path: String) {
        // Unlike MineInfoPresenterImpl, the upload result is passed on without the static URL
        // prefix.
        UploadProtocol.upload(path, mLife, { mView.showUploadSuccess(it) }, { mView.showErrMsg(it.message) })
    }
}
