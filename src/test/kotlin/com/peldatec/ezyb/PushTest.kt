/*
 * Tests the push bridges in a started app. AliPushBridge binds and unbinds an account, sends
 * notification-click routes to JS as AliPushEvent, and keeps a cold-start route for a single
 * consumePendingPush. The vendor popup activity passes its route on to MainActivity. GeTuiBridge
 * turns app broadcasts into JS events and must listen again after its host is destroyed and
 * resumed.
 */
package com.peldatec.ezyb

import android.content.Intent
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Collects the route of every AliPushEvent emitted, in emission order.
     */
    private fun routesSentToJs() =
        reactContext.emittedEvents.filter { it.first == "AliPushEvent" }.map { (it.second as WritableMap).getString("route") }

    @Test
    fun bindsAndUnbindsTheAccount() {
        // Consent comes first, because the push service fails binding until the device is
        // registered, and registration follows consent.
        app.setAgreed()
        start()
        val push = module<AliPushBridgeModule>("AliPushBridge")

        push.bindAccount("13800000000")
        push.unbindAccount()

        // Exactly these two lines are logged under the bridge's tag, in call order.
        assertEquals(listOf("bindAccount success: 13800000000", "unbindAccount success"), logs(AliPushBridgeModule.TAG))
    }

    @Test
    fun notificationClickOnARunningAppReachesJs() {
        val main = start()
        // Fetched only so that the module exists before the clicks arrive.
        module<AliPushBridgeModule>("AliPushBridge")

        // A route in extraMap is used, and a top-level route wins over extraMap's. Malformed JSON
        // and a blank route send nothing.
        main.newIntent(Intent().putExtra("extraMap", """{"route":"orders/7"}"""))
        main.newIntent(Intent().putExtra("route", "orders/8").putExtra("extraMap", """{"route":"orders/9"}"""))
        main.newIntent(Intent().putExtra("extraMap", "{route:"))
        main.newIntent(Intent().putExtra("extraMap", """{"route":" "}"""))

        assertEquals(listOf("orders/7", "orders/8"), routesSentToJs())
        // The first event's payload marks it as a click.
        val event = reactContext.emittedEvents.first().second as WritableMap
        assertEquals("click", event.getString("event"))
    }

    @Test
    fun coldStartRouteIsKeptForJsOnce() {
        // A launch intent with a route stands for a tap while the app was closed; the route is
        // held instead of emitted.
        start(Intent().putExtra("route", "orders/1"))
        val push = module<AliPushBridgeModule>("AliPushBridge")
        val first = TestPromise()
        val second = TestPromise()

        // The first consume takes the held route; the second finds none and resolves with null.
        push.consumePendingPush(first)
        push.consumePendingPush(second)

        assertTrue(routesSentToJs().isEmpty())
        assertEquals("orders/1", (first.await().value as WritableMap).getString("route"))
        assertNull(second.await().value)
    }

    @Test
    fun vendorPopupOpensMainActivityWithItsRoute() {
        // The popup is created without starting the app. It must start MainActivity with the route
        // from extraMap, then finish.
        val popup = Robolectric.buildActivity(
            CarrierPopupActivity::class.java,
            Intent().putExtra("title", "新运单").putExtra("extraMap", """{"route":"orders/5"}"""),
        ).create().get()

        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("orders/5", open.getStringExtra("route"))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun geTuiBroadcastsReachJs() {
        start()
        // Fetched so the module exists and listens before the broadcasts go out.
        module<GeTuiBridgeModule>("GeTuiBridge")

        app.sendBroadcast(Intent(GeTuiBridgeModule.ACTION_CID).putExtra("clientId", "cid-1"))
        // A CID broadcast without a clientId emits nothing, which is why only three events are
        // expected.
        app.sendBroadcast(Intent(GeTuiBridgeModule.ACTION_CID))
        app.sendBroadcast(Intent(GeTuiBridgeModule.ACTION_NOTIFICATION).putExtra("title", "新运单"))
        app.sendBroadcast(Intent(GeTuiBridgeModule.ACTION_CLICK).putExtra("payload", "p").putExtra("taskId", "t"))
        // Broadcast receivers run on the main looper, so it is drained before the events are read.
        idle()

        val events = reactContext.emittedEvents
        assertEquals(listOf("GTClientIDDidRegister", "GTNotificationReceived", "GTNotificationClicked"), events.map { it.first })
        assertEquals("cid-1", events[0].second)
        val received = events[1].second as WritableMap
        assertEquals("新运单", received.getString("title"))
        // A missing content extra leaves the key out of the map instead of sending it as null.
        assertFalse(received.hasKey("content"))
        assertEquals("t", (events[2].second as WritableMap).getString("taskId"))
    }

    @Test
    fun geTuiListensAgainWhenTheAppIsReopenedOnASurvivingInstance() {
        start()
        val geTui = module<GeTuiBridgeModule>("GeTuiBridge")

        // Back press destroys the activity while the React instance lives on; reopening resumes it.
        geTui.onHostDestroy()
        // Resumed twice to show that a repeated resume does not listen twice: cid-2 arrives once.
        geTui.onHostResume()
        geTui.onHostResume()
        app.sendBroadcast(Intent(GeTuiBridgeModule.ACTION_CID).putExtra("clientId", "cid-2"))
        idle()

        assertEquals(listOf("cid-2"), reactContext.emittedEvents.map { it.second })
    }
}
