/*
 * Drives the room screen end to end under Robolectric against the local backend. Each test logs in
 * through RoomTestKit with a chosen score, opens a room by its route number, and acts on views
 * found by id or visible text. It then waits on the main looper with LoginKit.await until the
 * screen or backend state matches. Some tests publish socket event objects straight onto EventBus.
 */
package com.bridalio.ui.room

import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.bridalio.R
import com.bridalio.ui.room.RoomTestKit.click
import com.bridalio.ui.room.RoomTestKit.launch
import com.bridalio.ui.room.RoomTestKit.login
import com.bridalio.ui.room.RoomTestKit.open
import com.bridalio.ui.room.RoomTestKit.texts
import com.business.LoginKit
import com.business.LoginKit.await
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.message.bean.Gift
import com.common.message.bean.GrowDto
import com.common.message.bean.RoomViewNumBean
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SendUser
import com.common.message.connect.FYWebSocketClient
import com.common.message.connect.MessageSocketService
import com.common.message.manage.ChatGitMsgSocketEvent
import com.common.message.manage.RoomViewNumEvent
import com.common.message.manage.SocketConnectSuccessEvent
import com.dongao.dlna.moduls.searchdevice.DeviceSearch
import com.facebook.drawee.view.SimpleDraweeView
import com.tools.event.EventBus
import com.ui.widget.player.PlayerView
import com.ui.widget.recyclerview.AppRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RoomActivityTest {

    /**
     * Runs Backend start, reset and pointApp, so users, scores and reservations never carry over
     * between tests; this must come before login or open.
     */
    @Before
    fun setUp() = LoginKit.reset()

    /**
     * The player view is the root whose texts most tests read and click.
     */
    private fun player(room: RoomActivity) = room.findViewById<PlayerView>(R.id.playerview)

    @Test
    fun roomFromTheRouteShowsItsInfoAndFollowToggles() {
        // Follow is toggled twice. Each tap must flip the label, and await lets the round trip
        // finish before the next tap.
        login(100)
        val room = open("1001")
        assertTrue(texts(player(room)).containsAll(listOf("Evening football talk", "Anchor Li")))
        val state = room.findViewById<TextView>(R.id.tv_subscribe)
        room.findViewById<View>(R.id.layout_subscribe).performClick()
        await { state.text == room.getString(R.string.had_subscribe) }
        room.findViewById<View>(R.id.layout_subscribe).performClick()
        await { state.text == room.getString(R.string.subscribe) }
    }

    /** Opens the gift sheet, selects the first gift (price 10) and taps send. */
    private fun sendFirstGift(room: RoomActivity) {
        // The tap opens a dialog, and the latest dialog is taken as the gift sheet.
        click(player(room), "礼物")
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<AppRecyclerView>(R.id.recyclerview_gift).recyclerViewController().recyclerView
        // The gifts load asynchronously. Waiting for three items and a bound holder at position 0
        // keeps the click from missing its row.
        await { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        sheet.findViewById<View>(R.id.tv_gift_send).performClick()
    }

    @Test
    fun giftSendLowersTheScore() {
        val user = login(100)
        val room = open("1001")
        sendFirstGift(room)
        // The price-10 gift takes 100 down to 90. The backend user and the locally stored account
        // must both show it.
        await { user.score == 90 }
        assertEquals(90, AccountManager.getLoginAccount(AccountInfo::class.java).getScore())
    }

    @Test
    fun scoreZeroIsRefused() {
        val user = login(0)
        val room = open("1001")
        sendFirstGift(room)
        // With score 0 the send shows the coin_too_low toast, and the backend user's score stays
        // 0.
        assertEquals(room.getString(R.string.coin_too_low), ShadowToast.getTextOfLatestToast())
        assertEquals(0, user.score)
    }

    @Test
    fun rateSwitchPlaysTheOtherStream() {
        login(100)
        val room = open("1001")
        // Room 1001 has hd 1 and opens on 1001.m3u8. "标清" sets hd 2 and the _hd stream, "高清"
        // switches back, and afterwards "标清" is offered again.
        assertTrue(player(room).streamingUrl.endsWith("1001.m3u8")) // hd 1 opens on the normal stream
        click(player(room), "标清")
        assertEquals(2, room.mRoomInfo!!.hd)
        assertTrue(player(room).streamingUrl.endsWith("1001_hd.m3u8"))
        click(player(room), "高清")
        assertEquals(1, room.mRoomInfo!!.hd)
        assertTrue(player(room).streamingUrl.endsWith("1001.m3u8"))
        assertTrue("标清" in texts(player(room)))
    }

    @Test
    fun playerTopBarStartsBelowTheStatusBarInPortraitOnly() {
        // No login here. Top padding equals the status bar height in portrait and drops to 0 once
        // a landscape configuration reaches onConfigurationChanged.
        val room = open("1001")
        val root = room.findViewById<View>(R.id.layout_root)
        // With a zero status bar height the padding check below would pass trivially.
        assertTrue(BarUtils.getStatusBarHeight() > 0)
        assertEquals(BarUtils.getStatusBarHeight(), root.paddingTop)
        room.onConfigurationChanged(Configuration(room.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(0, root.paddingTop)
    }

    @Test
    fun sendIsTappableInARoomWithAContact() {
        login(100)
        val room = open("1001")
        // Both floating icons must be visible, so the tap below runs with them on screen.
        assertTrue(room.findViewById<View>(R.id.img_copy_float).isShown && room.findViewById<View>(R.id.img_pvt_msg).isShown)
        val input = room.findViewById<EditText>(R.id.et_chat)
        input.setText("hello")
        val send = room.findViewById<View>(R.id.tv_chat_send)
        // The tap is dispatched through the decor view at the button's centre rather than through
        // performClick, so a view lying over the button would take it instead.
        val at = IntArray(2).also { send.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            room.window.decorView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, at[0] + send.width / 2f, at[1] + send.height / 2f, 0))
        }
        // Lets the queued send run. Then the input must be empty and the list must show a row of
        // the form "nickname: text".
        ShadowLooper.idleMainLooper()
        assertEquals("", input.text.toString())
        assertTrue("Ann: hello" in texts(room.findViewById(R.id.layout_chat_list)))
    }

    @Test
    fun rateChangeWhileCastingKeepsTheTvAndExitStopsEveryTv() {
        login(100)
        val room = open("1001")
        // Switching to the HD stream before casting means the TV must receive the _hd URL.
        click(player(room), "标清")
        click(player(room), "投屏")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Living room TV")
        // Destructuring needs at least two devices. Only the first was picked in the dialog, by
        // its label.
        val (livingRoom, bedroom) = DeviceSearch.DEVICES
        assertTrue(livingRoom.playingUrl.orEmpty().endsWith("1001_hd.m3u8"))
        click(player(room), "清晰度")
        ShadowLooper.idleMainLooper()
        // Choosing the normal rate while casting must push the normal URL to the chosen TV.
        click(ShadowDialog.getLatestDialog().window!!.decorView, room.getString(R.string.normal_rate))
        assertTrue(livingRoom.playingUrl.orEmpty().endsWith("1001.m3u8"))
        // Exiting casting must clear playingUrl on every device, including the one never picked.
        click(player(room), "退出投屏")
        assertEquals(null, livingRoom.playingUrl)
        assertEquals(null, bedroom.playingUrl)
    }

    @Test
    fun giftEffectShowsTheGiftReceivedInLandscapeOnly() {
        val room = open("1001")
        val effect = room.findViewById<View>(R.id.layout_gift)
        val image = room.findViewById<SimpleDraweeView>(R.id.iv_gift_image)
        // The expected image URL is gift 2's path on the backend file host.
        val icon = Backend.start() + "file/gift/2.png" // the stand-in's icon of gift 2
        val sender = SendUser(8, "Bob", 0, 1, GrowDto("Lv1", 1), 0, 0, 0)
        fun receive() {
            EventBus.publishEvent(ChatGitMsgSocketEvent(SendSocketChatBean(8, "1001", 2, "Beer", 0, sender, 0), Gift(2, "", "Beer", 1)))
            ShadowLooper.idleMainLooper()
        }
        // In portrait, receiving a gift leaves the effect layout gone.
        receive()
        assertEquals(View.GONE, effect.visibility)
        // Landscape qualifiers apply for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land")
        Utils.init(RuntimeEnvironment.getApplication()) // ScreenUtils reads utilcode's app, else an earlier test's
        // The event is published again on each poll round until the image's controller mentions
        // the icon URL, so the check does not depend on when the landscape change takes effect.
        await { receive(); image.controller?.toString().orEmpty().contains(icon) }
        assertEquals(View.VISIBLE, effect.visibility)
    }

    @Test
    fun closedRoomIsNotJoinedAgainOnReconnect() {
        // Keeps the socket client reconnecting after the disconnects below.
        FYWebSocketClient.setNeedConnect(true)
        // test() subscribers count events: one per socket login, and one per room-1003 view-count
        // event, which stands for a join.
        val login = EventBus.getFlowable(SocketConnectSuccessEvent::class.java).test()
        val joins = EventBus.getFlowable(RoomViewNumEvent::class.java).filter { it.bean.roomNum == "1003" }.test()
        // Forces a reconnect and waits for its login before the room opens.
        MessageSocketService.disConnect()
        await { login.valueCount() == 1 }
        val controller = launch("1003")
        await { joins.valueCount() == 1 }
        // finish, then the lifecycle down to destroy, fully closes the room before the next
        // reconnect.
        controller.get().finish()
        controller.pause().stop().destroy()
        MessageSocketService.disConnect()
        await { login.valueCount() == 2 }
        // poll gives null if no second join arrives within about five seconds. Any value would
        // mean the closed room was joined again.
        assertEquals(null, LoginKit.poll { true.takeIf { joins.valueCount() > 1 } })
    }

    @Test
    fun viewCountAbove10000IsShownInWholeTenThousands() {
        val room = open("1002")
        // 25000 shows as "2w 人", in whole ten-thousands with the remainder dropped. 10000 stays in
        // digits, so only counts above it are shortened.
        EventBus.publishEvent(RoomViewNumEvent(RoomViewNumBean("1002", 25000)))
        await { "2w 人" in texts(player(room)) }
        EventBus.publishEvent(RoomViewNumEvent(RoomViewNumBean("1002", 10000)))
        await { "10000 人" in texts(player(room)) }
        // An event for room 1001 must leave room 1002's count unchanged.
        EventBus.publishEvent(RoomViewNumEvent(RoomViewNumBean("1001", 30000)))
        ShadowLooper.idleMainLooper()
        assertTrue("10000 人" in texts(player(room)))
    }
}
