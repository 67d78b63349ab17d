package com.common.message.manage

import com.common.message.bean.Gift
import com.common.message.bean.RoomViewNumBean
import com.common.message.bean.SendSocketChatBean

/** The socket login was answered: the socket may join rooms. */
class SocketConnectSuccessEvent

class ChatTextMsgSocketEvent(val bean: SendSocketChatBean)

class ChatGitMsgSocketEvent(val bean: SendSocketChatBean, val gitf: Gift)

class RoomViewNumEvent(val bean: RoomViewNumBean)

class NoticeMsgSocketEvent

class AdviseNumEvent
