package com.business.ui.live.model

/** matchTime in milliseconds. */
data class MatchItemModel(val scheduleId: Long, val hostName: String, val guestName: String, val matchTime: Long)
