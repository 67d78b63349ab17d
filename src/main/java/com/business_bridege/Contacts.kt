package com.business_bridege

object Contacts {
    /** Row types of the recommend feed (LiveItemModel.itemType). */
    object LiveType {
        const val BANNER = 1
        const val COMPETITION = 2
        const val MESSAGE = 3
        const val TITLE = 4
        const val LIVE = 5
        const val EMPTY = 6
    }
}
