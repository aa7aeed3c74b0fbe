/*
 * Runs the plugin under Robolectric as a Flutter engine would. EngineHost attaches it to the
 * engine and to a built activity, keeps the handler it registers and passes that handler one
 * method call at a time. Each call waits for its answer by stepping the main looper and, when a
 * position was given, feeds the plugin GPS fixes while it holds a GPS request. ExampleHost reads a
 * file of calls, decodes their JSON arguments with decode and prints each answer.
 */
package com.dradeto.location_report

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Does the Flutter engine's part: attaches the plugin, keeps the channel's handler and plays the GPS device. */
class EngineHost(private val gps: List<Double>? = null) {
  /**
   * Holds whichever handler the plugin last set, under any channel name, and becomes null once the
   * plugin unsets it.
   */
  var handler: MethodChannel.MethodCallHandler? = null
  val plugin = LocationReportPlugin()
  private val app = RuntimeEnvironment.getApplication()
  private val binding = FlutterPlugin.FlutterPluginBinding(app, BinaryMessenger { _, h -> handler = h })
  private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

  init {
    // Granted before attaching, so the plugin's location permission checks pass.
    shadowOf(app).grantPermissions(
      android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    plugin.onAttachedToEngine(binding)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    plugin.onAttachedToActivity(ActivityPluginBinding { activity })
    println()
  }

  /** Sends one call to the channel and waits, within a bound, for its reply. */
  fun call(method: String, arguments: Any? = null): Any? {
    var reply: Any? = "no reply"
    var replied = false
    handler!!.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
      override fun success(result: Any?) { reply = result; replied = true }
      override fun notImplemented() { reply = "not implemented"; replied = true }
    })
    // Runs at most 300 rounds of 100 ms looper time, 30 s in all, after which the text no reply is
    // returned. An answer given inside onMethodCall returns before any idling.
    for (i in 0 until 300) {
      if (replied) break
      // While a GPS request stays registered, each round delivers a fresh fix with 5 m accuracy,
      // stamped with the current clocks.
      if (gps != null && shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty()) {
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = gps[0]
        fix.longitude = gps[1]
        fix.accuracy = 5f
        fix.time = System.currentTimeMillis()
        fix.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(locationManager).simulateLocation(fix)
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
      Thread.sleep(20)
    }
    return reply
  }

  fun detach() {
    plugin.onDetachedFromActivity()
    plugin.onDetachedFromEngine(binding)
    println()
  }
}

/** The start: `mvn -q test -Dtest=ExampleHost -Dcalls=FILE [-Dgps=LAT,LON]`, one call a line, `METHOD` or `METHOD JSON`. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  @Test
  fun run() {
    // For example, -Dgps=31.23,121.47 gives [31.23, 121.47], latitude first. Without the property,
    // no fix is ever simulated.
    val host = EngineHost(System.getProperty("gps")?.split(",")?.map { it.trim().toDouble() })
    for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
      // A line such as "start [{...}]" splits at its first space into start and the JSON. A line
      // with no space has empty JSON and so null arguments.
      val method = line.trim().substringBefore(' ')
      val json = line.trim().substringAfter(' ', "")
      println("$method -> ${host.call(method, if (json.isEmpty()) null else decode(json))}")
    }
    host.detach()
  }
}

/** Decodes arguments as Flutter's codec delivers them: maps, lists, strings, and decimals as Double. */
fun decode(json: String): Any? = JSON.parse(json, JSON.DEFAULT_PARSER_FEATURE and Feature.UseBigDecimal.mask.inv())
