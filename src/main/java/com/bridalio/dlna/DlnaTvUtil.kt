package com.bridalio.dlna

import com.dongao.dlna.moduls.searchdevice.DeviceSearch
import com.dongao.dlna.moduls.searchdevice.entity.DeviceDisplay

/**
 * Casting to a TV over DLNA: init searches the TVs, onDeviceChoose casts a URL to one (the others
 * cast to keep playing), onStop stops every TV cast to, destroy stops them and drops the instance.
 */
class DlnaTvUtil private constructor() {

    interface onTvDeviceChangeListener {
        fun onDeviceChange(deviceList: List<DeviceDisplay>)
    }

    private val cast = LinkedHashSet<DeviceDisplay>()

    fun onDeviceChoose(device: DeviceDisplay, url: String?) {
        device.device.play(url)
        cast.add(device)
    }

    fun onStop() {
        cast.forEach {
            it.device.stop()
            it.isSelect = false
        }
        cast.clear()
    }

    companion object {
        private var instance: DlnaTvUtil? = null

        fun getInstance(): DlnaTvUtil = instance ?: DlnaTvUtil().also { instance = it }

        fun init(listener: onTvDeviceChangeListener) {
            DeviceSearch.start { devices -> listener.onDeviceChange(devices.map { DeviceDisplay(it) }) }
        }

        fun destroy() {
            instance?.onStop()
            instance = null
        }
    }
}
