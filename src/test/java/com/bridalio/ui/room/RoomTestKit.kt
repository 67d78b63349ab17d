/*
 * Shared steps for the room tests. login seeds a backend user with a score and logs the app in as
 * that user. launch opens RoomActivity through its ARouter route and waits for the room info.
 * texts and click walk a view tree by visible text. Call login before open when the room needs an
 * account.
 */
package com.bridalio.ui.room

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.User
import com.alibaba.android.arouter.launcher.ARouter
import com.business.LoginKit.await
import com.business.service.UpdateUserInfoService
import com.common.Constants
import com.common.bean.UserInfoBean
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the room tests: a login and a room opened from its route (the stand-in and waiting: LoginKit). */
object RoomTestKit {

    fun login(score: Int): User {
        // Each call takes a fresh uid and makes it the backend's current user.
        val user = User(Backend.nextUid(), "13800000000", "pw", "Ann", score = score)
        Backend.users[user.uid] = user
        Backend.currentUid = user.uid
        // The app-side account gets the same uid, nickname and score, so local and backend state
        // start equal.
        UpdateUserInfoService.onUserLogin(UserInfoBean(UserInfoBean.UserInfo(uid = user.uid, nickName = "Ann", score = score)),
            "86", user.phone, user.password)
        return user
    }

    fun open(roomNum: String): RoomActivity = launch(roomNum).get()

    fun launch(roomNum: String): ActivityController<RoomActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Under Robolectric the navigation records the started intent on the application. That
        // intent is taken back and built into an activity, which setup drives through to resumed.
        ARouter.getInstance().build(Constants.ARouter.ACTIVITY_ROOM_MAIN).withString("roomNum", roomNum).navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        val room = Robolectric.buildActivity(RoomActivity::class.java, intent).setup()
        // Returns only after room info loads, so callers can read mRoomInfo at once.
        await { room.get().mRoomInfo != null }
        return room
    }

    /**
     * Depth-first in child order. Every TextView subclass counts, including buttons and edit
     * texts.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(root: View, text: String) {
        // Returns the first exact text match, depth-first.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // If a text view has no listener inside a clickable row, the walk up its parents clicks
        // the row. If no ancestor has a listener, the text view itself is clicked.
        val view = find(root) ?: throw AssertionError("no view with text $text")
        // A list row's text may leave the click to the row around it.
        (generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view).performClick()
    }
}
