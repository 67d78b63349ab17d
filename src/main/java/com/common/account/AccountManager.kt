package com.common.account

import android.content.Context
import com.tools.BaseApp
import com.tools.storage.sp.SharePreferencesStorage
import java.util.UUID

/**
 * Keeps which account is logged in; each account's data lives in its own store.
 */
object AccountManager {

    private const val KEY_UUID = "login_uuid"

    private val prefs get() = BaseApp.application.getSharedPreferences("login_account", Context.MODE_PRIVATE)

    private fun storeName() = "account_" + prefs.getString(KEY_UUID, "")

    fun saveLoginAccountUUid(uuid: UUID) {
        prefs.edit().putString(KEY_UUID, uuid.toString()).apply()
    }

    fun <T> getLoginAccount(clazz: Class<T>): T = SharePreferencesStorage.createStorageInstance(clazz, storeName())

    fun hasLoginAccount(): Boolean =
        !prefs.getString(KEY_UUID, "").isNullOrEmpty() && getLoginAccount(AccountInfo::class.java).getUserId() > 0

    val isAnchor: Boolean
        get() = hasLoginAccount() && getLoginAccount(AccountInfo::class.java).getUserType() == 2

    val isSuperAdmin: Boolean
        get() = hasLoginAccount() && getLoginAccount(AccountInfo::class.java).getUserType() == 3

    /**
     * Logout: drops the account's store and forgets which account was logged in.
     */
    fun clearLoginAccount() {
        BaseApp.application.getSharedPreferences(storeName(), Context.MODE_PRIVATE).edit().clear().apply()
        prefs.edit().remove(KEY_UUID).apply()
    }
}
