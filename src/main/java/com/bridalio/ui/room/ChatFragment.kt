/*
 * Shows the room's chat lines and sends new ones. initView wires the keyboard send action and the
 * send button to send, and subscribes to chat socket events for as long as the fragment lives,
 * adding only lines whose roomNum matches the hosting RoomActivity's room. send builds the sender
 * from the login account and hands the message to SendMessageManager before adding the line and
 * the danmaku itself. isKeyBoardShowing, isInputViewHasFocus and hideKeyBoard let a caller check
 * and dismiss the soft keyboard.
 */
package com.bridalio.ui.room

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.KeyboardUtils
import com.bridalio.R
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.arouter.FYDialogHelper
import com.common.message.bean.GrowDto
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SendUser
import com.common.message.manage.ChatTextMsgSocketEvent
import com.common.message.manage.SendMessageManager
import com.tools.BaseFragment
import com.tools.event.EventBus
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.ls_fragment_chat.*

/**
 * Room tab with the room's chat messages and an input that sends a chat message to the room (also
 * shown as danmaku on the player).
 */
@Route(path = "/livestream/fragment/chat")
class ChatFragment
constructor(override var mLayoutId: Int = R.layout.ls_fragment_chat,
            override val fragmentName: String = "liveStream - ChatFragment") : BaseFragment() {

    // False when the fragment is detached, because activity is then null.
    val isKeyBoardShowing: Boolean
        get() = activity?.let { KeyboardUtils.isSoftInputVisible(it) } == true

    // Null-safe, so it answers false once the view is gone.
    val isInputViewHasFocus: Boolean
        get() = et_chat?.hasFocus() == true

    // Clearing focus after hiding the keyboard makes isInputViewHasFocus false afterwards.
    fun hideKeyBoard() {
        et_chat?.let {
            KeyboardUtils.hideSoftInput(it)
            it.clearFocus()
        }
    }

    override fun initView() {
        // Returning true only for the send action consumes it; any other action returns false and
        // falls through to the default handling.
        et_chat.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) send() }
        }
        tv_chat_send.setOnClickListener { send() }
        // bindToLifecycle ends the subscription with the fragment, and observeOn moves handling to
        // the main thread because addLine touches views.
        EventBus.getFlowable(ChatTextMsgSocketEvent::class.java).bindToLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.bean.roomNum == (activity as? RoomActivity)?.getRoomNum()) {
                    addLine(event.bean.sendUser.nickName, event.bean.content)
                }
            }
    }

    private fun addLine(nickName: String, content: String) {
        layout_chat_list.addView(TextView(context).apply { text = getString(R.string.chat_line, nickName, content) })
        // Posting the scroll runs it after the new TextView is laid out, so fullScroll reaches the
        // real bottom.
        scroll_chat.post { scroll_chat.fullScroll(View.FOCUS_DOWN) }
    }

    override fun initData() {
    }

    /** Sends the input as a chat message of this room; logged out it opens the login dialog. */
    private fun send() {
        // Trimmed, so input of only spaces sends nothing.
        val msg = et_chat.text.toString().trim()
        if (msg.isEmpty()) return
        if (!AccountManager.hasLoginAccount()) {
            FYDialogHelper.showLoginDialog(activity, this)
            return
        }
        val account = AccountManager.getLoginAccount(AccountInfo::class.java)
        // One timestamp serves as the sender's time and as both times in the chat bean.
        val now = System.currentTimeMillis()
        val sendUser = SendUser(account.getUserId(), account.nickName, account.sex, account.loginType,
            GrowDto(account.getGrowDtoName(), account.getGrowDtoId()), account.getGrow(), account.getScore(), now)
        // Requires the host activity to be a RoomActivity.
        SendMessageManager.sendChatMessagePackage(
            SendSocketChatBean(account.getUserId(), (activity as RoomActivity).getRoomNum(), 1, msg, now, sendUser, now))
        // The server passes a chat on to the other members only, so it is shown here at once.
        addLine(account.nickName, msg)
        (activity as RoomActivity).addDanmuText(msg)
        // Cleared only after the hand-off, so an empty or logged-out attempt keeps the typed text.
        et_chat.setText("")
    }
}
