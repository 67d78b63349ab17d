/*
 * Keeps the locally stored login account in step with the server and sets up the app's state after
 * a login. After a sign-in, onUserLogin copies the server's user bean into the stored AccountInfo,
 * saves any server endpoint URLs, records the manual login time, drops the message socket,
 * refreshes push, and then announces the login. updateLoginUserInfo requests the current user's
 * details for the stored uid and reuses saveAccountInfo to write only the profile fields.
 * updateToken sends a token to the business endpoint and ignores both the reply and any failure.
 */
package com.business.service

import android.util.Log
import com.business.http.BusinssProtocol
import com.business.http.resp.UpdateUserInfoBean
import com.common.PushSysMsgManagers
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.bean.UserInfoBean
import com.common.event.LoginSuccessEvent
import com.common.event.UserInfoChangeEvent
import com.common.http.BaseHttpUtils
import com.common.http.BaseRespBean
import com.common.http.EndpointConfigManager
import com.common.message.connect.MessageSocketService
import com.common.sp.CommonPref
import com.obdavex.biz.pb.FYPB
import com.tools.BaseApp
import com.tools.event.EventBus
import com.tools.http.HttpReq
import com.tools.storage.sp.SharePreferencesStorage
import io.reactivex.Observable
import java.util.UUID

object UpdateUserInfoService {

    val TAG = "UpdateUserInfoService"

    /**
     * Reads the uid from the stored account. On a successful detail reply that carries userInfo,
     * it saves the profile and publishes UserInfoChangeEvent. A null reply or a failure leaves the
     * stored account and listeners untouched.
     */
    fun updateLoginUserInfo() {
        val uid = AccountManager.getLoginAccount(AccountInfo::class.java).getUserId()
        val loginUserInfoRequest = object : HttpReq<FYPB.C_USER_DETAIL>() {
            override fun getData(): FYPB.C_USER_DETAIL {
                return FYPB.C_USER_DETAIL.newBuilder().setUid(uid).build()
            }
        }
        val observable: Observable<FYPB.FY_CLIENT> = BaseHttpUtils.getBizMethod(BusinssProtocol::class.java).detail(loginUserInfoRequest)
        BaseHttpUtils.getResultForActivity(
            UpdateUserInfoBean::class.java,
            observable,
            null,
            { it?.userInfo?.let { info -> saveAccountInfo(info); EventBus.publishEvent(UserInfoChangeEvent("")) } },
            { }
        )
    }

    fun onUserLogin(
            bean: UserInfoBean,
            countryCode: String,
            phone: String,
            password: String
    ): AccountInfo {
        val userId = bean.userInfo.uid
        // The account UUID is a name-based UUID built from the decimal text of the uid. For
        // example, uid 42 is hashed from the bytes of "42", so the same uid always maps to the
        // same UUID.
        AccountManager.saveLoginAccountUUid(UUID.nameUUIDFromBytes("$userId".toByteArray()))
        val accountInfo = AccountManager.getLoginAccount(AccountInfo::class.java)
        accountInfo.putUserId(bean.userInfo.uid)
        accountInfo.putNickName(bean.userInfo.nickName)
        accountInfo.putAvatar(bean.userInfo.icon)
        Log.i("jdoe","bean.userInfo.icon:${bean.userInfo.icon}")
        accountInfo.putSex(bean.userInfo.gender)
        accountInfo.putBirthday(bean.userInfo.birthday)

        accountInfo.putUserType(bean.userInfo.userType)
        accountInfo.putGrow(bean.userInfo.grow)
        accountInfo.putScore(bean.userInfo.score)

        // When growDto is null, the earlier growth-level fields stay in the account as they were.
        bean.userInfo.growDto?.let {
            accountInfo.putGrowDtoId(it.id)
            accountInfo.putGrowDtoName(it.name)
            accountInfo.putGrowDtoContent(it.content)
            accountInfo.putGrowDtoMinGrom(it.minGrom)
            accountInfo.putGrowDtoNextMinGrom(it.nextMinGrom)
        }

        accountInfo.putPassWord(password)
        accountInfo.putCountryCode(countryCode)
        accountInfo.putPhone(phone)
        accountInfo.putSessionId(bean.sessionId)
        accountInfo.putReviewModel(bean.reviewModel)
        accountInfo.putLoginReg(bean.isLoginReg)
        accountInfo.putToken(bean.token)
        accountInfo.putPrivacy(bean.privacy)
        accountInfo.putLatestLoginTime(bean.latestLoginTime)
        accountInfo.putLoginType(bean.userType)

        //save the configuration server information
        //保存配置服务器信息
        val configUrls = bean.urls
        // Only session, login and biz are always taken from the server, even when they are empty.
        // Empty json, download and sdkApiUrl values fall back to the current config, and file and
        // sta are always kept as they are. For example, urls.json "" keeps currentConfig.json.
        if (configUrls != null) {
            val commonPref = SharePreferencesStorage.createStorageInstance(
                CommonPref::class.java
            )
            val currentConfig = EndpointConfigManager.currentConfig()
            val config = EndpointConfigManager.EndpointConfig(
                    configUrls.session,
                    configUrls.login,
                    configUrls.biz,
                    if (configUrls.json.isNotEmpty()) configUrls.json else currentConfig.json,
                    currentConfig.file,
                    currentConfig.sta,
                    if (configUrls.download.isNotEmpty()) configUrls.download else currentConfig.download,
                    if (configUrls.sdkApiUrl.isNotEmpty()) configUrls.sdkApiUrl else currentConfig.sdk
            )
            EndpointConfigManager.save(config)
            commonPref.putConfigUrl(configUrls.config)
        }
        // This instance is separate from the one scoped inside the urls branch, so the login time
        // is recorded whether or not urls came back.
        val commonPref = SharePreferencesStorage.createStorageInstance(
            CommonPref::class.java
        )
        commonPref.putLastManualLoginTime(System.currentTimeMillis())

        // Drops any open message socket as part of the login switch; this method does not
        // reconnect it.
        MessageSocketService.disConnect()
        //update push information
        PushSysMsgManagers.refresh()
        // The account data is saved whatever the uid is, but LoginSuccessEvent and the application
        // callback fire only for a positive uid.
        if (bean.userInfo.uid > 0) {
            //发布登录事件
            EventBus.publishEvent(LoginSuccessEvent());
            //登录成功之后调用通知给客户端
            BaseApp.application.onUserLogin(userId)
        }
        return accountInfo
    }

    /**
     * Writes the same profile fields that onUserLogin writes, but no credentials, token, session
     * or endpoint data. A null growDto leaves the stored growth fields unchanged.
     */
    fun saveAccountInfo(userInfoBean: UserInfoBean.UserInfo) {
        val accountInfo = AccountManager.getLoginAccount(AccountInfo::class.java)
        accountInfo.putUserId(userInfoBean.uid)
        accountInfo.putNickName(userInfoBean.nickName)
        accountInfo.putAvatar(userInfoBean.icon)
        accountInfo.putSex(userInfoBean.gender)
        accountInfo.putBirthday(userInfoBean.birthday)

        accountInfo.putUserType(userInfoBean.userType)
        accountInfo.putGrow(userInfoBean.grow)
        accountInfo.putScore(userInfoBean.score)
        userInfoBean.growDto?.let {
            accountInfo.putGrowDtoId(it.id)
            accountInfo.putGrowDtoName(it.name)
            accountInfo.putGrowDtoContent(it.content)
            accountInfo.putGrowDtoMinGrom(it.minGrom)
            accountInfo.putGrowDtoNextMinGrom(it.nextMinGrom)
        }
    }

    //更新token
    fun updateToken(token:String) {
        // The request object wraps the given token. The success and failure callbacks below are
        // both empty, so the outcome is discarded.
        val tokenUpdateRequest = object : HttpReq<FYPB.C_UPDATE_TOKEN>() {
            override fun getData(): FYPB.C_UPDATE_TOKEN {
                return FYPB.C_UPDATE_TOKEN.newBuilder().setToken(token).build()
            }
        }
        val observable: Observable<FYPB.FY_CLIENT> = BaseHttpUtils.getBizMethod(BusinssProtocol::class.java).updateToken(tokenUpdateRequest)
        BaseHttpUtils.getResultForActivity(
            BaseRespBean::class.java,
            observable,
            null,
            { },
            { }
        )
    }


}
