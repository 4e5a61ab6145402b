/*
 * Runs SecurityManager.runSecurityChecks twice with different build tags and reads the outcome
 * through SecurityState and SecurityResponseManager. cleanState runs before and after the test,
 * resetting the shared state objects and clearing the high-risk callback so no run sees another's
 * risk level. The order matters: the checks update SecurityState, then evaluate reads it, sets the
 * risk level and the warning and may fire the callback.
 */
package com.dorrorio.app.security

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/** The device check the app runs at start (SecurityCheckRunnable id 0), as the response manager reads it back. */
@RunWith(RobolectricTestRunner::class)
class SecurityChecksTest {

    @Before @After
    fun cleanState() {
        SecurityResponseManager.setOnHighRiskDevice(null)
        SecurityState.updateState(rooted = false, emulator = false)
        SecurityState.updateTamperingState(debugger = false, frida = false, suspiciousLibs = false)
        SecurityState.updateSignatureTampered(false)
    }

    @Test
    fun rootedBuildRaisesTheRiskAndFiresTheHighRiskResponse() {
        val app = RuntimeEnvironment.getApplication()
        // With "release-keys" alone the checks find nothing: the risk stays LOW and there is no
        // warning.
        ShadowBuild.setTags("release-keys")
        var responses = 0
        // Counts how often the high-risk response fires over both runs.
        SecurityResponseManager.setOnHighRiskDevice { responses++ }

        SecurityManager.runSecurityChecks(app)
        SecurityResponseManager.evaluate()
        assertEquals(SecurityState.RiskLevel.LOW, SecurityState.riskLevel)
        assertNull(SecurityResponseManager.getWarningMessage())

        // Adding "test-keys" to the tags raises the risk to HIGH on the next run.
        ShadowBuild.setTags("release-keys,test-keys")
        SecurityManager.runSecurityChecks(app)
        SecurityResponseManager.evaluate()
        assertEquals(SecurityState.RiskLevel.HIGH, SecurityState.riskLevel)
        // One response in all shows the first evaluate, at LOW, did not fire the callback.
        assertEquals(1, responses)
        assertEquals("Security warning: This device is rooted or modified.", SecurityResponseManager.getWarningMessage())
    }
}
