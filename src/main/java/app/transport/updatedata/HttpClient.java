/*
 * Synchronous downloader shared through the single instance field. download builds a new OkHttp
 * client on every call with a whole-call timeout in seconds, executes the request on the calling
 * thread and reduces the outcome to three results. A filled byte array is a 2xx body. An empty
 * array means either a 304 or a 2xx with an empty body. Null means a 2xx with no body, any other
 * status, or an exception, which is logged. Once execute returns, the response is closed on every
 * path.
 */
package app.transport.updatedata;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public final class HttpClient {
    public static final HttpClient instance = new HttpClient();
    public static final int[] nameIdTagAttrs = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    public static final int[] nameTagAttrs = {android.R.attr.name, android.R.attr.tag};

    public byte[] download(String url, long timeout) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            builder.callTimeout(timeout, timeUnit);
            OkHttpClient clientConfig = builder.build();
            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            Request request = builder2.build();
            Response response = clientConfig.newCall(request).execute();
            byte[] result;
            try {
                int code = response.code();
                boolean success = true;
                // Any status outside 200..299, 304 included, clears success here; 304 is picked
                // out in the else branch below.
                if (200 > code || code >= 300) {
                    success = false;
                }
                byte[] bytes = null;
                if (success) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        InputStream stream = responseBody.byteStream();
                        if (stream != null) {
                            // available() is only an estimate, so it just sizes the first
                            // allocation; the loop still reads in 8192-byte chunks until read
                            // returns -1.
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, stream.available()));
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = stream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            bytes = byteArrayOutputStream.toByteArray();
                        }
                    }
                    result = bytes;
                } else if (code == 304) {
                    // not modified: reported as an empty array
                    result = new byte[0];
                } else {
                    result = null;
                }
            } catch (Throwable th) {
                // Closing before the rethrow keeps a failure while reading from leaving the
                // response open; the outer catch then logs any Exception and returns null.
                response.close();
                throw th;
            }
            response.close();
            return result;
        } catch (Exception e) {
            Log.e("HttpClient", Intrinsics.stringPlus("Can't get response: ", e.getMessage()));
            return null;
        }
    }
}
