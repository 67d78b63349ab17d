/*
 * A list row for a multi-type adapter whose view type is the given type, with optional payload.
 */
package com.business.ui.concern.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ConcernSecondItemModel(val type: Int, val data: Any? = null) : MultiItemEntity {
    override fun getItemType(): Int {
       return type
    }
}
