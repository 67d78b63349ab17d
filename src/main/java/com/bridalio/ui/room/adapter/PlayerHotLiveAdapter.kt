package com.bridalio.ui.room.adapter

import com.bridalio.R

/**
 * The hot rooms the player lists while the anchor is off work (light text on the player).
 */
class PlayerHotLiveAdapter : HotLiveAdapter(R.layout.item_player_hot_live)
