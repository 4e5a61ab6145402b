package com.dorrorio.app.security

import android.content.Context
import android.os.Build
import android.os.Debug
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Anti-tampering security manager for detecting root, emulators, and debuggers.
 *
 * This manager performs security checks to detect:
 * - Root access (SuperSU, Magisk, test-keys)
 * - Emulator environments (Genymotion, AVD, etc.)
 * - Debugger attachment
 * - Frida dynamic instrumentation
 * - Hooking frameworks (Xposed, Substrate)
 *
 * Detection results are recorded in SecurityState, reported to SecurityTelemetry and logged.
 *
 * ## Detection Methods
 * **Root Detection:**
 * - Checks for su binary in common locations
 * - Checks the ro.secure property together with test-keys
 * - Scans for test-keys in build tags
 * - Detects root management apps (Magisk, SuperSU)
 *
 * **Emulator Detection:**
 * - Fingerprint matching (generic, google_sdk, etc.)
 * - Model matching (Emulator, SDK built for x86, etc.)
 * - Manufacturer/Product/Hardware checks
 * - Board checks
 *
 * **Tampering Detection:**
 * - Debugger attachment via Debug API
 * - Frida detection via memory maps
 * - Frida server process detection
 * - Suspicious port scanning
 * - Hooking library detection
 */
object SecurityManager {
    private const val TAG = "SecurityManager"

    /**
     * Common paths where su binary may be located.
     * Includes standard locations and Magisk mount paths.
     */
    private val SU_PATHS = arrayOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/data/local/su",
        "/system/su",
        "/system/bin/.ext/.su",
        "/system/usr/we-need-root/su",
        "/system/app/Superuser.apk",
        "/system/app/SuperSU",
        "/system/app/SuperSU.apk",
        "/system/etc/init.d/99SuperSUDaemon",
        "/dev/com.koushikdutta.superuser.daemon/",
        "/system/xbin/daemonsu",
        "/su/bin/su",
        "/su/bin",
        "/magisk/.core/bin/su",
        "/apex/com.android.runtime/bin/su"
    )

    /** Dangerous system properties that indicate root or debug mode */
    private val ROOT_PROPS = arrayOf(
        "ro.debuggable",
        "ro.secure",
        "ro.build.tags"
    )

    /** Known root management packages */
    private val ROOT_PACKAGES = arrayOf(
        "com.koushikdutta.superuser",
        "com.thirdparty.superuser",
        "eu.chainfire.supersu",
        "com.noshufou.android.su",
        "com.topjohnwu.magisk",
        "me.phh.superuser",
        "com.kingouser.com",
        "com.android.vending.billing.InAppBillingService.COIN"
    )

    /** Emulator fingerprint patterns */
    private val EMULATOR_FINGERPRINTS = arrayOf(
        "generic",
        "generic_x86",
        "emulator",
        "sdk",
        "google_sdk",
        "Android SDK built for x86"
    )

    /** Emulator model patterns */
    private val EMULATOR_MODELS = arrayOf(
        "sdk",
        "google_sdk",
        "emulator",
        "Android SDK built for x86",
        "Genymotion"
    )

    /** Emulator manufacturer patterns */
    private val EMULATOR_MANUFACTURERS = arrayOf(
        "Genymotion",
        "unknown",
        "Google"
    )

    /** Emulator product patterns */
    private val EMULATOR_PRODUCTS = arrayOf(
        "sdk",
        "google_sdk",
        "sdk_x86",
        "vbox86p",
        "emulator"
    )

    /** Emulator board patterns */
    private val EMULATOR_BOARDS = arrayOf(
        "unknown",
        "goldfish"
    )

    /** Frida detection signatures */
    private val FRIDA_SIGNATURES = arrayOf(
        "frida",
        "frida-server",
        "frida-agent",
        "frida-gadget",
        "re.frida.server",
        "libfrida-gadget",
        "linjector"
    )

    /** Hooking framework library signatures */
    private val HOOKING_LIBRARIES = arrayOf(
        "libfrida-gadget.so",
        "libxposed.so",
        "libsubstrate.so",
        "libhook.so",
        "libdetours.so",
        "libandhook.so",
        "libdexter.so",
        "libart-hook.so"
    )

    /** Known Frida-related processes */
    private val SUSPICIOUS_PROCESSES = arrayOf(
        "frida-server",
        "frida",
        "re.frida.server",
        "xposed",
        "substrate",
        "magisk",
        "supersu"
    )

    /**
     * Checks if the device is rooted using multiple detection methods.
     *
     * Performs root detection:
     * 1. su binary existence check
     * 2. test-keys in build tags
     * 3. Dangerous system properties (ro.debuggable, ro.secure)
     * 4. Root management packages (Magisk, SuperSU, etc.)
     *
     * @param context Application context for package manager access
     * @return true if device appears to be rooted
     */
    fun isDeviceRooted(context: Context): Boolean {
        // The `when` stops at the first check that returns true, so later checks (including the
        // package lookups) are skipped and only that first reason is logged. Any exception makes
        // the result false, so a failed check reads as "not rooted".
        return try {
            when {
                checkSuBinary() -> {
                    SecureLog.d(TAG, "Root detected: su binary found")
                    true
                }
                checkTestKeys() -> {
                    SecureLog.d(TAG, "Root detected: test-keys in build tags")
                    true
                }
                checkDangerousProps() -> {
                    SecureLog.d(TAG, "Root detected: dangerous system properties")
                    true
                }
                checkRootPackages(context) -> {
                    SecureLog.d(TAG, "Root detected: root management package found")
                    true
                }
                else -> false
            }
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error checking root status: ${e.message}")
            false
        }
    }

    /**
     * Checks if the app is running on an emulator.
     *
     * Uses multiple detection heuristics:
     * 1. Fingerprint pattern matching
     * 2. Model name matching
     * 3. Manufacturer/Product/Hardware checks
     * 4. Board identifier (goldfish, unknown)
     *
     * @param context Application context
     * @return true if running on an emulator
     */
    fun isEmulator(context: Context): Boolean {
        // As with root detection, the first matching heuristic wins and only its reason is logged.
        // An exception makes the result false.
        return try {
            when {
                checkFingerprint() -> {
                    SecureLog.d(TAG, "Emulator detected: fingerprint match")
                    true
                }
                checkModel() -> {
                    SecureLog.d(TAG, "Emulator detected: model match")
                    true
                }
                checkManufacturer() -> {
                    SecureLog.d(TAG, "Emulator detected: manufacturer match")
                    true
                }
                checkProduct() -> {
                    SecureLog.d(TAG, "Emulator detected: product match")
                    true
                }
                checkHardware() -> {
                    SecureLog.d(TAG, "Emulator detected: hardware match")
                    true
                }
                checkBoard() -> {
                    SecureLog.d(TAG, "Emulator detected: board match")
                    true
                }
                else -> false
            }
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error checking emulator status: ${e.message}")
            false
        }
    }

    /**
     * Runs all security checks and updates SecurityState.
     *
     * Results are recorded and logged.
     *
     * @param context Application context
     */
    fun runSecurityChecks(context: Context) {
        SecureLog.i(TAG, "Running security checks...")

        // Both checks run on the caller's thread. The root check may start a process and query the
        // package manager, so this call blocks until they finish.
        val rooted = isDeviceRooted(context)
        val emulator = isEmulator(context)

        // State is updated before telemetry, so a telemetry failure below cannot leave
        // SecurityState without this run's results.
        SecurityState.updateState(rooted, emulator)

        // Telemetry recording (failures are non-critical)
        try {
            // The catch below takes Throwable, so Errors raised while recording are logged and
            // swallowed too, and the summary logging still runs.
            if (rooted) {
                SecurityTelemetry.record(SecurityTelemetry.Event.ROOT_DETECTED, "SecurityManager")
            }
            if (emulator) {
                SecurityTelemetry.record(SecurityTelemetry.Event.EMULATOR_DETECTED, "SecurityManager")
            }
        } catch (e: Throwable) {
            Log.w("Security", "Security check failed: non-critical", e)
        }

        // Log results - for monitoring and debugging
        logSecurityResults(rooted, emulator)

        // The high-risk flag is read back from SecurityState instead of being derived from the two
        // locals, so it reports whatever that object computes from the state just set.
        SecureLog.i(TAG, "Security checks completed. High-risk device: ${SecurityState.isHighRiskDevice()}")
    }

    // =========================================================================
    // ROOT DETECTION METHODS
    // =========================================================================

    /**
     * Checks for su binary in common installation paths.
     *
     * @return true if su binary found
     */
    private fun checkSuBinary(): Boolean {
        // Check hardcoded paths
        for (path in SU_PATHS) {
            // Any existing path counts, including the directory and .apk entries in the list. A
            // path the app cannot stat reports as absent.
            if (File(path).exists()) {
                return true
            }
        }

        // Check via PATH using 'which' command
        return try {
            // If the binary at this fixed path is missing, exec throws and the check returns
            // false. Any non-blank first line of output counts as found; the exit code is not
            // checked.
            val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val result = reader.readLine()
            reader.close()
            result != null && result.isNotBlank()
        } catch (e: Exception) {
            false  // 'which' not available or no su found
        }
    }

    /**
     * Checks if build tags contain 'test-keys' (indicates rooted device).
     *
     * @return true if test-keys found in build tags
     */
    private fun checkTestKeys(): Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS may be null. The match is on a substring, so a comma-separated value such as
        // "release-keys,test-keys" also matches.
        return buildTags != null && buildTags.contains("test-keys")
    }

    /**
     * Checks dangerous system properties that indicate root or debug mode.
     *
     * @return true if dangerous properties detected
     */
    private fun checkDangerousProps(): Boolean {
        return try {
            // ro.debuggable is read but does not affect the result
            getSystemProperty("ro.debuggable") == "1"
            // A null property (both lookups failed) is not equal to "0", so it counts as secure.
            // ro.secure = 0 alone is not enough; test-keys must also be present.
            val secure = getSystemProperty("ro.secure") == "0"

            secure && checkTestKeys()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Checks if common root management packages are installed.
     *
     * @param context Application context
     * @return true if root packages found
     */
    private fun checkRootPackages(context: Context): Boolean {
        val pm = context.packageManager

        for (packageName in ROOT_PACKAGES) {
            try {
                // A missing package throws NameNotFoundException, and any exception here counts as
                // not installed. On newer API levels, a package this app is not allowed to see
                // also throws, so it counts as absent.
                pm.getPackageInfo(packageName, 0)
                return true
            } catch (e: Exception) {
                // Package not found - continue
            }
        }

        return false
    }

    // =========================================================================
    // EMULATOR DETECTION METHODS
    // =========================================================================

    /**
     * Checks if fingerprint matches common emulator patterns.
     *
     * @return true if fingerprint indicates emulator
     */
    private fun checkFingerprint(): Boolean {
        // Matching is case-insensitive and by substring, so short patterns such as "sdk" match
        // anywhere in the fingerprint. A null fingerprint never matches.
        val fingerprint = Build.FINGERPRINT?.lowercase() ?: return false
        return EMULATOR_FINGERPRINTS.any {
            fingerprint.contains(it.lowercase())
        }
    }

    /**
     * Checks if model matches common emulator patterns.
     *
     * @return true if model indicates emulator
     */
    private fun checkModel(): Boolean {
        val model = Build.MODEL?.lowercase() ?: return false
        return EMULATOR_MODELS.any {
            model.contains(it.lowercase())
        }
    }

    /**
     * Checks if manufacturer matches emulator patterns.
     *
     * @return true if manufacturer indicates emulator
     */
    private fun checkManufacturer(): Boolean {
        // A null model becomes "", which fails the model test below. That makes the manufacturer
        // check false whatever the manufacturer is.
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: return false
        val model = Build.MODEL?.lowercase() ?: ""

        // A manufacturer match needs a model containing sdk, emulator or genymotion as well. For
        // example, "Google" with "sdk_gphone_x86" matches, but "Google" with "Pixel" does not.
        return EMULATOR_MANUFACTURERS.any {
            manufacturer.contains(it.lowercase()) &&
                (model.contains("sdk") || model.contains("emulator") || model.contains("genymotion"))
        }
    }

    /**
     * Checks if product matches emulator patterns.
     *
     * @return true if product indicates emulator
     */
    private fun checkProduct(): Boolean {
        val product = Build.PRODUCT?.lowercase() ?: return false
        return EMULATOR_PRODUCTS.any {
            product.contains(it.lowercase())
        }
    }

    /**
     * Checks if hardware matches emulator patterns.
     *
     * @return true if hardware indicates emulator
     */
    private fun checkHardware(): Boolean {
        val hardware = Build.HARDWARE?.lowercase() ?: return false
        // These hardware patterns are inline rather than in an array constant, so they must be
        // edited here.
        return hardware.contains("goldfish") ||
               hardware.contains("ranchu") ||
               hardware.contains("vbox")
    }

    /**
     * Checks if board matches emulator patterns.
     *
     * @return true if board indicates emulator
     */
    private fun checkBoard(): Boolean {
        // The "unknown" pattern also matches any board whose name merely contains that word.
        val board = Build.BOARD?.lowercase() ?: return false
        return EMULATOR_BOARDS.any {
            board.contains(it.lowercase())
        }
    }

    // =========================================================================
    // UTILITY METHODS
    // =========================================================================

    /**
     * Retrieves a system property value.
     *
     * Uses reflection on android.os.SystemProperties.get().
     *
     * @param key Property key to retrieve
     * @return Property value or null if not found
     */
    private fun getSystemProperty(key: String): String? {
        return try {
            // SystemProperties is not public API, so it is reached by reflection. The getprop
            // fallback below runs only when reflection throws.
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java)
            getMethod.invoke(null, key) as? String
        } catch (e: Exception) {
            // Fallback: query the getprop command
            try {
                // Only the first output line is returned. Null means both lookups failed.
                val process = Runtime.getRuntime().exec(arrayOf("/system/bin/getprop", key))
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val result = reader.readLine()
                reader.close()
                result
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Logs security check results for monitoring.
     *
     * @param rooted Whether device is rooted
     * @param emulator Whether device is an emulator
     */
    private fun logSecurityResults(rooted: Boolean, emulator: Boolean) {
        // Either flag alone gives HIGH. Root plus emulator has no higher level.
        val riskLevel = when {
            rooted -> "HIGH"
            emulator -> "HIGH"
            else -> "NORMAL"
        }

        SecureLog.i(TAG, "========================================")
        SecureLog.i(TAG, "DEVICE SECURITY CHECK RESULTS")
        SecureLog.i(TAG, "========================================")
        SecureLog.i(TAG, "Root Status: ${if (rooted) "DETECTED" else "Not Detected"}")
        SecureLog.i(TAG, "Emulator Status: ${if (emulator) "DETECTED" else "Not Detected"}")
        SecureLog.i(TAG, "Risk Level: $riskLevel")
        SecureLog.i(TAG, "High-Risk Device: ${SecurityState.isHighRiskDevice()}")
        SecureLog.i(TAG, "========================================")

        // Additional device info (debug level)
        SecureLog.d(TAG, "Device: ${Build.MODEL}")
        SecureLog.d(TAG, "Manufacturer: ${Build.MANUFACTURER}")
        SecureLog.d(TAG, "Product: ${Build.PRODUCT}")
        // The fingerprint is cut to 20 characters and "..." is always appended, even when it is
        // shorter. A null fingerprint prints as "null...".
        SecureLog.d(TAG, "Fingerprint: ${Build.FINGERPRINT?.take(20)}...")
    }

    // =========================================================================
    // RUNTIME TAMPERING DETECTION METHODS
    // =========================================================================

    /**
     * Runs runtime security checks to detect tampering, debugging, and instrumentation.
     *
     * The checks run on a background thread.
     *
     * ## Detection Methods
     * - **Debugger:** Uses Android Debug API to detect attached debuggers
     * - **Frida:** Scans process memory and checks for frida-server
     * - **Hooking Libraries:** Detects Xposed, Substrate, and other frameworks
     *
     * @param context Application context (not used by the checks)
     */
    fun runRuntimeSecurityChecks(context: Context) {
        // Each call starts a new thread that is never joined, so results land in SecurityState
        // after this method returns. Overlapping calls each write their own results. Only
        // Exception is caught, so an Error reaches the thread's uncaught-exception handler.
        Thread {
            try {
                SecureLog.i(TAG, "Running runtime security checks (background)...")

                val debugger = isDebuggerAttached()
                val frida = detectFrida()
                val suspiciousLibs = detectSuspiciousLibraries()

                // Update state
                SecurityState.updateTamperingState(debugger, frida, suspiciousLibs)

                // Telemetry recording
                try {
                    if (debugger) {
                        SecurityTelemetry.record(SecurityTelemetry.Event.DEBUGGER_ATTACHED, "SecurityManager")
                    }
                    if (frida) {
                        SecurityTelemetry.record(SecurityTelemetry.Event.TAMPER_ATTEMPT, "frida_detected")
                    }
                    if (suspiciousLibs) {
                        SecurityTelemetry.record(SecurityTelemetry.Event.HOOK_DETECTED, "suspicious_libs")
                    }
                    // This summary event is recorded on top of the specific events above. A Frida
                    // hit therefore produces two TAMPER_ATTEMPT records ("frida_detected" and
                    // "runtime_check").
                    if (debugger || frida || suspiciousLibs) {
                        SecurityTelemetry.record(SecurityTelemetry.Event.TAMPER_ATTEMPT, "runtime_check")
                    }
                } catch (e: Throwable) {
                    Log.w("Security", "Security check failed: non-critical", e)
                }

                // Log results
                logTamperingResults(debugger, frida, suspiciousLibs)

                SecureLog.i(TAG, "Runtime security checks completed. Tampered: ${SecurityState.isTampered()}")
            } catch (e: Exception) {
                SecureLog.e(TAG, "Error during runtime security checks: ${e.message}")
            }
        }.start()
    }

    /**
     * Checks if a debugger is currently attached to the process.
     *
     * Uses Android Debug API to check debugger connection status.
     *
     * @return true if debugger is attached
     */
    fun isDebuggerAttached(): Boolean {
        return try {
            // Both conditions are always queried, so both warnings can appear in one call.
            val connected = Debug.isDebuggerConnected()
            if (connected) {
                SecureLog.w(TAG, "Debugger detected: isDebuggerConnected = true")
            }

            // Also check if debugger is waiting
            val waiting = Debug.waitingForDebugger()
            if (waiting) {
                SecureLog.w(TAG, "Debugger detected: waitingForDebugger = true")
            }

            connected || waiting
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error checking debugger status: ${e.message}")
            false
        }
    }

    /**
     * Detects Frida dynamic instrumentation toolkit.
     *
     * Scans for Frida traces in:
     * - Memory maps (/proc/self/maps)
     * - Running processes
     * - Open ports
     *
     * @return true if Frida is detected
     */
    fun detectFrida(): Boolean {
        return try {
            // Check 1: Scan memory maps for Frida signatures
            if (scanMemoryMapsForFrida()) {
                SecureLog.w(TAG, "Frida detected: found in memory maps")
                return true
            }

            // Check 2: Look for frida-server process
            if (checkProcessesForFrida()) {
                SecureLog.w(TAG, "Frida detected: frida-server process found")
                return true
            }

            // Check 3: Check for Frida-related ports (27042-27045)
            if (checkFridaPorts()) {
                SecureLog.w(TAG, "Frida detected: suspicious ports found")
                return true
            }

            false
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error detecting Frida: ${e.message}")
            false
        }
    }

    /**
     * Detects suspicious hooking libraries loaded into the process.
     *
     * Checks for known hooking frameworks:
     * - Xposed
     * - Substrate
     * - Frida Gadget
     * - Other dynamic instrumentation tools
     *
     * @return true if suspicious libraries are detected
     */
    fun detectSuspiciousLibraries(): Boolean {
        return try {
            val mapsFile = File("/proc/self/maps")
            if (!mapsFile.exists()) {
                return false
            }

            // The whole maps file is read into memory and lowercased once. Library names are then
            // matched as substrings of the mapped paths.
            val mapsContent = mapsFile.readText().lowercase()

            // forEach is inline, so `return true` inside the lambda exits the whole function, not
            // just this iteration.
            HOOKING_LIBRARIES.forEach { library ->
                if (mapsContent.contains(library.lowercase())) {
                    SecureLog.w(TAG, "Suspicious library detected: $library")
                    return true
                }
            }

            // Check for generic hooking patterns
            if (mapsContent.contains("xposed") || mapsContent.contains("substrate")) {
                SecureLog.w(TAG, "Hooking framework detected in memory")
                return true
            }

            false
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error detecting suspicious libraries: ${e.message}")
            false
        }
    }

    // =========================================================================
    // PRIVATE RUNTIME CHECK METHODS
    // =========================================================================

    /**
     * Scans /proc/self/maps for Frida memory signatures.
     *
     * @return true if Frida signatures found in memory
     */
    private fun scanMemoryMapsForFrida(): Boolean {
        return try {
            val mapsFile = File("/proc/self/maps")
            if (!mapsFile.exists()) return false

            val mapsContent = mapsFile.readText().lowercase()

            // A match anywhere in the file counts. For example, "frida" matches any mapped path
            // containing it.
            FRIDA_SIGNATURES.any { signature ->
                mapsContent.contains(signature.lowercase())
            }
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error scanning memory maps: ${e.message}")
            false
        }
    }

    /**
     * Checks running processes for Frida-related names.
     *
     * @return true if Frida process detected
     */
    private fun checkProcessesForFrida(): Boolean {
        return try {
            val procDir = File("/proc")
            if (!procDir.exists() || !procDir.isDirectory) return false

            val processes = procDir.listFiles()
            processes?.forEach { procEntry ->
                try {
                    // Check if entry is a numeric PID directory
                    if (procEntry.name.matches(Regex("\\d+"))) {
                        val cmdlineFile = File(procEntry, "cmdline")
                        if (cmdlineFile.exists()) {
                            // cmdline separates arguments with NUL bytes. contains() still matches
                            // within a single argument. Entries that vanish or cannot be read are
                            // skipped by the inner catch.
                            val cmdline = cmdlineFile.readText().lowercase()
                            SUSPICIOUS_PROCESSES.forEach { suspicious ->
                                if (cmdline.contains(suspicious.lowercase())) {
                                    // Because both forEach calls are inline, this return exits
                                    // checkProcessesForFrida directly.
                                    return true
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // Ignore individual process read errors
                }
            }
            false
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error checking processes: ${e.message}")
            false
        }
    }

    /**
     * Checks for Frida-related network ports (27042-27045).
     *
     * @return true if suspicious ports are detected
     */
    private fun checkFridaPorts(): Boolean {
        return try {
            val netTcpFile = File("/proc/net/tcp")
            if (!netTcpFile.exists()) return false

            // Only the IPv4 table is read. Its hex digits are uppercase and the text is not
            // lowercased, so the uppercase constants below can match.
            val tcpContent = netTcpFile.readText()

            // Ports in hex: 0x69A2..0x69A5 = 27042..27045
            val fridaPortsHex = listOf("69A2", "69A3", "69A4", "69A5")

            fridaPortsHex.any { port ->
                tcpContent.contains(port)
            }
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error checking Frida ports: ${e.message}")
            false
        }
    }

    /**
     * Logs runtime security check results for monitoring.
     *
     * @param debugger Whether debugger is attached
     * @param frida Whether Frida is detected
     * @param suspiciousLibs Whether suspicious libraries are detected
     */
    private fun logTamperingResults(debugger: Boolean, frida: Boolean, suspiciousLibs: Boolean) {
        // This flag covers only this run's three results. The "Overall Tampered" line reads
        // SecurityState instead.
        val tamperDetected = debugger || frida || suspiciousLibs

        SecureLog.i(TAG, "========================================")
        SecureLog.i(TAG, "RUNTIME SECURITY CHECK RESULTS (Security #8)")
        SecureLog.i(TAG, "========================================")
        SecureLog.i(TAG, "Debugger: ${if (debugger) "DETECTED" else "Not Detected"}")
        SecureLog.i(TAG, "Frida: ${if (frida) "DETECTED" else "Not Detected"}")
        SecureLog.i(TAG, "Suspicious Libs: ${if (suspiciousLibs) "DETECTED" else "Not Detected"}")
        SecureLog.i(TAG, "Tamper Status: ${if (tamperDetected) "TAMPERED" else "CLEAN"}")
        SecureLog.i(TAG, "Overall Tampered: ${SecurityState.isTampered()}")
        SecureLog.i(TAG, "========================================")
    }
}
