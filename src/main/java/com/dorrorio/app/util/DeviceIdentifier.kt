package com.dorrorio.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.provider.Settings
import android.util.Log
import com.dorrorio.app.security.SecurityState
import com.dorrorio.app.security.SecurityTelemetry
import java.io.File
import java.net.NetworkInterface
import java.security.MessageDigest

/**
 * Persistent device-ID manager. The ID has the form of a MAC address.
 *
 * Strategy (in priority order):
 *
 *   1. Hardware MAC read from the OS NIC (`eth0`, then `wlan0`, then any
 *      other non-virtual interface). Placeholder MACs such as
 *      `02:00:00:00:00:00` are treated as "no real MAC available".
 *   2. `SharedPreferences` cache of the last ID that was used.
 *   3. External-storage copy — `<app media dir>/.dorrorio_did`,
 *      `<obb dir>/.dorrorio_did`, `/sdcard/.dorrorio/did.txt`,
 *      `Download/.dorrorio_did`.
 *   4. A locally administered MAC derived from the MD5 of `ANDROID_ID`
 *      (or of a time-based seed if `ANDROID_ID` is unavailable).
 *
 * Whenever an ID is found it is written back to the preferences cache and
 * to the media + obb copies. All file writes are best-effort: a failure to
 * write any copy is never fatal.
 */
object DeviceIdentifier {

    private const val TAG = "DeviceIdentifier"
    private const val PREFS_FILE = "dorrorio_device_id"
    /**
     * Renaming these keys orphans stored values: the cached ID would fall back to external copies
     * and the snapshot would reset to a new baseline.
     */
    private const val KEY_PERSISTENT_ID = "persistent_device_id_v3"
    private const val KEY_HASHED_ID_SNAPSHOT = "device_id_hash_snapshot_v1"

    private const val EXTERNAL_FILENAME = ".dorrorio_did"

    private const val ROOT_FILENAME = "did.txt"
    private const val ROOT_DIR_NAME = ".dorrorio"

    /**
     * Well-formed MACs that are placeholders rather than real hardware
     * addresses.
     */
    private val INVALID_MACS = setOf(
        "02:00:00:00:00:00",
        "00:00:00:00:00:00",
        "ff:ff:ff:ff:ff:ff",
    )

    /**
     * Lowercase only. Stored values with uppercase hex fail validation, so formatMacBytes must
     * keep emitting lowercase.
     */
    private val MAC_REGEX = Regex("^[0-9a-f]{2}(:[0-9a-f]{2}){5}$")

    /**
     * Returns the canonical device ID.
     *
     * See class kdoc for the full layer chain — this method is the entry
     * point that runs them in order and writes back through the cache and
     * external copies once a value is found.
     */
    fun getPersistentDeviceId(context: Context): String {
        // Layer 1: Real hardware MAC
        readHardwareMac()?.let { mac ->
            Log.i(TAG, "✅ Hardware MAC acquired from NIC: $mac")
            // A readable hardware MAC always overwrites the cache, replacing any fallback or
            // recovered ID stored earlier.
            cacheId(context, mac)
            writeAllExternalCopies(context, mac)
            return mac
        }
        Log.w(TAG, "⚠️  No hardware MAC readable from any NIC — consulting backup layers")

        // Layer 2: SharedPreferences cache
        getCachedId(context)?.takeIf { isValidMac(it) }?.let { cached ->
            Log.i(TAG, "✅ Recovered MAC from prefs cache: $cached")
            // The cache already holds this value, so only the external copies are refreshed.
            writeAllExternalCopies(context, cached)
            return cached
        }

        // Layer 3: External-storage copy (recovery after uninstall+reinstall)
        readAnyExternalId(context)?.takeIf { isValidMac(it) }?.let { recovered ->
            Log.i(TAG, "✅ Recovered MAC from external storage: $recovered")
            cacheId(context, recovered)
            writeAllExternalCopies(context, recovered)
            return recovered
        }

        // Layer 4: Synthetic last-resort MAC (locally administered, unique-ish)
        val fallback = generateFallbackMacFromAndroidId(context)
        Log.w(TAG, "⚠️  Using ANDROID_ID fallback MAC: $fallback (no hardware MAC available)")
        cacheId(context, fallback)
        writeAllExternalCopies(context, fallback)
        return fallback
    }

    /**
     * Read the hardware MAC directly from the OS NIC interfaces.
     *
     * Placeholder values are rejected by [isValidHardwareMac] and the caller
     * falls through to the cache / external / fallback layers.
     */
    private fun readHardwareMac(): String? {
        // Prefer eth0, then wlan0, then any non-virtual iface.
        tryInterfaceMac("eth0")?.let { return it }
        tryInterfaceMac("wlan0")?.let { return it }

        return try {
            NetworkInterface.getNetworkInterfaces()
                ?.asSequence()
                ?.firstNotNullOfOrNull { iface ->
                    val name = iface.name?.lowercase() ?: ""
                    if (name == "lo" || name.isEmpty()) return@firstNotNullOfOrNull null
                    // These are substring matches, so any name containing e.g. "sit" or "tun" is
                    // skipped as well.
                    if (name.contains("dummy") || name.contains("tun") ||
                        name.contains("p2p")  || name.contains("sit") ||
                        name.contains("rmnet")
                    ) return@firstNotNullOfOrNull null
                    // A failing interface is skipped, not fatal for the scan.
                    try {
                        // hardwareAddress can throw per interface, so it is caught inside the
                        // lambda to let the scan continue.
                        formatMacBytes(iface.hardwareAddress)
                            ?.takeIf { isValidHardwareMac(it) }
                            ?.also { mac -> Log.d(TAG, "  found usable MAC on iface '$name': $mac") }
                    } catch (_: Exception) { null }
                }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to iterate NetworkInterfaces: ${e.message}")
            null
        }
    }

    private fun tryInterfaceMac(interfaceName: String): String? {
        return try {
            // getByName returns null when the interface doesn't exist on this device.
            val iface = NetworkInterface.getByName(interfaceName) ?: return null
            val mac = iface.hardwareAddress ?: return null
            formatMacBytes(mac)?.takeIf { isValidHardwareMac(it) }
        } catch (_: Exception) { null }
    }

    private fun formatMacBytes(bytes: ByteArray?): String? {
        // Null addresses (e.g. loopback) and lengths other than 6 bytes are rejected.
        if (bytes == null || bytes.size != 6) return null
        return buildString(17) {
            for (i in 0 until 6) {
                if (i > 0) append(':')
                // Masking stops sign extension, so byte -1 prints as "ff" rather than "ffffffff".
                append(String.format("%02x", bytes[i].toInt() and 0xFF))
            }
        }
    }

    private fun isValidHardwareMac(mac: String): Boolean {
        return isValidMac(mac) && mac !in INVALID_MACS
    }

    private fun isValidMac(id: String?): Boolean {
        if (id.isNullOrEmpty()) return false
        return MAC_REGEX.matches(id)
    }

    /**
     * Synthetic MAC derived from `ANDROID_ID` when no real hardware MAC is
     * available. Uses the locally-administered bit (0x02 in the first octet)
     * per IEEE 802 so it can never collide with a vendor-assigned OUI.
     */
    private fun generateFallbackMacFromAndroidId(context: Context): String {
        // Without ANDROID_ID the seed changes on every call, so the ID only stays stable through
        // the prefs cache and external copies.
        val androidId = getAndroidId(context).orEmpty().ifEmpty {
            "dorrorio-fallback-${System.currentTimeMillis()}"
        }
        val md5 = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        // Only the first 6 of the 16 MD5 bytes are used, so the MAC is a stable function of
        // ANDROID_ID.
        val bytes = ByteArray(6) { i -> md5[i] }
        // Infix ops run left to right, so this is (b and 0xFE) or 0x02. It clears the multicast
        // bit and sets the locally administered bit. For example, 0x5D becomes 0x5C and then 0x5E.
        bytes[0] = (bytes[0].toInt() and 0xFE or 0x02).toByte() // locally administered
        return formatMacBytes(bytes) ?: "02:00:00:00:00:01"
    }

    // ── Preference cache ──────────────────────────────────────────────────────

    private fun getCachedId(context: Context): String? =
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            .getString(KEY_PERSISTENT_ID, null)
            ?.takeIf { isValidMac(it) }

    private fun cacheId(context: Context, id: String) {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PERSISTENT_ID, id)
            .apply()
    }

    // ── External storage candidates ───────────────────────────────────────────

    /**
     * Copy in the first of the app's external media directories.
     */
    private fun getMediaScopeFile(context: Context): File? = try {
        context.externalMediaDirs?.takeIf { it.isNotEmpty() }?.let { File(it[0], EXTERNAL_FILENAME) }
    } catch (_: Exception) { null }

    /**
     * Copy in the app's OBB directory.
     */
    private fun getObbScopeFile(context: Context): File? = try {
        context.obbDir?.let { File(it, EXTERNAL_FILENAME) }
    } catch (_: Exception) { null }

    @Suppress("DEPRECATION")
    private fun getDownloadsScopeFile(): File? = try {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            ?.let { File(it, EXTERNAL_FILENAME) }
    } catch (_: Exception) { null }

    /** Legacy location, only read. */
    private fun getRootScopeFile(): File? = try {
        Environment.getExternalStorageDirectory()?.let { root ->
            File(File(root, ROOT_DIR_NAME), ROOT_FILENAME)
        }
    } catch (_: Exception) { null }

    private fun readFileIfValid(file: File?): String? {
        // Missing or unreadable files fall through to the next candidate.
        if (file == null || !file.exists() || !file.canRead()) return null
        return try {
            // trim() drops any trailing newline or whitespace that an external editor may have
            // left in the file.
            file.readText().trim().takeIf { isValidMac(it) }
        } catch (_: Exception) { null }
    }

    /**
     * Read MAC from any external-storage candidate we can reach. Priority:
     *   1. `externalMediaDirs`
     *   2. `obbDir`
     *   3. Legacy `/sdcard/.dorrorio/did.txt`
     *   4. `Download/.dorrorio_did`
     * Used to recover the same MAC after uninstall + reinstall when the
     * SharedPreferences cache has been wiped.
     */
    private fun readAnyExternalId(context: Context): String? {
        readFileIfValid(getMediaScopeFile(context))?.let { return it }
        readFileIfValid(getObbScopeFile(context))?.let { return it }
        // The root and Downloads files are only read. writeAllExternalCopies writes media and obb
        // only.
        readFileIfValid(getRootScopeFile())?.let { return it }
        readFileIfValid(getDownloadsScopeFile())?.let { return it }
        return null
    }

    /**
     * Best-effort write to the media + obb copies. Each file is plain text
     * containing only the MAC.
     */
    private fun writeAllExternalCopies(context: Context, id: String) {
        writeFileQuiet(getMediaScopeFile(context), id)
        writeFileQuiet(getObbScopeFile(context), id)
    }

    private fun writeFileQuiet(file: File?, id: String) {
        if (file == null) return
        try {
            // parentFile may not exist yet, for example after a reinstall. mkdirs failing is
            // caught by the write below.
            file.parentFile?.mkdirs()
            file.writeText(id)
        } catch (_: Exception) { /* best-effort */ }
    }

    // ── Public helpers ────────────────────────────────────────────────────────

    fun regenerateDeviceId(context: Context): String {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            .edit().remove(KEY_PERSISTENT_ID).apply()
        // Only the prefs entry is removed. If no hardware MAC is readable, layer 3 recovers the
        // same ID from the external copies.
        return getPersistentDeviceId(context)
    }

    /**
     * This touches external storage, not just preferences.
     */
    fun hasCachedId(context: Context): Boolean =
        getCachedId(context) != null || readAnyExternalId(context) != null

    /**
     * Returns an empty string, not null, when wlan0 has no valid non-placeholder MAC.
     */
    fun getWifiMac(context: Context): String =
        tryInterfaceMac("wlan0") ?: ""

    /**
     * SHA-256 hex of the persistent device ID, or `null` if it could not be
     * computed.
     */
    fun getHashedId(context: Context): String? = runCatching {
        val rawId = getPersistentDeviceId(context)
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest(rawId.toByteArray(Charsets.UTF_8))
        // For a Byte, %02x prints the unsigned value, giving 64 lowercase hex characters.
        bytes.joinToString(separator = "") { "%02x".format(it) }
    }.getOrNull()

    /**
     * Compare the current SHA-256 hashed ID against the last-recorded snapshot.
     * If the ID has changed since the snapshot was taken, the device's hardware
     * MAC (or fallback MAC) has been tampered with or reset.
     *
     * On change:
     *   • Updates the stored snapshot so the check doesn't fire repeatedly.
     *   • If the risk level is [SecurityState.RiskLevel.LOW], updates the
     *     security state with the device-ID-changed flag set.
     *   • Records a [SecurityTelemetry.Event.DEVICE_ID_CHANGED] event.
     *
     * @return `true` if a device-ID change was detected on this run.
     */
    fun checkAndDetectIdChange(context: Context): Boolean = runCatching {
        // getHashedId runs the full layer chain, so this check also writes the cache and external
        // copies.
        val currentHash = getHashedId(context)
            ?: return@runCatching false
        val prefs    = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val prevHash = prefs.getString(KEY_HASHED_ID_SNAPSHOT, null)
            ?: run {
                // First launch — record baseline, nothing to compare yet.
                prefs.edit().putString(KEY_HASHED_ID_SNAPSHOT, currentHash).apply()
                // On the first run there is nothing to compare against, so a missing snapshot
                // never reports a change.
                return@runCatching false
            }
        if (prevHash == currentHash) return@runCatching false

        // ID changed — update snapshot and escalate risk.
        prefs.edit().putString(KEY_HASHED_ID_SNAPSHOT, currentHash).apply()
        // The state update and telemetry each have their own runCatching, so one failing doesn't
        // skip the other.
        runCatching {
            val state = SecurityState
            // Escalation happens only from LOW. Higher risk levels are left unchanged.
            if (state.riskLevel == SecurityState.RiskLevel.LOW) {
                state.updateState(state.isRooted(), true)
            }
        }.onFailure { Log.e("App", "Operation failed", it) }
        runCatching {
            SecurityTelemetry.record(SecurityTelemetry.Event.DEVICE_ID_CHANGED, "hash_changed")
        }.onFailure { Log.e("App", "Operation failed", it) }
        Log.w(TAG, "SEC: device ID change detected — MEDIUM risk elevated")
        true
    }.getOrDefault(false)

    /**
     * Returns a per-identifier availability snapshot.
     *
     * Returns Map<TierName, Boolean> where true means the tier can produce a
     * value on this device right now.
     */
    fun getIdentifierTiers(context: Context): Map<String, Boolean> = mapOf(
        "hardware_mac" to (readHardwareMac() != null),
        "prefs_cache"  to (getCachedId(context) != null),
        "external_backup" to (readAnyExternalId(context) != null),
        "android_id"   to (getAndroidId(context).takeIf { !it.isNullOrBlank() } != null),
    )

    /**
     * Reads ANDROID_ID, or `null` if it is unavailable.
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String? = try {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    } catch (_: Exception) { null }
}
