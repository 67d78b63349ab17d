package com.bridalio.ui.room.model

/**
 * A live room as the room info call returns it. hd: 2 plays hdM3u8, any other value m3u8.
 */
class RoomBean {
    var roomNum: String = ""
    var title: String = ""
    var viewCount: Long = 0
    var isOnline: Int = 0
    var hd: Int = 1
    var contact: String = ""
    var stream: Stream? = null
    var assistantUser: User? = null
    var anchor: User? = null

    class Stream {
        var m3u8: String = ""
        var hdM3u8: String = ""
    }

    class User {
        var uid: Long = 0
        var nickName: String = ""
        var icon: String = ""
    }
}
