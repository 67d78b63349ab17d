/*
 * Published by App.onUserLogout once the login account has been cleared.
 */
package com.common.event

class LogoutEvent
