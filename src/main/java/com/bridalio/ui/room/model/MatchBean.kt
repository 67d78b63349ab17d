package com.bridalio.ui.room.model

/**
 * A match of the anchor's schedule. reservationStatus 1 means reserved.
 */
class MatchBean {
    var scheduleId: Long = 0
    var categoryId: Long = 0
    var categoryName: String = ""
    var subCateId: Long = 0
    var subCateName: String = ""
    var matchTime: Long = 0
    var hostName: String = ""
    var hostIcon: String = ""
    var guestName: String = ""
    var guestIcon: String = ""
    var reservationStatus: Int = 0
}
