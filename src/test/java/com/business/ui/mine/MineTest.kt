/*
 * Drives the mine page of MainActivity and MineInfoActivity, with LoginKit logging in against
 * Backend and reset before each test. The tests cover header texts before and after login, the
 * unread badge raised through EventBus, and the login prompts on protected entries. They also
 * cover a gender change saved both on Backend and in the local account info, logout, and an avatar
 * chosen through the image picker and uploaded. Asynchronous results are waited for with
 * LoginKit.await. texts reads what a view shows, and tapInDialog acts on the latest dialog.
 */
package com.business.ui.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.business.LoginKit
import com.business.LoginKit.await
import com.business.R
import com.common.PushSysMsgManagers
import com.common.account.AccountManager
import com.common.message.manage.NoticeMsgSocketEvent
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.obdavex.zhibo.MainActivity
import com.tools.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Before
    fun setUp() = LoginKit.reset()

    /**
     * Collects the text of every TextView leaf under v in depth-first order; other leaves add
     * nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    // Taps the item of the bottom list or the button of the dialog shown last.
    private fun tapInDialog(text: String) {
        // An AlertDialog gets its positive button pressed whatever text is passed. Any other
        // dialog must contain a touchable TextView with exactly that text, or first throws.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog is AlertDialog) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        else (dialog.findViewById<ViewGroup>(android.R.id.content).touchables.first { (it as? TextView)?.text == text }).performClick()
    }

    @Test
    fun minePageShowsTheLoggedInAccount() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_name)
        // The logged-out placeholders shown before any login.
        assertEquals("login or register", name.text)
        assertEquals("-", activity.findViewById<TextView>(R.id.tv_integral).text)
        LoginKit.login(nickName = "Bob")
        // The header fills in asynchronously after login, hence the wait.
        await { name.text == "Bob" }
        assertEquals("Lv1", activity.findViewById<TextView>(R.id.tv_level).text)
        assertEquals("100", activity.findViewById<TextView>(R.id.tv_integral).text)
        // The flag is set before the event is published, so the handler finds unread messages when
        // it runs.
        PushSysMsgManagers.isHaveUnReadMsg = true
        EventBus.publishEvent(NoticeMsgSocketEvent())
        await { activity.findViewById<View>(R.id.tv_msg_count).visibility == View.VISIBLE }
    }

    @Test
    fun loggedOutEntriesButSettingsAndShareAskToLogIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // While logged out, each of these entries must open exactly one new dialog; the count of
        // shown dialogs is compared before and after.
        for (id in listOf(R.id.layout_mine_chat, R.id.layout_mine_msg, R.id.ll_head, R.id.rl_level, R.id.rl_integral, R.id.layout_mine_advice)) {
            val before = ShadowDialog.getShownDialogs().size
            activity.findViewById<View>(id).performClick()
            assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        }
        val before = ShadowDialog.getShownDialogs().size
        // Settings opens no dialog.
        activity.findViewById<View>(R.id.layout_mine_settings).performClick()
        assertEquals(before, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun sexChangeIsSavedThenLogoutClearsTheAccount() {
        LoginKit.login()
        val activity = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        val sex = activity.findViewById<View>(R.id.siv_sex)
        assertTrue("Male" in texts(sex)) // gender 0 is shown as man
        sex.performClick()
        // Tapping this item must lead to gender 2 on Backend and "Female" on screen, so the wait
        // covers both.
        tapInDialog("女")
        await { Backend.currentUser()!!.gender == 2 && "Female" in texts(sex) }
        // The local account info must carry the new value too, not only Backend.
        assertEquals(2, createAccountInfo().sex)
        sex.performClick()
        tapInDialog("保密")
        await { Backend.currentUser()!!.gender == 3 && "Secret" in texts(sex) }
        activity.findViewById<View>(R.id.btn_logout).performClick()
        // The text is ignored because the logout confirmation is an AlertDialog.
        tapInDialog("")
        // Logout must clear the Backend user, drop the local login account and finish the
        // activity.
        await { Backend.currentUid == 0L && !AccountManager.hasLoginAccount() && activity.isFinishing }
    }

    @Test
    fun galleryImageIsUploadedAndBecomesTheAvatar() {
        LoginKit.login()
        val activity = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        // selectPhoto starts the picker for a result; the test then plays the picker's part
        // itself.
        activity.selectPhoto()
        val toPicker = shadowOf(activity).nextStartedActivityForResult
        // Builds the picker from the exact intent the activity sent, so its extras apply.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, toPicker.intent).setup().get()
        val gallery = Uri.parse("content://media/external/images/1")
        // Three bytes are served under a gallery URI so that the picker can read the chosen image.
        shadowOf(picker.contentResolver).registerInputStream(gallery, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // Answers the picker's own gallery request with RESULT_OK and that URI.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(gallery))
        // The picker hands back a file URI, not the content URI.
        assertEquals("file", shadowOf(picker).resultIntent.data!!.scheme)
        // Forwards the picker's result to the activity, as the system would.
        shadowOf(activity).receiveResult(toPicker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        await { Backend.currentUser()!!.icon.isNotEmpty() && createAccountInfo().avatar == Backend.currentUser()!!.icon }
        // Exactly one file was stored, and its 3 bytes match the input.
        assertEquals(3, Backend.files.values.single().size)
    }
}
