/*
 * Application base that stores itself and a trimmed version name in companion fields during
 * onCreate; reading either before onCreate throws, as both are lateinit. Channel info and login or
 * logout hooks do nothing unless overridden.
 */
package com.tools

import android.content.pm.PackageManager

import androidx.multidex.MultiDexApplication

open class BaseApp : MultiDexApplication() {

	open fun getPackageChannel() : ChannelInfoBean = ChannelInfoBean()

	open fun onUserLogin(userId: Long) {
	}

	open fun onUserLogout(tipMsg: String) {
	}

	companion object {
		lateinit var application : BaseApp
		var IS_TEST_SERVER: Boolean = false
		var IS_JENKINS_BUILD: Boolean = true
		lateinit var versionName: String
		var isAgree = false
	}

	override fun onCreate() {
		super.onCreate()
		application = this

		val info = try { packageManager.getPackageInfo(packageName, 0) } catch (e: PackageManager.NameNotFoundException) { e.printStackTrace(); null }
		// Keep only the part of the version name before the first space
		val index = info?.versionName?.indexOf(" ") ?: -1
		// Example: "1.2.3 beta" has its space at 4, giving "1.2.3"; a name starting with a space
		// is kept whole, and missing package info gives an empty string.
		val vName = when {
			index > 0 -> info?.versionName?.substring(0, index) ?: ""
			else -> info?.versionName ?: ""
		}
		BaseApp.versionName = vName
	}
}
