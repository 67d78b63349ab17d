package com.ui.textbanner

/** A tap on the line an AppTextBannerView shows: its text and its index in the banner's datas. */
fun interface ITextBannerItemClickListener {
    fun onItemClick(data: String, position: Int)
}
