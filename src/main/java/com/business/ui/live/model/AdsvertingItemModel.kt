/*
 * One advertisement in a feed row's adsList: an image URL and its text.
 */
package com.business.ui.live.model

data class AdsvertingItemModel(val imageUrl: String, val content: String)
