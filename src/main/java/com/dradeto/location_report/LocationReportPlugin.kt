package com.dradeto.location_report

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Bridges the "location_report" channel to LocationOpenApi and LocationUtils. Every method except
 * getPlatformVersion replies with a JSON string, and failures also come back through
 * result.success, so the Dart side must branch on the "code" field, not on exceptions.
 */
class LocationReportPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel
  private lateinit var context: Context
  /**
   * Only "init" uses the activity. If "init" arrives before onAttachedToActivity has run, this
   * lateinit throws UninitializedPropertyAccessException.
   */
  private lateinit var activity: Activity

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "location_report")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    }else if (call.method == "init") {
      // Unchecked cast: every value must arrive as a String, otherwise reading it into a String
      // variable throws ClassCastException. Missing keys become "".
      val args = call.arguments as Map<String, String>
      var appIdAndroid = args.get("appIdAndroid") ?: ""
      var appSecurityAndroid = args.get("appSecurityAndroid")?:""
      var enterpriseSenderCode = args.get("enterpriseSenderCode")?:""
      var environment = args.get("environment")?:""
      Log.e("jrq", "====省厅===" + environment);
      // Needs the activity, while start, stop and send only get the application context.
      LocationOpenApi.auth(activity,appIdAndroid,appSecurityAndroid,enterpriseSenderCode,environment, object : OnResultListener{
        override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>) {
          Log.e("jrq", "====省厅初始化成功");
          var json = JSONObject()
          json.put("code", "200")
          result.success(json.toJSONString())
        }
        override fun onFailure(errorCode: String, errorMsg: String) {
          Log.e("jrq", errorCode + "====省厅初始化失败==222==" +errorMsg)
          var json = JSONObject()
          // Init failure always reports 800003; the SDK's own code is only kept inside "message".
          json.put("code", "800003")
          json.put("message", errorCode + errorMsg)
          result.success(json.toJSONString())
        }
      })
    }else if(call.method == "start"){
      // Only the first map of the list is used; any further entries are ignored.
      val args = call.arguments as List<Map<String, Any>>
      val beanList = mutableListOf<ShippingNoteInfo>()
      val bean = ShippingNoteInfo()
      // An empty list returns without calling result, so the Dart call never completes.
      if(args.size < 1){
        return
      }
      // The coordinate fields are cast with "as Double?", so they must arrive as doubles. A whole
      // number sent as an int, e.g. 120 instead of 120.0, throws ClassCastException. Missing keys
      // stay null and are passed to the SDK as null.
      val mapData = args[0]
      val shippingNoteNumber = mapData["shippingNoteNumber"] as String?
      bean.shippingNoteNumber= shippingNoteNumber
      bean.serialNumber=mapData["serialNumber"] as String?

      bean.startCountrySubdivisionCode = mapData["startCountrySubdivisionCode"] as String?
      bean.endCountrySubdivisionCode=mapData["endCountrySubdivisionCode"] as String?
      bean.startLongitude = mapData["startLongitude"] as Double?
      bean.startLatitude = mapData["startLatitude"] as Double?
      bean.endLongitude=mapData["endLongitude"] as Double?
      bean.endLatitude=mapData["endLatitude"] as Double?
      bean.startLocationText = mapData["startLocationText"] as String?
      bean.endLocationText = mapData["endLocationText"] as String?
      beanList.add(bean)
      //vehiclePlateNo：车辆号牌，需含车辆颜色，车辆号牌为白名单中的车辆号牌
      //driverNo：驾驶员姓名
      val vehiclePlateNo = mapData["vehicleNumber"] as String?
      val driverNo = mapData["driverName"] as String?

      Log.e("jrq", "===装车==" + driverNo + vehiclePlateNo +"\n"+ bean.shippingNoteNumber+beanList.get(0).endCountrySubdivisionCode);
      LocationOpenApi.start(context,vehiclePlateNo,driverNo,"", beanList.toTypedArray(),object : OnResultListener{
        override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
          var json = JSONObject()
          // A null list throws NullPointerException here, and an empty one throws
          // IndexOutOfBoundsException before any reply is sent.
          val bean = shippingNoteInfos?.get(0)!!
          Log.e("jrq", "==省厅sdk装货===onSuccess===" + bean.interval);
            json.put("code", "200")
            // The SDK interval divided by 1000, e.g. 60000 is reported as 60.
            json.put("time", "" + bean.interval/1000)
            json.put("driverName", driverNo)
            json.put("vehicleNumber", vehiclePlateNo)
            json.put("shippingNoteNumber", shippingNoteNumber)
            // Echoes the fixed "0000" whatever serialNumber was passed in.
            json.put("serialNumber", "0000")

          result.success(json.toJSONString())

        }
        override fun onFailure(errorCode: String?, errorMsg: String?) {
          var json = JSONObject()
          Log.e("jrq", "==省厅sdk装货===onFailure====" );
          // Unlike stop and send, start passes the SDK error code straight through as "code".
          json.put("code", "" + errorCode)
          json.put("message", (errorCode ?: "") + (errorMsg ?: ""))
          result.success(json.toJSONString())
        }
      })
    }  else if(call.method == "stop"){
      val args = call.arguments as List<Map<String, Any>>
      val beanList = mutableListOf<ShippingNoteInfo>()

      // As in start, an empty list returns without replying.
      if(args.size < 1){
        return
      }
      val mapData = args[0]
      val bean = ShippingNoteInfo()
      val driverNo = mapData["driverName"] as String?
      val vehiclePlateNo = mapData["vehicleNumber"] as String?
      val shippingNoteNumber =  mapData["shippingNoteNumber"] as String?
      bean.serialNumber=mapData["serialNumber"] as String?
      bean.shippingNoteNumber= shippingNoteNumber

      bean.startCountrySubdivisionCode = mapData["startCountrySubdivisionCode"] as String?
      bean.endCountrySubdivisionCode=mapData["endCountrySubdivisionCode"] as String?
      bean.startLongitude = mapData["startLongitude"] as Double?
      bean.startLatitude = mapData["startLatitude"] as Double?
      bean.endLongitude=mapData["endLongitude"] as Double?
      bean.endLatitude=mapData["endLatitude"] as Double?
      bean.startLocationText = mapData["startLocationText"] as String?
      bean.endLocationText = mapData["endLocationText"] as String?
      beanList.add(bean)
      //车辆编码，需含车辆颜色，车辆号牌为白名单中的车辆号牌
      //驾驶员姓名
      LocationOpenApi.stop(context,vehiclePlateNo,driverNo,"", beanList.toTypedArray(),object : OnResultListener{
        override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
          var json = JSONObject()
          Log.e("jrq", "=省厅sdk卸货====onSuccess====");
          json.put("code", "200")
          json.put("time", "-1")
          json.put("driverName", driverNo)
          json.put("vehicleNumber", vehiclePlateNo)
          json.put("shippingNoteNumber", shippingNoteNumber)
          json.put("serialNumber", "0000")
          result.success(json.toJSONString())
        }
        override fun onFailure(errorCode: String?, errorMsg: String?) {
          var json = JSONObject()
          Log.e("jrq", "==省厅sdk卸货===onFailure==" + errorCode +"==" + errorMsg);
          // A stop failure is always reported as 201, with the SDK error text only in the log.
          json.put("code", "201")
          json.put("time", "-1")
          json.put("driverName", driverNo)
          json.put("vehicleNumber", vehiclePlateNo)
          json.put("shippingNoteNumber", shippingNoteNumber)
          json.put("serialNumber", "0000")
          result.success(json.toJSONString())
        }
      })
    }else if(call.method == "send"){

      // Unlike start and stop, this takes a flat map, and missing keys are sent to the SDK as ""
      // rather than null.
      val args = call.arguments as Map<String, String>
      //vehiclePlateNo：车辆号牌，需含车辆颜色，车辆号牌为白名单中的车辆号牌
      //driverNo：驾驶员姓名
      val vehiclePlateNo = args.get("vehicleNumber") ?: ""
      val driverNo = args.get("driverName")?:""
      val shippingNoteNumber = args.get("shippingNoteNumber")?:""
      val beanList = mutableListOf<ShippingNoteInfo>()
      val bean = ShippingNoteInfo()
      // Always sends serial number "0000" and only the shipping note number, without route or
      // coordinate fields.
      bean.serialNumber = "0000"
      bean.shippingNoteNumber = shippingNoteNumber //多个运单编码时，此字段传递第一个运单编号

      beanList.add(bean)
      Log.e("省厅 android sdk", vehiclePlateNo + driverNo +"==send===" + beanList[0].shippingNoteNumber);
      LocationOpenApi.send(context,vehiclePlateNo,driverNo,"",
        beanList.toTypedArray(),object : OnSendResultListener {
          override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
            var json = JSONObject()
            // Same rule as start: the SDK must return at least one entry.
            val bean = shippingNoteInfos?.get(0)!!
            Log.e("省厅 android sdk", "==send=onSuccess====" + bean.interval);
            json.put("code", "200")
            json.put("time", "" + bean.interval/1000)
            json.put("driverName", driverNo)
            json.put("vehicleNumber", vehiclePlateNo)
            json.put("shippingNoteNumber", shippingNoteNumber)
            json.put("serialNumber", "0000")

            result.success(json.toJSONString())
          }
          override fun onFailure(errorCode: String?, errorMsg: String?, shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
            var json = JSONObject()
            Log.e("省厅 android sdk", "==send=onFailure==" + errorCode +"==" + errorMsg);
            // A send failure is always reported as 202.
            json.put("code", "202")
            json.put("time", "-1")
            json.put("driverName", driverNo)
            json.put("vehicleNumber", vehiclePlateNo)
            json.put("shippingNoteNumber", shippingNoteNumber)
            json.put("serialNumber", "0000")
            result.success(json.toJSONString())
          }
        })
    }else if(call.method == "getLocation"){
      // The listener may fire repeatedly. Each branch stops location after replying, so result is
      // answered only once.
      LocationUtils.getLocation(context,object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
          if(location != null){
            if(location.errorCode == 0) {
              var json = JSONObject()
              json.put("code", "200")
              var data = JSONObject()
              data.put("lat", location.latitude.toString())
              data.put("lon", location.longitude.toString())
              data.put("province", location.province?:"")
              data.put("city", location.city?:"")
              data.put("country", location.country?:"")
              data.put("street", location.street?:"")
              data.put("cityCode", location.cityCode?:"")
              data.put("district", location.district?:"")
              data.put("poiName", location.poiName?:"")
              data.put("aoiName", location.aoiName?:"")
              data.put("address", location.address?:"")
              json.put("data", data)
              Log.e("jrq", "==高德sdk定位===onSuccess====" + location);
              // Coordinates go out as strings, not numbers.
              result.success(json.toJSONString())
              //调用用停止定位的方法
              LocationUtils.stopLocation()
            }else{
              var json = JSONObject()
              // This error reply has no "code" field, only a message carrying the map error code.
              json.put("message", "错误信息:"+location.errorCode)
              result.success(json.toJSONString())
              LocationUtils.stopLocation()
            }
          }else{
            var json = JSONObject()
            // Here "code" holds a message string instead of a numeric code.
            json.put("code", "错误信息:" + 800003)
            result.success(json.toJSONString())
            //调用用停止定位的方法
            LocationUtils.stopLocation()
          }

        }
      })
    }
    else {
      // Any other method name is reported back as not implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only detaches the handler; no SDK or location state is released here.
    channel.setMethodCallHandler(null)
  }
  /**
   * Called when this object is first attached to a new activity.
   * @param binding
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity

    print(activity)
  }

  /**
   * To be invoked when the associated `Activity`
   *              is detached from the `Window` for configuration changes (such as
   *              screen rotations/rotations). Relevant for Flutter plugins that
   *              contribute UI to an `Activity`, e.g., by wrapping or replacing a platform
   *              `View`, which may need to be re-attached to the platform view hierarchy
   *              upon `Activity` recreation. To clean up resources that are strictly associated
   *              with the `Activity` instance, perform that cleanup in [.onDetachedFromActivity] instead.
   * Another call to [.onAttachedToActivity] is guaranteed to follow, either with
   *              a new `ActivityBinding` for the recreated `Activity`, or with `null` if there is no recreated `Activity`. In
   *              this latter case, all `Activity`-related resources and references should be cleaned
   *              up.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    print("Not yet implemented")

  }

  /**
   * To be invoked when an `Activity` is attached to this `FlutterEngine` that was destroyed for
   * configuration changes. This call will be followed by onAttachedToActivity.
   *
   *
   * It is possible that the new `Activity` is not the same instance as the original
   * `Activity`. Any `Activity`-related resources/references must be replaced during
   * this call.
   *
   *
   * `onReattachedToActivityForConfigChanges` is specific to the
   * restoration of a in-flight `Activity` that was interrupted by a configuration change.
   * This method will not be triggered when the original `Activity` is terminated by the
   * Android OS and a new `Activity` is created. In that situation, `onAttachedToActivity` will be called.
   *
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // Replaces the reference so that later "init" calls use the recreated activity.
    activity = binding.activity

  }
  /**
   * To be invoked when an `Activity` is detached from this `FlutterEngine` .
   *
   *
   * Following after this call `Activity` is considered destroyed.
   * To clean up resources that are strictly associated
   * with the `Activity` instance.
   *
   */
  override fun onDetachedFromActivity() {
    print("Not yet implemented")

  }

// -----------------------Private Methods-----------------------


  /**
   * 是否为debug版本，目前固定返回true
   * @param activity
   * @return 是否为debug版本
   */
  private fun isApkInDebug(activity: Activity): Boolean {
    return true
  }
}
