package com.bridalio.ui.room.model

/**
 * A gift of the gift sheet; price is in score points. isSelect is the sheet's selection.
 */
class GiftBean {
    var giftId: Long = 0
    var name: String = ""
    var icon: String = ""
    var price: Int = 0
    var isSelect: Boolean = false
}
