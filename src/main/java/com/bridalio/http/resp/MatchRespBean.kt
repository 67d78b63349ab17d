/*
 * Holds the anchor schedule answer as a list of Match rows carrying the same fields as MatchBean,
 * without reservationStatus.
 */
package com.bridalio.http.resp

/**
 * The anchor schedule answer: {"matches": [...]}.
 */
class MatchRespBean {
    /**
     * Starts as an empty list rather than null.
     */
    var matches: List<Match> = ArrayList()

    class Match {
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
    }
}
