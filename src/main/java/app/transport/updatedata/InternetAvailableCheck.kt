package app.transport.updatedata

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Probes the connectivity host (google.com, or the host named by the system property
 * "transport.server") with a 2 s call; true only for a 2xx reply.
 */
suspend fun isInternetAvailable(): Boolean = withContext(Dispatchers.IO) {
    try {
        val builder = OkHttpClient.Builder()
        val timeUnit = TimeUnit.SECONDS
        builder.callTimeout(2L, timeUnit)
        val clientConfig = builder.build()
        val builder2 = Request.Builder()
        builder2.url(System.getProperty("transport.server", "https://google.com"))
        builder2.addHeader("User-Agent", "ConnectionTest")
        builder2.addHeader("Connection", "close")
        val request = builder2.build()
        clientConfig.newCall(request).execute().use { response ->
            val code = response.code
            var success = false
            // Only a 2xx status counts as reachable; redirects and error statuses give false.
            if (200 <= code && code < 300) {
                success = true
            }
            success
        }
    } catch (unused: Exception) {
        false
    }
}
