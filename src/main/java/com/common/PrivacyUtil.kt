package com.common

import com.common.account.AccountInfo

object PrivacyUtil {

    // Bit 0 of the account's privacy value: keep playing in the background.
    fun getBackgroundPlay(accountInfo: AccountInfo): Boolean = accountInfo.getPrivacy() and 1 == 1
}
