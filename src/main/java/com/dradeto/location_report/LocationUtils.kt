/*
 * Keeps one shared AMap location client in companion state and drives continuous location updates.
 * getLocation lazily builds the client with default options and the caller's listener, then starts
 * it. stopLocation stops the client and clears the reference, so the next getLocation builds a
 * fresh one.
 */
package com.dradeto.location_report

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationUtils {
    companion object {
        private var locationClient: AMapLocationClient? = null
        private var locationOption: AMapLocationClientOption? = null

        /**
         * The listener is attached only when a client is created, so a second call before
         * stopLocation keeps the first listener and just restarts updates.
         */
        fun getLocation(context: Context, locationListener: AMapLocationListener) {
            initLocation(context, locationListener)
            locationClient!!.setLocationOption(locationOption)
            locationClient!!.startLocation()
        }


        fun stopLocation() {
            if (locationClient != null) {
                locationClient!!.stopLocation()
                // Clearing the reference lets the next getLocation attach a new listener.
                locationClient = null
            }
        }


        //初始化配置
        private fun initLocation(context: Context, locationListener: AMapLocationListener){
            if (locationClient==null) {
                locationClient = AMapLocationClient(context)
                locationOption = getDefaultOption()
                locationClient!!.setLocationOption(locationOption)
                locationClient!!.setLocationListener(locationListener)
            }
        }

        private fun getDefaultOption(): AMapLocationClientOption {
            val mOption = AMapLocationClientOption()
            mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为高精度
            mOption.isGpsFirst = false //设置不优先使用gps
            mOption.httpTimeOut = 30000 //设置网络请求超时时间为30秒
            // Because isOnceLocation is false, results keep arriving about every 2000 ms until
            // stopLocation.
            mOption.interval = 2000 //设置定位间隔为2秒
            mOption.isNeedAddress = true //设置返回逆地理地址信息
            mOption.isOnceLocation = false //设置为持续定位
            mOption.isOnceLocationLatest = false //设置不等待wifi刷新
            // This is set on the class rather than on mOption, so the protocol applies to every
            // client.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP) //设置网络请求的协议为HTTP
            mOption.isSensorEnable = false //设置不使用传感器
            mOption.isWifiScan = true //设置开启wifi扫描
            mOption.isLocationCacheEnable = true //设置使用缓存定位
            mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT //设置逆地理信息的语言为默认语言
            return mOption
        }
    }
}
