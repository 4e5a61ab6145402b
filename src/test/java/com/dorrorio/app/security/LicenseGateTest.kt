/*
 * Checks DorroRioLicenseManager from a fresh singleton: a free user keeps base features, edits
 * made straight to the plaintext prefs do not change the status, and a status set through the
 * manager opens the gate and hides the banner. A new ScrollingBannerView is built after each
 * change and its visibility checked right away, so the banner reads the licence when it is built.
 * The singleton is dropped before and after the test, so getInstance(app) builds it from this
 * test's application.
 */
package com.dorrorio.app.security

import android.content.Context
import android.view.View
import com.dorrorio.app.DorroRioLicenseManager
import com.dorrorio.app.widget.ScrollingBannerView
import com.dorrorio.app.testutil.dropSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The licence gate as the gated screens ask it (hasFeature) and as the free-version banner reads it. */
@RunWith(RobolectricTestRunner::class)
class LicenseGateTest {

    // The manager is a process singleton; each test starts from this test's application.
    @Before @After
    fun dropSingleton() = dropSingletons(DorroRioLicenseManager::class.java)

    @Test
    fun freeUserKeepsBaseFeaturesAndEditedPlaintextStatusRevertsToFree() {
        val app = RuntimeEnvironment.getApplication()
        val licence = DorroRioLicenseManager.getInstance(app)
        assertTrue(licence.hasFeature("live_tv"))
        assertFalse(licence.hasFeature("vod_movies"))
        // A free user sees the banner.
        assertEquals(View.VISIBLE, ScrollingBannerView(app).visibility)

        // The status last set was "expired"; the plaintext prefs are then edited to a lifetime licence.
        licence.setLicenseStatus("expired")
        val prefs = app.getSharedPreferences("dorrorio_license", Context.MODE_PRIVATE)
        prefs.edit().putString("license_type", "lifetime").putString("license_status", "activated").commit()
        // The prefs now say lifetime and activated, yet the manager still reports "free", so the
        // status is not taken from those two plaintext keys alone.
        assertEquals("free", licence.getLicenseStatus())
        assertFalse(licence.hasFeature("vod_movies"))

        // Granted here by the test itself: a lifetime licence set through the manager opens the gate.
        licence.setLicenseStatus("activated")
        assertTrue(licence.hasFeature("vod_movies"))
        // Once the manager holds the lifetime status, a newly built banner is hidden.
        assertEquals(View.GONE, ScrollingBannerView(app).visibility)
    }
}
