/*
 * Runs a stream URL through a fixed series of checks and reports the outcome as a
 * ValidationResult. validateUrl goes in order: the blank and length checks, the INJECTION_PATTERNS
 * scan, the two caches, URI parsing of scheme and host, the scheme allow-list, the sanitizeUrl
 * rewrite, substring tests for live, HLS and DASH, then an optional HEAD request on the IO
 * dispatcher. The first failing step returns its result at once, so each later step only sees
 * input that passed the earlier ones. Valid results go into resultCache and failed reachability
 * times into unreachableCache; both are concurrent maps shared by every caller of this singleton.
 */
package com.dorrorio.app.network

import android.util.Log
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Stream URL Validation and Security
 * 
 * Validates stream URLs before playback to prevent:
 * - Injection attacks (SQL injection, command injection)
 * - Malformed URLs
 * - Unsupported protocols
 */
object StreamUrlValidator {
    private const val TAG = "StreamUrlValidator"
    /**
     * Compared against the trimmed URL, so surrounding whitespace does not count, and a URL of
     * exactly 2048 characters still passes.
     */
    private const val MAX_URL_LENGTH = 2048
    /**
     * Window in milliseconds during which a URL that failed its reachability check is rejected
     * without a new request.
     */
    private const val UNREACHABLE_CACHE_MS = 60_000L
    
    // Allowed protocols for streaming
    private val ALLOWED_SCHEMES = setOf("http", "https", "rtmp", "rtmps", "rtsp")
    
    // Supported media file extensions
    private val SUPPORTED_EXTENSIONS = setOf(
        "m3u8", "mp4", "mkv", "avi", "mov", "ts", "flv", "webm", "mpd", "m3u", "wav", "mp3"
    )
    
    // Dangerous patterns (SQL injection, command injection, etc.)
    private val INJECTION_PATTERNS = listOf(
        Pattern.compile("(?i)(\\b(SELECT|INSERT|UPDATE|DELETE|DROP|UNION|ALTER|CREATE|TRUNCATE)\\b)", Pattern.CASE_INSENSITIVE),
        Pattern.compile("(--|/\\*|\\*/|;--|;)", Pattern.CASE_INSENSITIVE),
        Pattern.compile("(?i)(<script|javascript:|onerror=|onload=|onclick=)", Pattern.CASE_INSENSITIVE),
        Pattern.compile("([|;$<>`\\\\])"),
        Pattern.compile("(\\.\\./|\\.\\\\)"),
        Pattern.compile("(%00|\\x00)")
    )
    
    // HTTP client used for reachability checks
    private val validationClient: OkHttpClient by lazy {
        // Built on first use. Each stage of a HEAD request has a 10 s timeout, and redirects are
        // followed, including switches between http and https, so the status that gets judged
        // belongs to the final hop.
        OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }
    
    /**
     * isValid alone decides the outcome, because error can also be set on a valid result when the
     * HEAD request threw. contentType is filled only after a successful reachability check.
     */
    data class ValidationResult(
        val isValid: Boolean,
        val validUrl: String? = null,
        val error: String? = null,
        val contentType: String? = null,
        val isLiveStream: Boolean = false,
        val isHls: Boolean = false,
        val isDash: Boolean = false,
        val requiresExtension: Boolean = false,
        val securityWarning: String? = null
    )
    
    /**
     * Validate and sanitize stream URL
     * @param url Stream URL to validate
     * @param checkReachability If true, performs HTTP HEAD request to verify URL is reachable
     * @param checkProtocolSupport If true, returns a cached result or a recent unreachable failure for the URL first
     */
    suspend fun validateUrl(
        url: String?,
        checkReachability: Boolean = false,
        checkProtocolSupport: Boolean = true
    ): ValidationResult {
        // 1. Basic null/empty check
        if (url.isNullOrBlank()) {
            Log.w(TAG, "[VALIDATION] URL is null or blank")
            return ValidationResult(
                isValid = false,
                error = "URL is empty"
            )
        }
        
        /**
         * The trimmed form is used as the cache key and as the input to every later step.
         */
        val trimmedUrl = url.trim()
        
        // 2. Length check (prevent DoS)
        if (trimmedUrl.length > MAX_URL_LENGTH) {
            Log.w(TAG, "[VALIDATION] URL exceeds maximum length")
            return ValidationResult(
                isValid = false,
                error = "URL is too long (max $MAX_URL_LENGTH characters)"
            )
        }
        
        // 3. Check for injection patterns
        val injectionCheck = checkInjectionPatterns(trimmedUrl)
        if (injectionCheck != null) {
            Log.w(TAG, "[VALIDATION] Blocked URL with potential injection: $injectionCheck")
            return ValidationResult(
                isValid = false,
                error = "Invalid URL: $injectionCheck"
            )
        }
        
        // 4. Check caches
        if (checkProtocolSupport) {
            // Entries are stored under the sanitized URL, so a hit needs the trimmed input to
            // already be in that form, for example with no doubled slashes after the scheme.
            val cached = resultCache[trimmedUrl]
            if (cached != null) {
                Log.d(TAG, "[VALIDATION] Cache hit for URL")
                return cached
            }
            
            // Check if URL recently failed
            val failedAt = unreachableCache[trimmedUrl]
            if (failedAt != null) {
                // Example: a failure stored at 1000 ms blocks calls until 60999 ms; a call at
                // 61000 ms drops the entry and validation goes on as if the URL had never failed.
                val timeSinceFail = System.currentTimeMillis() - failedAt
                if (timeSinceFail < UNREACHABLE_CACHE_MS) {
                    Log.d(TAG, "[VALIDATION] URL in unreachable cache")
                    return ValidationResult(
                        isValid = false,
                        error = "Server recently unreachable (cached)"
                    )
                }
                unreachableCache.remove(trimmedUrl)
            }
        }
        
        // 5. Parse and validate URL structure
        val structureValidation = validateUrlStructure(trimmedUrl)
        if (!structureValidation.isValid) {
            return structureValidation
        }
        
        // 6. Check protocol
        val protocolCheck = checkProtocol(structureValidation.validUrl as String)
        if (!protocolCheck.isValid) {
            return protocolCheck
        }
        
        // 7. Sanitize URL
        val (isSafe, sanitizedUrl) = sanitizeUrl(structureValidation.validUrl as String)
        if (!isSafe) {
            return ValidationResult(
                isValid = false,
                error = "URL contains invalid characters"
            )
        }
        
        // 8. Detect stream type
        val isLiveStream = isLiveStream(sanitizedUrl)
        val isHls = sanitizedUrl.lowercase().let { 
            it.contains(".m3u8") || it.contains(".m3u") || it.contains("m3u8?") || it.contains("playlist.m3u8")
        }
        val isDash = sanitizedUrl.lowercase().contains(".mpd") || 
            sanitizedUrl.lowercase().contains("manifest.mpd")
        
        /**
         * Without a HEAD request there is no contentType, and the result is still cached.
         */
        if (!checkReachability) {
            val result = ValidationResult(
                isValid = true,
                validUrl = sanitizedUrl,
                isLiveStream = isLiveStream,
                isHls = isHls,
                isDash = isDash
            )
            resultCache[sanitizedUrl] = result
            return result
        }
        
        // 9. Optional: Check reachability
        val reachabilityCheck = checkReachability(sanitizedUrl)
        if (!reachabilityCheck.isValid) {
            // Only the 404, 403 and 5xx outcomes are invalid, so only they record a time;
            // exceptions return a valid result and are not recorded.
            unreachableCache[sanitizedUrl] = System.currentTimeMillis()
            return reachabilityCheck
        }
        
        val result = ValidationResult(
            isValid = true,
            validUrl = sanitizedUrl,
            contentType = reachabilityCheck.contentType,
            isLiveStream = isLiveStream,
            isHls = isHls,
            isDash = isDash
        )
        resultCache[sanitizedUrl] = result
        return result
    }
    
    /**
     * Check for injection patterns
     */
    private fun checkInjectionPatterns(url: String): String? {
        // The patterns are tried in list order, and the first match ends the scan with the same
        // generic message whatever pattern it was.
        for (pattern in INJECTION_PATTERNS) {
            if (pattern.matcher(url).find()) {
                return "Potential injection pattern detected"
            }
        }
        return null
    }
    
    /**
     * Validate URL structure
     */
    private fun validateUrlStructure(url: String): ValidationResult {
        return try {
            // java.net.URI throws URISyntaxException on illegal characters such as a space, which
            // the catch below turns into an invalid result.
            val uri = URI(url)
            
            // Check scheme
            if (uri.scheme == null || uri.scheme.isNullOrBlank()) {
                return ValidationResult(
                    isValid = false,
                    error = "URL missing protocol (http/https)"
                )
            }
            
            // Check host
            if (uri.host == null || uri.host.isNullOrBlank()) {
                return ValidationResult(
                    isValid = false,
                    error = "URL missing host"
                )
            }
            
            // Check for suspicious characters in host
            val host = uri.host
            if (host != null) {
                val sanitizedHost = host.lowercase()
                // Lowercasing does not change these checks, which reject any host containing "..",
                // "/" or "\".
                if (sanitizedHost.contains("..") || 
                    sanitizedHost.contains("/") || 
                    sanitizedHost.contains("\\")) {
                    return ValidationResult(
                        isValid = false,
                        error = "Invalid host format"
                    )
                }
            } else {
                return ValidationResult(
                    isValid = false,
                    error = "URL host is null"
                )
            }
            
            ValidationResult(isValid = true, validUrl = url)
        } catch (e: URISyntaxException) {
            Log.w(TAG, "[VALIDATION] Invalid URL syntax: ${e.message}")
            ValidationResult(
                isValid = false,
                error = "Invalid URL format: ${e.message}"
            )
        }
    }
    
    /**
     * Check if protocol is allowed
     */
    private fun checkProtocol(url: String): ValidationResult {
        return try {
            val uri = URI(url)
            // A missing scheme becomes an empty string, which is never in ALLOWED_SCHEMES, so it
            // is rejected with an empty name in the message.
            val scheme = uri.scheme?.lowercase() ?: ""
            
            if (scheme !in ALLOWED_SCHEMES) {
                ValidationResult(
                    isValid = false,
                    error = "Unsupported protocol: $scheme. Supported: ${ALLOWED_SCHEMES.joinToString()}"
                )
            } else {
                ValidationResult(isValid = true, validUrl = url)
            }
        } catch (e: Exception) {
            ValidationResult(
                isValid = false,
                error = "Failed to parse URL: ${e.message}"
            )
        }
    }
    
    /**
     * Sanitize URL (remove dangerous characters, normalize).
     * Returns whether the URL is acceptable together with the sanitized URL.
     */
    private fun sanitizeUrl(url: String): Pair<Boolean, String> {
        var sanitized = url.trim()
        
        // Remove null bytes
        sanitized = sanitized.replace("\u0000", "")
        
        // Remove control characters
        sanitized = sanitized.replace(Regex("[\\x00-\\x1F\\x7F]"), "")
        
        // Normalize multiple slashes (except after protocol)
        val protocolEndIndex = sanitized.indexOf("://")
        // This requires at least one character before "://", so a string starting with "://" is
        // left unchanged.
        if (protocolEndIndex > 0) {
            val protocolPart = sanitized.substring(0, protocolEndIndex + 3)
            val pathPart = sanitized.substring(protocolEndIndex + 3)
            sanitized = protocolPart + pathPart.replace(Regex("/+"), "/")
        }
        
        // Characters outside the allowed set are only logged
        if (!Pattern.compile("^[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+$").matcher(sanitized).matches()) {
            Log.w(TAG, "[VALIDATION] URL contains invalid characters")
        }
        
        return Pair(true, sanitized)
    }
    
    /**
     * Detect if URL is likely a live stream
     */
    private fun isLiveStream(url: String): Boolean {
        val lower = url.lowercase()
        return lower.contains("/live/") || 
               lower.contains("live/") ||
               lower.contains("/stream/") ||
               lower.contains("stream/live") ||
               (lower.contains(".m3u8") && (
                   lower.contains("live") || 
                   lower.contains("stream")
               ))
    }
    
    /**
     * Check if stream URL is reachable with an HTTP HEAD request.
     */
    private suspend fun checkReachability(url: String): ValidationResult = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(url)
                .method("HEAD", null)
                .header("User-Agent", "DorroRio/1.0")
                .header("Accept", "*/*")
                .build()
            
            val response = validationClient.newCall(request).execute()
            
            // isSuccessful covers codes 200 to 299; only this branch copies the Content-Type
            // header into the result.
            if (response.isSuccessful) {
                val contentType = response.header("Content-Type")
                Log.d(TAG, "[VALIDATION] URL reachable (Content-Type: $contentType)")
                ValidationResult(isValid = true, validUrl = url, contentType = contentType)
            } else if (response.code == 404) {
                Log.w(TAG, "[VALIDATION] URL not found (404)")
                ValidationResult(isValid = false, error = "Stream not found (404)")
            } else if (response.code == 403) {
                Log.w(TAG, "[VALIDATION] Access forbidden (403)")
                ValidationResult(isValid = false, error = "Access forbidden (403)")
            } else if (response.code in 500..599) {
                Log.w(TAG, "[VALIDATION] Server error (${response.code})")
                ValidationResult(isValid = false, error = "Server error (${response.code})")
            } else {
                Log.w(TAG, "[VALIDATION] HTTP ${response.code}")
                // Other status codes - allow but log
                ValidationResult(isValid = true, validUrl = url)
            }
        } catch (e: Exception) {
            Log.w(TAG, "[VALIDATION] Reachability check failed: ${e.message}")
            // Network errors do not fail validation
            ValidationResult(
                isValid = true,
                validUrl = url,
                error = "Reachability check failed: ${e.message}"
            )
        }
    }
    
    // Validation result cache to avoid repeated network checks
    // Key: URL, Value: ValidationResult
    private val resultCache = java.util.concurrent.ConcurrentHashMap<String, ValidationResult>()
    // Key: URL, Value: time of the last failed reachability check
    private val unreachableCache = java.util.concurrent.ConcurrentHashMap<String, Long>()
    
    /**
     * Validate multiple URLs one after another (for playlist handling)
     */
    suspend fun validateUrls(
        urls: List<String>,
        isLiveStream: Boolean = false
    ): Map<String, ValidationResult> {
        // Results are keyed by the original string, so a duplicate URL is validated again and its
        // later result overwrites the earlier one.
        val results = mutableMapOf<String, ValidationResult>()
        for (url in urls) {
            // HEAD requests are made only when isLiveStream is true, and the URLs are checked one
            // after another, so n unreachable URLs can wait out n sets of timeouts.
            val result = validateUrl(url, checkReachability = isLiveStream, checkProtocolSupport = true)
            results[url] = result
        }
        return results
    }

}
