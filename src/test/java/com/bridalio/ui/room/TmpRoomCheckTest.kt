package com.bridalio.ui.room

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import backend.RoomRoutes
import com.bridalio.R
import com.bridalio.ui.room.RoomTestKit.await
import com.bridalio.ui.room.RoomTestKit.click
import com.bridalio.ui.room.RoomTestKit.login
import com.bridalio.ui.room.RoomTestKit.open
import com.bridalio.ui.room.RoomTestKit.texts
import com.dongao.dlna.moduls.searchdevice.DeviceSearch
import com.ui.widget.player.PlayerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TmpRoomCheckTest {
    @Test
    fun everything() {
        ShadowLog.stream = System.out
        RoomTestKit.startBackend()
        val user = login(100)
        val room = open("1001")
        val p = room.findViewById<PlayerView>(R.id.playerview)
        println("PLAYER " + texts(p))
        await { room.supportFragmentManager.fragments.size >= 4 }
        val anchor = room.supportFragmentManager.fragments.first { it is AnchorFragment }.requireView()
        await { texts(anchor).contains("Not followed") }
        println("ANCHOR " + texts(anchor))
        val chat = room.supportFragmentManager.fragments.first { it is ChatFragment }.requireView()
        chat.findViewById<EditText>(R.id.et_chat).setText("hello all")
        chat.findViewById<View>(R.id.tv_chat_send).performClick()
        println("CHAT " + texts(chat))
        click(p, "举报")
        await { RoomRoutes.reports.size == 1 }
        println("REPORT " + RoomRoutes.reports + " toast " + ShadowToast.getTextOfLatestToast())
        println("copy visible " + room.findViewById<View>(R.id.img_copy_float).visibility + " pvt " + room.findViewById<View>(R.id.img_pvt_msg).visibility)
        room.findViewById<View>(R.id.img_copy_float).performClick()
        println("toast " + ShadowToast.getTextOfLatestToast())
        room.findViewById<View>(R.id.img_pvt_msg).performClick()
        await { shadowOf(room.application).peekNextStartedActivity() != null || false }
        println("PVT " + shadowOf(room.application).nextStartedActivity)
        click(p, "投屏")
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<LinearLayout>(R.id.devices_list)
        println("DEVICES " + texts(list))
        click(list, "Bedroom TV")
        println("CAST " + DeviceSearch.DEVICES.map { it.displayString + "=" + it.playingUrl } + " " + texts(p).filter { it.contains("投屏") })
        click(p, "退出投屏")
        println("CAST " + DeviceSearch.DEVICES.map { it.displayString + "=" + it.playingUrl })
        val off = open("1003")
        await { (off.findViewById<PlayerView>(R.id.playerview)).let { texts(it).contains("Basketball live") } }
        println("OFF " + texts(off.findViewById(R.id.playerview)))
    }
}
