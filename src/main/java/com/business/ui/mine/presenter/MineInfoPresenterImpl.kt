/*
 * Sends profile edits and the logout to the business host and reports each accepted one back to
 * the view. Each update builds a BusinssProtocol call from a one-field request and passes it to
 * update(), which runs it through BaseHttpUtils bound to the activity lifecycle until DESTROY. The
 * success callback echoes the value that was sent, not anything read from the answer. A failure of
 * any call goes to showErrMsg.
 */
package com.business.ui.mine.presenter

import android.content.Context
import com.business.http.BusinssProtocol
import com.business.http.ReqCreator
import com.business.http.UploadProtocol
import com.common.http.BaseHttpUtils
import com.common.http.BaseRespBean
import com.common.http.EndpointConfigManager
import com.obdavex.biz.pb.FYPB
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable

/**
 * The user-info changes of MineInfoActivity, saved on the server; the view is told once the server accepted them.
 */
class MineInfoPresenterImpl(private val mView: MineInfoContract.View, private val mContext: Context,
                            private val mLife: Observable<ActivityEvent>) {

    /**
     * Uploads the image at path; the view gets the URL it is served at.
     */
    fun uploadImage(path: String) {
        // The upload result is appended to the static URL as it is, so any separator between the
        // two must come from one of the strings.
        UploadProtocol.upload(path, mLife, { mView.uploadImageSucc(EndpointConfigManager.getStaUrl() + it) }, { mView.showErrMsg(it.message) })
    }

    fun updateUsreIcon(url: String) {
        update(BaseHttpUtils.getBizMethod(BusinssProtocol::class.java).updateIcon(ReqCreator.req("icon" to url))) {
            mView.updateUsreIconSucc(url)
        }
    }

    /**
     * gender: 1 man, 2 woman, 3 secret.
     */
    fun updateUsreGender(gender: Int) {
        update(BaseHttpUtils.getBizMethod(BusinssProtocol::class.java).updateGender(ReqCreator.req("gender" to gender))) {
            mView.updateUsreGenderSucc(gender)
        }
    }

    fun updateUsreBirthday(birthday: Long) {
        update(BaseHttpUtils.getBizMethod(BusinssProtocol::class.java).updateBirthday(ReqCreator.req("birthday" to birthday))) {
            mView.updateUsreBirthdaySucc(birthday)
        }
    }

    fun logout() {
        update(BaseHttpUtils.getBizMethod(BusinssProtocol::class.java).logout(ReqCreator.req())) {
            mView.logoutSuccess()
        }
    }

    /**
     * BaseRespBean because these answers carry no data, so success only reflects the server's
     * success code.
     */
    private fun update(observable: Observable<FYPB.FY_CLIENT>, success: () -> Unit) {
        BaseHttpUtils.getResultForActivity(BaseRespBean::class.java, observable, mLife, { success() }, { mView.showErrMsg(it.message) })
    }
}
