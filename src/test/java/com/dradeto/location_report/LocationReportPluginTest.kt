/*
 * Drives the plugin through EngineHost's channel handler and checks its answers, most of which are
 * JSON strings parsed here into objects. The helpers build init credentials, a one-note trip and a
 * position for start, send and stop. The outcomes of those calls follow the location SDK's
 * in-memory session and its set of notes in transit. Tests that need sign-in call signIn first,
 * and each test uses its own note numbers.
 */
package com.dradeto.location_report

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hdgq.locationlib.LocationOpenApi
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationReportPluginTest {
  private val host = EngineHost()

  private fun reply(method: String, json: String? = null): JSONObject =
    JSON.parseObject(host.call(method, json?.let { decode(it) }) as String)

  private fun signIn(appId: String = "app") =
    reply("init", """{"appIdAndroid":"$appId","appSecurityAndroid":"secret","enterpriseSenderCode":"E1","environment":"debug"}""")

  /**
   * The note itself carries the plate and the driver. An empty driver or an empty note number
   * gives the refusals checked in the start test.
   */
  private fun trip(note: String, driver: String = "Li Lei") =
    """[{"shippingNoteNumber":"$note","serialNumber":"0000","startCountrySubdivisionCode":"310000","endCountrySubdivisionCode":"320100",
      "startLongitude":121.47,"startLatitude":31.23,"endLongitude":118.8,"endLatitude":32.06,
      "startLocationText":"Shanghai","endLocationText":"Nanjing","vehicleNumber":"沪A12345","driverName":"$driver"}]"""

  private fun position(note: String) = """{"vehicleNumber":"沪A12345","driverName":"Li Lei","shippingNoteNumber":"$note"}"""

  @Test
  fun platformVersionAndUnknownMethod() {
    assertEquals("Android 15", host.call("getPlatformVersion"))
    assertEquals("not implemented", host.call("frobnicate"))
  }

  @Test
  fun reattachAfterRotationKeepsTheNewActivityAndDetachRemovesTheHandler() {
    val recreated = Robolectric.buildActivity(Activity::class.java).setup().get()
    host.plugin.onDetachedFromActivityForConfigChanges()
    host.plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding { recreated })
    // Reads the plugin's private activity field to check that it now holds the recreated activity,
    // not the first one.
    val activity = LocationReportPlugin::class.java.getDeclaredField("activity").apply { isAccessible = true }
    assertSame(recreated, activity.get(host.plugin))
    host.detach()
    // Detaching must unset the channel handler, which the messenger records as null.
    assertNull(host.handler)
  }

  @Test
  fun getLocationWithAFixAnswersItsCoordinates() {
    val located = JSON.parseObject(EngineHost(listOf(31.23, 121.47)).call("getLocation") as String)
    assertEquals("200", located["code"])
    val data = located.getJSONObject("data")
    assertEquals(31.23, data.getString("lat").toDouble(), 0.01)
    assertEquals(121.47, data.getString("lon").toDouble(), 0.01)
  }

  @Test
  fun getLocationWithNoFixAnswersItsError() {
    val failed = reply("getLocation")
    assertTrue(failed.getString("message").startsWith("错误信息:"))
  }

  @Test
  fun initSignsInAndRefusesEmptyCredentials() {
    // A successful sign-in answers exactly this object, with no message or data.
    assertEquals("""{"code":"200"}""", signIn().toJSONString())
    val refused = signIn(appId = "")
    assertEquals("800003", refused["code"])
    // Refusals are wrapped: the code is 800003, and the SDK's code 100001 opens the message.
    assertTrue(refused.getString("message").startsWith("100001"))
  }

  @Test
  fun startReportsLoadingOnlyWhenSignedIn() {
    // A failed sign-in leaves the session signed out, so the next start gets 100002.
    signIn(appId = "")
    assertEquals("100002", reply("start", trip("N-refused"))["code"])
    signIn()
    val started = reply("start", trip("N-start"))
    assertEquals("200", started["code"])
    // REPORT_INTERVAL is 60000 ms, so time is the string 60, in seconds.
    assertEquals("" + LocationOpenApi.REPORT_INTERVAL / 1000, started["time"])
    assertEquals("Li Lei", started["driverName"])
    assertEquals("沪A12345", started["vehicleNumber"])
    assertEquals("N-start", started["shippingNoteNumber"])
    // Unlike init, start's refusals put the SDK's own code in code. Here N-start is already in
    // transit, which gives 100005.
    assertEquals("100005", reply("start", trip("N-start"))["code"])
    assertEquals("100003", reply("start", trip("N-nodriver", driver = ""))["code"])
    assertEquals("100004", reply("start", trip(""))["code"])
  }

  @Test
  fun sendAndStopNeedATripInTransit() {
    signIn()
    reply("start", trip("N-trip"))
    assertEquals("200", reply("send", position("N-trip"))["code"])
    // The SDK refuses a note that was never started with 100006, which send answers as 202.
    assertEquals("202", reply("send", position("N-never"))["code"])
    val stopped = reply("stop", trip("N-trip"))
    assertEquals("200", stopped["code"])
    assertEquals("-1", stopped["time"])
    // The first stop took the note out of transit, so a second stop is refused and answered as
    // 201, and later sends get 202.
    assertEquals("201", reply("stop", trip("N-trip"))["code"])
    assertEquals("202", reply("send", position("N-trip"))["code"])
  }
}
