/*
 * Binds recommended matches to rows showing the match time and the host and guest names.
 */
package com.business.ui.live.adapter

import android.widget.TextView
import com.business.R
import com.business.ui.live.model.MatchItemModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tools.log.core.utils.TimeUtils

class RecommendCompetitionAdapter : BaseQuickAdapter<MatchItemModel, BaseViewHolder>(R.layout.item_recommend_match) {

    override fun convert(helper: BaseViewHolder, item: MatchItemModel) {
        // matchTime is in milliseconds, per MatchItemModel, and is shown as month-day and 24-hour
        // time.
        helper.getView<TextView>(R.id.tv_time).text = TimeUtils.format(item.matchTime, "MM-dd HH:mm")
        helper.getView<TextView>(R.id.tv_host).text = item.hostName
        helper.getView<TextView>(R.id.tv_guest).text = item.guestName
    }
}
