/*
 * Defines nested data classes that Gson fills from a JSON payload and that Java serialization can
 * carry as one object. UserInfoBean holds top-level fields and owns one UserInfo, an optional Urls
 * and, through UserInfo, an optional GrowDto. Each property takes its JSON key from
 * @SerializedName and carries @Expose, so it is still read and written by a Gson instance that
 * skips unannotated fields.
 */
package com.common.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * userInfo is the only parameter without a default, so no no-argument constructor is generated and
 * the defaults here apply only when Kotlin code calls the constructor. The top-level userType and
 * UserInfo.userType read the same key at different nesting levels and are independent, and
 * isLoginReg reads the key loginReg.
 */
data class UserInfoBean(
        @Expose
        @SerializedName("userInfo")
        var userInfo: UserInfo,
        @Expose
        @SerializedName("sessionId")
        var sessionId: String = "",
        @Expose
        @SerializedName("reviewModel")
        var reviewModel: Long = 0,
        @Expose
        @SerializedName("urls")
        var urls: Urls? = null,
        @Expose
        @SerializedName("loginReg")
        var isLoginReg: Boolean = false,
        @Expose
        @SerializedName("serverTime")
        var serverTime: Long = 0,
        @Expose
        @SerializedName("token")
        var token: String = "",
        @Expose
        @SerializedName("inviteCode")
        var inviteCode: String = "",
        @Expose
        @SerializedName("privacy")
        var privacy: Int = 0,
        @Expose
        @SerializedName("latestLoginTime")
        var latestLoginTime: Long = 0,
        @Expose
        @SerializedName("userType")
        var userType: Int = 0
) : Serializable {


    /**
     * Each nested type also implements Serializable, because Java serialization of UserInfoBean
     * walks into its fields. Urls is nullable in the parent, so a payload without urls leaves it
     * null.
     */
    data class Urls(
            @Expose
            @SerializedName("biz")
            var biz: String = "",
            @Expose
            @SerializedName("download")
            var download: String = "",
            @Expose
            @SerializedName("login")
            var login: String = "",
            @Expose
            @SerializedName("config")
            var config: String = "",
            @Expose
            @SerializedName("sdkApiUrl")
            var sdkApiUrl: String = "",
            @Expose
            @SerializedName("session")
            var session: String = "",
            @Expose
            @SerializedName("json")
            var json: String = ""
    ) : Serializable

    /**
     * growDto is nullable, so a payload without it leaves it null.
     */
    data class UserInfo(
            @Expose
            @SerializedName("uid")
            var uid: Long = 0,
            @Expose
            @SerializedName("nickName")
            var nickName: String = "",
            @Expose
            @SerializedName("icon")
            var icon: String = "",
            @Expose
            @SerializedName("gender")
            var gender: Int = 0,
            @Expose
            @SerializedName("birthday")
            var birthday: Long = 0,
            @Expose
            @SerializedName("userType")
            var userType: Int = 0,
            @Expose
            @SerializedName("grow")
            var grow: Int = 0,
            @Expose
            @SerializedName("score")
            var score: Int = 0,
            @Expose
            @SerializedName("growDto")
            var growDto: GrowDto? = null
    ) : Serializable


    data class GrowDto(
            @Expose
            @SerializedName("id")
            var id: Int = 0,
            @Expose
            @SerializedName("name")
            var name: String = "",
            @Expose
            @SerializedName("content")
            var content: String = "",
            @Expose
            @SerializedName("minGrom")
            var minGrom: Int = 0,
            @Expose
            @SerializedName("nextMinGrom")
            var nextMinGrom: Int = 0
    ) : Serializable
}
