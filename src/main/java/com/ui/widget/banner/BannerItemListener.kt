package com.ui.widget.banner

/** A tap on the banner page at position. */
fun interface BannerItemListener {
    fun onClick(position: Int)
}
