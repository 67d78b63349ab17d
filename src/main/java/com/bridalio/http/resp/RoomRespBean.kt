/*
 * Holds the rooms of the hot room answer; Room and its nested Anchor carry the same fields as
 * HotlLiveBean and its Anchor.
 */
package com.bridalio.http.resp

/**
 * Rooms as the hot room answer lists them under "hot".
 */
class RoomRespBean {
    class Room {
        var roomNum: String = ""
        var title: String = ""
        var viewCount: Long = 0
        var categoryName: String = ""
        var markType: Int = 0
        var hd: Int = 0
        var cover: String = ""
        var notice: String = ""
        var detail: String = ""
        /**
         * Nullable with a null default, so readers need a null check.
         */
        var anchor: Anchor? = null
    }

    class Anchor {
        var uid: Long = 0
        var nickName: String = ""
        var icon: String = ""
        var gender: Int = 0
        var userType: Int = 0
        var birthday: Long = 0
    }
}
