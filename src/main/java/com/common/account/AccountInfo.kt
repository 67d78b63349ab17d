/*
 * Typed getters and putters over one account's preferences; AccountManager creates the instance
 * for the logged-in account's store. Other code relies on a few of these values: getUserId above 0
 * marks a real login, and getUserType 2 and 3 mark anchor and super admin. Bit 0 of getPrivacy is
 * background play, and getSessionId is the socket login key.
 */
package com.common.account

/**
 * The login account's preferences (SharePreferencesStorage, one store per account).
 */
interface AccountInfo {
    val avatar: String
    val nickName: String
    val sex: Int
    val birthday: Long
    val loginType: Int

    fun getUserId(): Long
    fun getUserType(): Int
    fun getScore(): Int
    fun getGrow(): Int
    fun getGrowDtoId(): Int
    fun getGrowDtoName(): String
    fun getGiftEffect(): Int
    fun getSession(default: String): String
    fun getPrivacy(): Int
    fun getSessionId(): String
    fun getToken(): String
    fun getLatestLoginTime(): Long

    fun putUserId(uid: Long)
    fun putNickName(nickName: String)
    fun putAvatar(avatar: String)
    fun putSex(sex: Int)
    fun putBirthday(birthday: Long)
    fun putUserType(userType: Int)
    fun putGrow(grow: Int)
    fun putScore(score: Int)
    fun putGrowDtoId(id: Int)
    fun putGrowDtoName(name: String)
    fun putGrowDtoContent(content: String)
    fun putGrowDtoMinGrom(minGrom: Int)
    fun putGrowDtoNextMinGrom(nextMinGrom: Int)
    fun putPassWord(password: String)
    fun putCountryCode(countryCode: String)
    fun putPhone(phone: String)
    fun putSessionId(sessionId: String)
    fun putReviewModel(reviewModel: Long)
    fun putLoginReg(loginReg: Boolean)
    fun putToken(token: String)
    fun putPrivacy(privacy: Int)
    fun putLatestLoginTime(time: Long)
    fun putLoginType(loginType: Int)
    fun putSession(session: String)
}
