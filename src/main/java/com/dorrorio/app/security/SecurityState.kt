package com.dorrorio.app.security

/**
 * Results of the security checks for this process. SecurityManager writes the device checks
 * (root, emulator) and the runtime checks (debugger, Frida, hooking libraries), SignatureValidator
 * the signature check; the response manager, telemetry, rate limiter and self-healing engine read
 * them back. Each update replaces only the results of its own check.
 */
object SecurityState {

    enum class RiskLevel {
        LOW,
        HIGH,
        CRITICAL,
    }

    @Volatile private var rooted = false
    @Volatile private var emulator = false
    @Volatile private var debuggerConnected = false
    @Volatile private var fridaDetected = false
    @Volatile private var suspiciousLibraries = false
    @Volatile private var signatureTampered = false

    /** Tampering or a signature mismatch is CRITICAL; a rooted device or an emulator is HIGH. */
    val riskLevel: RiskLevel
        get() = when {
            isTampered() || signatureTampered -> RiskLevel.CRITICAL
            isHighRiskDevice() -> RiskLevel.HIGH
            else -> RiskLevel.LOW
        }

    fun updateState(rooted: Boolean, emulator: Boolean) {
        this.rooted = rooted
        this.emulator = emulator
    }

    fun updateTamperingState(debugger: Boolean, frida: Boolean, suspiciousLibs: Boolean) {
        debuggerConnected = debugger
        fridaDetected = frida
        suspiciousLibraries = suspiciousLibs
    }

    fun updateSignatureTampered(tampered: Boolean) {
        signatureTampered = tampered
    }

    fun isRooted(): Boolean = rooted

    fun isHighRiskDevice(): Boolean = rooted || emulator

    /** Debugging or instrumentation tools are active in the process. */
    fun isTampered(): Boolean = debuggerConnected || fridaDetected || suspiciousLibraries

    fun isSignatureTampered(): Boolean = signatureTampered

    fun isDebuggerConnected(): Boolean = debuggerConnected

    fun isFridaDetected(): Boolean = fridaDetected
}
