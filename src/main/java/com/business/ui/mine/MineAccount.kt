package com.business.ui.mine

import com.common.account.AccountInfo
import com.common.account.AccountManager

/**
 * The logged-in account's store.
 */
fun createAccountInfo(): AccountInfo = AccountManager.getLoginAccount(AccountInfo::class.java)
