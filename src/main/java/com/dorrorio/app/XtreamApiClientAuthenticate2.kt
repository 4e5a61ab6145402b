/*
 * Sends the user's credentials to the server's player_api.php and turns the outcome into an
 * ApiResult<AuthResponse>. The checks run in a fixed order: the HTTP status first, then an empty
 * body, then hasExplicitError on the raw text, and only then JSON parsing and validateAuth. Each
 * rejected case builds a NetworkErrorHandler.NetworkError, records it with recordError, and
 * returns its user message. Network exceptions from the call or the body read are caught by the
 * outer try, which maps them to error kinds in the same way. The whole call runs on Dispatchers.IO
 * because execute() blocks the thread.
 */
package com.dorrorio.app

import android.util.Log
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.dorrorio.app.network.NetworkErrorHandler
import com.dorrorio.app.XtreamApiClient.Companion.normalizeServerUrl
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Authenticates against the server's player_api.php. HTTP and network failures are not thrown:
 * each is recorded with NetworkErrorHandler and returned as success = false with a user-facing message,
 * and success returns success = true with the parsed AuthResponse.
 */
suspend fun XtreamApiClient.authenticate(
        server: String,
        username: String,
        password: String
    ): ApiResult<AuthResponse> =
        withContext(Dispatchers.IO) {
            // The elapsed time logged later runs from here, so it covers URL building as well as
            // the blocking call up to the point where the response headers arrive.
            val startTime = System.currentTimeMillis()

            Log.d("XtreamApiClient", "========================================")
            Log.d("XtreamApiClient", "[AUTH] Starting authentication")
            // The server and username are logged as given, and the password is never logged here.
            Log.d("XtreamApiClient", "[AUTH] Server: $server")
            Log.d("XtreamApiClient", "[AUTH] Username: $username")
            Log.d("XtreamApiClient", "========================================")

            try {
                val base = normalizeServerUrl(server)
                // Both credentials are form-encoded before going into the query string, so for
                // example "a b&c" becomes "a+b%26c" and cannot break the URL apart.
                val safeUser = URLEncoder.encode(username, "UTF-8")
                val safePass = URLEncoder.encode(password, "UTF-8")
                val authUrl = "$base/player_api.php?username=$safeUser&password=$safePass"

                Log.d("XtreamApiClient", "[AUTH] Normalized URL: $base")
                // The password is masked so it never reaches the log
                Log.d("XtreamApiClient", "[AUTH] Full request URL: $base/player_api.php?username=$safeUser&password=***")

                // A plain GET carries the credentials in the URL built above, with a fixed
                // User-Agent header.
                val req =
                    Request.Builder()
                        .url(authUrl)
                        .header("User-Agent", "DorroRio/1.0")
                        .get()
                        .build()

                // use closes the response on every exit, including the early return@withContext
                // paths in the status and body checks.
                client.newCall(req).execute().use { resp ->
                    val elapsed = System.currentTimeMillis() - startTime
                    Log.d("XtreamApiClient", "[AUTH] Response received in ${elapsed}ms")
                    Log.d("XtreamApiClient", "[AUTH] HTTP Status: ${resp.code}")
                    Log.d("XtreamApiClient", "[AUTH] Content-Type: ${resp.header("Content-Type")}")

                    // Handle HTTP errors
                    when {
                        // This empty branch falls through to body handling. A 204 with no body
                        // passes here but is then reported as EmptyResponse.
                        resp.code in 200..299 -> {
                            // Success - continue to parse
                        }
                        // These statuses are reported as invalid credentials before any of the
                        // body is read.
                        resp.code == 401 || resp.code == 403 -> {
                            Log.w(
                                "XtreamApiClient",
                                "[AUTH] HTTP ${resp.code} - Unauthorized/Forbidden"
                            )
                            val error =
                                NetworkErrorHandler.NetworkError.InvalidCredentials(
                                    "Invalid credentials"
                                )
                            NetworkErrorHandler.recordError(error)
                            return@withContext ApiResult(
                                success = false,
                                error = error.getUserMessage()
                            )
                        }
                        resp.code == 404 -> {
                            Log.w("XtreamApiClient", "[AUTH] HTTP 404 - Server not found")
                            val error =
                                NetworkErrorHandler.NetworkError.InvalidServerUrl(
                                    "Server not found at this address"
                                )
                            NetworkErrorHandler.recordError(error)
                            return@withContext ApiResult(
                                success = false,
                                error = error.getUserMessage()
                            )
                        }
                        // Unlike the other branches, 5xx codes are turned into an error by
                        // classifyHttpStatus rather than building one directly.
                        resp.code in 500..599 -> {
                            Log.e("XtreamApiClient", "[AUTH] HTTP ${resp.code} - Server error")
                            val error = NetworkErrorHandler.classifyHttpStatus(resp.code)
                            NetworkErrorHandler.recordError(error)
                            return@withContext ApiResult(
                                success = false,
                                error = error.getUserMessage()
                            )
                        }
                        else -> {
                            // Any other status, for example 304 or 429, becomes a ServerError that
                            // carries the numeric code.
                            Log.e("XtreamApiClient", "[AUTH] HTTP ${resp.code} - Unexpected status")
                            val error =
                                NetworkErrorHandler.NetworkError.ServerError(
                                    resp.code,
                                    "HTTP error ${resp.code}"
                                )
                            NetworkErrorHandler.recordError(error)
                            return@withContext ApiResult(
                                success = false,
                                error = error.getUserMessage()
                            )
                        }
                    }

                    // Parse response
                    val bodyText = resp.body?.string()
                    // The body has now been consumed into bodyText, and all later checks use this
                    // string. If reading it fails, the exception is outside the inner try and is
                    // handled by the outer catches.
                    Log.d("XtreamApiClient", "[AUTH] Response body length: ${bodyText?.length ?: 0}")

                    // This catches both a missing body and one that is only whitespace.
                    if (bodyText.isNullOrBlank()) {
                        Log.w("XtreamApiClient", "[AUTH] EMPTY RESPONSE - Server returned no data")
                        val error =
                            NetworkErrorHandler.NetworkError.EmptyResponse(
                                "Server returned empty response"
                            )
                        NetworkErrorHandler.recordError(error)
                        return@withContext ApiResult(success = false, error = error.getUserMessage())
                    }

                    // Check for explicit API errors
                    if (hasExplicitError(bodyText)) {
                        // This check runs on the raw text before parsing, so a body it flags is
                        // always reported as invalid credentials, whether or not it would parse as
                        // an AuthResponse.
                        Log.w("XtreamApiClient", "[AUTH] XTREAM API ERROR in response body")
                        // The logged preview is capped at 200 characters, so a large error page
                        // does not flood the log.
                        Log.d("XtreamApiClient", "[AUTH] Error response: ${bodyText.take(200)}")
                        val error =
                            NetworkErrorHandler.NetworkError.InvalidCredentials(
                                "Invalid credentials or account blocked"
                            )
                        NetworkErrorHandler.recordError(error)
                        return@withContext ApiResult(success = false, error = error.getUserMessage())
                    }

                    try {
                        Log.d("XtreamApiClient", "[AUTH] Parsing JSON response...")
                        // Any exception thrown by the adapter lands in the catch blocks below,
                        // each mapped to its own error kind.
                        val parsed = authAdapter.fromJson(bodyText)

                        // A null result from the adapter is reported as malformed, not as a failed
                        // login.
                        if (parsed == null) {
                            Log.e("XtreamApiClient", "[AUTH] JSON parsing returned null")
                            val error =
                                NetworkErrorHandler.NetworkError.MalformedResponse(
                                    "Failed to parse server response"
                                )
                            NetworkErrorHandler.recordError(error)
                            return@withContext ApiResult(success = false, error = error.getUserMessage())
                        }

                        // validateAuth returns null to accept the response. Any other value is the
                        // reason for rejection, and it becomes the InvalidCredentials message
                        // shown to the user.
                        val validationError = validateAuth(parsed)
                        if (validationError == null) {
                            // The account status is only logged; the parsed response is returned
                            // unchanged, whatever its status.
                            val userStatus = parsed.userInfo?.status
                            android.util.Log.d(
                                    "XtreamApiClient",
                                    "[AUTH] ✅ SUCCESS - User: ${parsed.userInfo?.username}, Status: $userStatus"
                            )
                            return@withContext ApiResult(success = true, data = parsed)
                        } else {
                            Log.w("XtreamApiClient", "[AUTH] ❌ AUTH FAILED: $validationError")
                            val error =
                                NetworkErrorHandler.NetworkError.InvalidCredentials(
                                    validationError
                                )
                            NetworkErrorHandler.recordError(error)
                            return@withContext ApiResult(success = false, error = error.getUserMessage())
                        }
                    } catch (e: JsonDataException) {
                        // Moshi throws this for syntactically valid JSON whose shape does not
                        // match AuthResponse, such as a string where an object is expected.
                        Log.e("XtreamApiClient", "[AUTH] JSON DATA ERROR: ${e.message}")
                        Log.e("XtreamApiClient", "[AUTH] Response preview: ${bodyText.take(300)}")
                        val error =
                            NetworkErrorHandler.NetworkError.ParsingError(
                                "Invalid server response format"
                            )
                        NetworkErrorHandler.recordError(error)
                        return@withContext ApiResult(success = false, error = error.getUserMessage())
                    } catch (e: JsonEncodingException) {
                        // Moshi throws this when the text is not valid JSON at all, such as an
                        // HTML page returned with a 200 status.
                        Log.e("XtreamApiClient", "[AUTH] JSON ENCODING ERROR: ${e.message}")
                        val error =
                            NetworkErrorHandler.NetworkError.MalformedResponse(
                                "Server returned malformed JSON"
                            )
                        NetworkErrorHandler.recordError(error)
                        return@withContext ApiResult(success = false, error = error.getUserMessage())
                    } catch (e: EOFException) {
                        // An EOF while parsing means the document ended partway through, so it is
                        // reported under the ConnectionTimeout kind with an "incomplete" message.
                        Log.e("XtreamApiClient", "[AUTH] EOF ERROR - Response truncated")
                        val error =
                            NetworkErrorHandler.NetworkError.ConnectionTimeout(
                                "Server response was incomplete"
                            )
                        NetworkErrorHandler.recordError(error)
                        return@withContext ApiResult(success = false, error = error.getUserMessage())
                    } catch (e: Exception) {
                        // This must stay after the specific catches, because Kotlin takes the
                        // first matching clause; anything left over is classified generically.
                        Log.e(
                            "XtreamApiClient",
                            "[AUTH] PARSE ERROR: ${e.javaClass.simpleName}: ${e.message}"
                        )
                        Log.e("XtreamApiClient", "[AUTH] Response preview: ${bodyText.take(300)}")
                        val error = NetworkErrorHandler.classify(e)
                        NetworkErrorHandler.recordError(error)
                        return@withContext ApiResult(success = false, error = error.getUserMessage())
                    }
                }
            } catch (e: UnknownHostException) {
                // The outer catches handle failures from execute() and the body read.
                // SocketTimeoutException, ConnectException, NoRouteToHostException, SSLException
                // and EOFException are all IOException subclasses, so they must come before the
                // IOException clause to be reached.
                Log.e("XtreamApiClient", "[AUTH] DNS FAILED - Cannot resolve: $server")
                val error =
                    NetworkErrorHandler.NetworkError.NoConnection(
                        "Cannot reach server. Check your internet connection."
                    )
                NetworkErrorHandler.recordError(error)
                // In these catch blocks the ApiResult is the value of the try expression and
                // becomes the result of withContext, so no explicit return is needed.
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: SocketTimeoutException) {
                Log.e("XtreamApiClient", "[AUTH] TIMEOUT - Server took too long")
                val error =
                    NetworkErrorHandler.NetworkError.ConnectionTimeout(
                        "Server took too long to respond"
                    )
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: ConnectException) {
                Log.e("XtreamApiClient", "[AUTH] CONNECTION REFUSED - Server rejected connection")
                val error =
                    NetworkErrorHandler.NetworkError.ConnectionRefused("Server refused connection")
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: NoRouteToHostException) {
                Log.e("XtreamApiClient", "[AUTH] NO ROUTE - Cannot reach server")
                val error = NetworkErrorHandler.NetworkError.NoConnection("No route to server")
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: SSLException) {
                Log.e("XtreamApiClient", "[AUTH] SSL ERROR: ${e.message}")
                val error =
                    NetworkErrorHandler.NetworkError.SSLError("Secure connection failed")
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: java.io.EOFException) {
                // Parse-time EOFs are already handled inside, so this one comes from the
                // connection or from reading the body.
                Log.e("XtreamApiClient", "[AUTH] EOF ERROR - Connection closed prematurely")
                val error =
                    NetworkErrorHandler.NetworkError.ConnectionTimeout(
                        "Connection was closed unexpectedly"
                    )
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: IOException) {
                Log.e("XtreamApiClient", "[AUTH] IO ERROR: ${e.javaClass.simpleName}: ${e.message}")
                // Any remaining IOException is mapped by NetworkErrorHandler.classify, the same
                // way as leftover parse failures.
                val error = NetworkErrorHandler.classify(e)
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            } catch (e: Exception) {
                Log.e(
                    "XtreamApiClient",
                    "[AUTH] UNEXPECTED ERROR: ${e.javaClass.simpleName}: ${e.message}"
                )
                // The stack trace is cut to 500 characters and logged only at debug level.
                Log.d(
                    "XtreamApiClient",
                    "[AUTH] Stack trace: ${e.stackTraceToString().take(500)}"
                )
                val error = NetworkErrorHandler.classify(e)
                NetworkErrorHandler.recordError(error)
                ApiResult(success = false, error = error.getUserMessage())
            }
        }
