/*
 * Tests UpdateHelper and DownloadPresenterImpl against Backend, where Backend.latestVersion
 * decides what the update check shows and Backend.files serves the package. Each test instance
 * builds MainActivity and the helper lazily, after setUp has reset LoginKit. dialogAfter is the
 * shared step: it runs an action and returns the dialog the action opened. The download test ends
 * at the install intent and then checks that a second download reuses the saved file.
 */
package com.business

import android.app.AlertDialog
import android.content.Intent
import backend.Backend
import com.business.LoginKit.await
import com.common.sp.CommonPref
import com.obdavex.zhibo.MainActivity
import com.tools.download.DownloadContract
import com.tools.download.DownloadManager
import com.tools.storage.sp.SharePreferencesStorage
import framework.telegram.support.tools.download.DownloadPresenterImpl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * Built lazily, on first use inside a test, so it is created after setUp has reset LoginKit.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val helper by lazy { UpdateHelper(activity, activity, activity.lifecycle()) }
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = LoginKit.reset()

    /**
     * The dialog is compared by identity, so a new dialog with the same text still counts. If the
     * action opens no dialog, the result depends on how LoginKit.await ends.
     */
    private fun dialogAfter(call: () -> Unit): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        call()
        await { ShadowDialog.getLatestDialog() !== before }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun optionalUpdateCanBeDismissedForcedOneCannot() {
        Backend.latestVersion = "1.2" // the app is 1.0
        // With the same installed version, 1.2 gives a dialog that can be dismissed and 2.0 gives
        // one that cannot. An equal version gives a plain notice instead.
        assertTrue(shadowOf(dialogAfter { helper.checkUpdate() }).isCancelable)
        Backend.latestVersion = "2.0"
        assertFalse(shadowOf(dialogAfter { helper.checkUpdate() }).isCancelable)
        Backend.latestVersion = "1.0"
        assertEquals("No new version available", shadowOf(dialogAfter { helper.checkUpdate() }).message)
    }

    @Test
    fun optionalUpdateDialogWaitsOutTheRate() {
        Backend.latestVersion = "1.1"
        var passed = 0
        // passed counts success callbacks and the error callback throws. Because passed stays 0
        // here, the dialog holds the callback back until it is dismissed.
        val first = dialogAfter { helper.checkNeedToUpdate({ passed++ }, { throw AssertionError(it) }) }
        assertEquals(0, passed)
        first.cancel() // back, or a tap outside
        await { passed == 1 }
        // No dialog is expected this time, so dialogAfter is not used (it would wait for a new
        // dialog). Success must arrive directly.
        helper.checkNeedToUpdate({ passed++ }, { throw AssertionError(it) }) // shown less than 24 hours ago
        await { passed == 2 }
        // Moving the stored check time 25 hours back makes the next call show the dialog again and
        // withhold success, so passed stays at 2.
        SharePreferencesStorage.createStorageInstance(CommonPref::class.java)
            .putCheckVersionsTimeLong(System.currentTimeMillis() - 25 * 3600 * 1000L)
        dialogAfter { helper.checkNeedToUpdate({ passed++ }, { throw AssertionError(it) }) }
        assertEquals(2, passed)
    }

    /**
     * Records the success message and turns any download error into a test failure.
     */
    private class View : DownloadContract.View {
        var done = ""
        override fun downloadSucess(str: String) { done = str }
        override fun downloadError(str: String) = throw AssertionError(str)
        override fun setDownloadProgress(progress: Float) {}
    }

    /**
     * nextStartedActivity removes the entry it returns, so each call sees a later start. Only an
     * ACTION_VIEW intent is taken as the installer.
     */
    private fun installed(): Intent? = app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }

    // One test: FileProvider keeps its roots per process, and each test has its own folders.
    @Test
    fun downloadEndsInTheInstallerAndIsNotFetchedTwice() {
        // Holds the bytes 0 to 255 repeating, since toByte wraps 256 to 0, so a truncated or
        // reordered file fails the array comparison.
        val apk = ByteArray(200_000) { it.toByte() }
        Backend.files["apk/new.apk"] = apk
        val url = Backend.start() + "file/apk/new.apk"
        // This is the path the download writes to; the test reads it back and the second download
        // must find it there.
        val file = DownloadManager.generateDownloadApKSaveFile(url)!!
        ShadowStatFs.registerStats(file.parentFile, 1000, 1000, 1000) // free space for okdownload
        val view = View()
        DownloadPresenterImpl(url, view).download()
        var intent: Intent? = null
        await { installed()?.also { intent = it } != null }
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        assertEquals("content://com.obdavex.zhibo.fileprovider/download/new.apk", intent!!.data.toString())
        assertArrayEquals(apk, file.readBytes())
        // With the files gone, the second download can only succeed by reusing the saved file.
        // done is reset so the next assertion sees only the second message.
        Backend.files.clear() // a second fetch would fail
        view.done = ""
        DownloadPresenterImpl(url, view).download()
        // Checked without waiting, so an already-downloaded package is reported during download()
        // itself.
        assertEquals("The installation package has been downloaded", view.done)
        await { installed() != null }
    }
}
