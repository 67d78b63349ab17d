/*
 * Checks that the login store belongs to the UUID saved as the login account. Values written under
 * one UUID disappear when a new UUID is saved. The test also shows that a user type of 2 counts as
 * anchor and 3 as super admin, and that clearLoginAccount ends the login. The account getter reads
 * the store again on each use, so it follows the current UUID.
 */
package com.common.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {

    private val account get() = AccountManager.getLoginAccount(AccountInfo::class.java)

    @Test
    fun storeIsPerAccountAndClearedOnLogout() {
        assertFalse(AccountManager.hasLoginAccount())
        AccountManager.saveLoginAccountUUid(UUID.randomUUID())
        account.putUserId(5)
        account.putUserType(2)
        account.putNickName("Ann")
        assertTrue(AccountManager.hasLoginAccount() && AccountManager.isAnchor && !AccountManager.isSuperAdmin)
        assertEquals("Ann", account.nickName)
        // With no session stored, getSession returns its argument.
        assertEquals("dflt", account.getSession("dflt"))

        AccountManager.saveLoginAccountUUid(UUID.randomUUID())
        assertFalse(AccountManager.hasLoginAccount())
        // A new UUID starts with an empty nickname, which shows that data is kept per UUID.
        assertEquals("", account.nickName)
        account.putUserId(6)
        account.putUserType(3)
        assertTrue(AccountManager.isSuperAdmin && !AccountManager.isAnchor)

        AccountManager.clearLoginAccount()
        assertFalse(AccountManager.hasLoginAccount())
    }
}
