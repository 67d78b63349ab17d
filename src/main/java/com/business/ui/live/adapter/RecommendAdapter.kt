/*
 * Binds the recommend feed, where each LiveItemModel's itemType picks one of the layouts
 * registered in init. convert fills banner, competition, message and live rows; title and empty
 * rows need no binding. The banner and live rows cache their nested adapter in a view tag, so a
 * recycled view reuses it. The competition row builds a new adapter on every bind. The constructor
 * listeners are passed on to the nested views, so clicks inside them reach the caller.
 */
package com.business.ui.live.adapter

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.business.R
import com.business.ui.live.model.AdsvertingItemModel
import com.business.ui.live.model.LiveItemModel
import com.business.ui.live.model.RoomItemModel
import com.business_bridege.Contacts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.event.JumpToScheduleEvent
import com.facebook.drawee.view.SimpleDraweeView
import com.tools.event.EventBus
import com.ui.AppTextBannerView
import com.ui.textbanner.ITextBannerItemClickListener
import com.ui.widget.banner.BannerItemListener
import com.ui.widget.recyclerview.AppRecyclerView
import com.ui.widget.recyclerview.smartrefresh_horizontal.SmartRefreshHorizontal
import framework.telegram.ui.doubleclick.recycler.AppBaseMultiItemQuickAdapter

class RecommendAdapter(private val bannerItemListener: BannerItemListener, private val scheduleItemListener: BaseQuickAdapter.OnItemClickListener, private val liveItemListener: BaseQuickAdapter.OnItemClickListener, private val textBannerListen: ITextBannerItemClickListener) : AppBaseMultiItemQuickAdapter<LiveItemModel, BaseViewHolder>(null) {


    init {
        addItemType(Contacts.LiveType.BANNER, R.layout.item_recommend_banner)
        addItemType(Contacts.LiveType.COMPETITION, R.layout.item_recommend_competition)
        addItemType(Contacts.LiveType.MESSAGE, R.layout.item_recommend_message)
        addItemType(Contacts.LiveType.TITLE, R.layout.item_recommend_title)
        addItemType(Contacts.LiveType.LIVE, R.layout.item_recommend_live)
        addItemType(Contacts.LiveType.EMPTY, R.layout.item_empty)
    }

    override fun convert(helper: BaseViewHolder, item: LiveItemModel) {
        when (item.itemType) {
            Contacts.LiveType.EMPTY -> {
            }
            Contacts.LiveType.BANNER -> {
                val banner = helper.getView<BGABanner>(R.id.banner)
                // The tag holds the adapter, so it is created once per banner view and survives
                // rebinding.
                if (banner.getTag(R.id.banner) == null) {
                    val adapter = BannerAdapter()
                    banner.setAdapter(adapter)
                    banner.setTag(R.id.banner, adapter)
                }
                banner.setPageChangeDuration(2000)
                // Auto-play runs only with two or more ads; one ad stays still.
                banner.setAutoPlayAble(item.adsList.size > 1)
                banner.setData(R.layout.bus_item_banner_image, item.adsList, null)
                // The delegate is set again on each bind and passes only the clicked position to
                // bannerItemListener.
                banner.setDelegate { _, _, _, position -> bannerItemListener.onClick(position) }
            }
            Contacts.LiveType.COMPETITION -> {

                val refreshLayout = helper.getView<SmartRefreshHorizontal>(R.id.refresh_layout)
                // Refresh is off and load-more is manual, so pulling past the end of the
                // horizontal list works as a "more" gesture. It publishes JumpToScheduleEvent and
                // closes the load-more at once.
                refreshLayout.setEnableRefresh(false)
                refreshLayout.setEnableLoadMore(true)
                refreshLayout.setEnableAutoLoadMore(false)
                refreshLayout.setDisableContentWhenRefresh(true)
                refreshLayout.setOnLoadMoreListener {
                    EventBus.publishEvent(JumpToScheduleEvent())
                    refreshLayout.finishLoadMore()
                }

                val rvCompetition = helper.getView<RecyclerView>(R.id.rv)
                // A new adapter and layout manager are attached on every bind, unlike the cached
                // banner and live adapters.
                val adapter = RecommendCompetitionAdapter();
                adapter.setOnItemClickListener(scheduleItemListener)
                val layoutManager = LinearLayoutManager(mContext)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                rvCompetition.layoutManager = layoutManager
                rvCompetition.adapter = adapter
                // At most 8 matches are shown; 12 matches show the first 8. subList returns a view
                // of matchList, not a copy.
                val list = if (item.matchList.size > 8) {
                    item.matchList.subList(0, 8)
                } else {
                    item.matchList
                }
                adapter.setNewData(list)


            }
            Contacts.LiveType.MESSAGE -> {
                // The text banner gets only the content string of each message.
                val data = arrayListOf<String>()
                for (bean in item.msgList) {
                    data.add(bean.content)
                }
                val message = helper.getView<AppTextBannerView>(R.id.tv_banner)
                message.datas = data
                // mInterrupt is set true for zero or one message.
                message.mInterrupt = data.size < 2
                message.setItemOnClickListener(textBannerListen)
                // Taps on the close icon reach this adapter's item-child click listener rather
                // than the text banner listener.
                helper.addOnClickListener(R.id.iv_close)
            }
            Contacts.LiveType.TITLE -> {
            }
            Contacts.LiveType.LIVE -> {
                val rvLive = helper.getView<AppRecyclerView>(R.id.rv)
                // The live grid's adapter is set up once per view, with two columns and
                // pull-to-refresh and load-more off.
                if (rvLive.getTag(R.id.rv) == null) {
                    val adapter = RecommendLiveAdapter()
                    rvLive.initSingleTypeRecycleView(GridLayoutManager(mContext, 2), adapter, false)
                    rvLive.refreshController().setEnablePullToRefresh(false)
                    rvLive.refreshController().setEnableLoadMore(false)
                    adapter.setOnItemClickListener(liveItemListener)
                    rvLive.setTag(R.id.rv, adapter)
                }
                val data: List<RoomItemModel> = item.roomList
                // Each bind replaces the grid's data with this item's roomList.
                rvLive.itemController().setNewData(data)
            }
        }
    }

    /**
     * Fills each banner page with the ad's image and content text; a null model passes null to
     * both views.
     */
    inner class BannerAdapter : BGABanner.Adapter<FrameLayout, AdsvertingItemModel> {
        override fun fillBannerItem(banner: BGABanner?, itemView: FrameLayout, model: AdsvertingItemModel?, position: Int) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv).setImageURI(model?.imageUrl)
            itemView.findViewById<TextView>(R.id.tv_title).text = model?.content
        }
    }
}
