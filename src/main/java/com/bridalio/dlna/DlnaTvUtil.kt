package com.bridalio.dlna

import com.dongao.dlna.moduls.searchdevice.DeviceSearch
import com.dongao.dlna.moduls.searchdevice.entity.DeviceDisplay

/**
 * Casting to a TV over DLNA: init searches the TVs, onDeviceChoose casts a URL to one (the TV
 * cast before stops), onStop stops casting, destroy stops it and drops the instance.
 */
class DlnaTvUtil private constructor() {

    interface onTvDeviceChangeListener {
        fun onDeviceChange(deviceList: List<DeviceDisplay>)
    }

    private var current: DeviceDisplay? = null

    fun onDeviceChoose(device: DeviceDisplay, url: String?) {
        if (current !== device) onStop()
        device.device.play(url)
        current = device
    }

    fun onStop() {
        current?.run {
            device.stop()
            isSelect = false
        }
        current = null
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
