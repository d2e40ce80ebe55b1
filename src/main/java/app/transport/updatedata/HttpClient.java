package app.transport.updatedata;

import android.util.Log;

import e6.s_2;
import e6.u_2;
import e6.v_2;

import u0.w_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public final class HttpClient {
    public static final HttpClient instance = new HttpClient();
    public static final int[] nameIdTagAttrs = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    public static final int[] nameTagAttrs = {android.R.attr.name, android.R.attr.tag};

    /**
     * Returns the body on 2xx, an empty array on 304, and null on any other status or exception. A
     * 2xx with an empty body also gives an empty array, which looks the same as 304 to callers.
     */
    public byte[] download(String url, long timeout) {
        try {
            s_2.a_2 builder = new s_2.a_2();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            builder.a(timeout);
            s_2 clientConfig = new s_2(builder);
            u_2.a_2 builder2 = new u_2.a_2();
            builder2.f(url);
            u_2 request = builder2.b();
            v_2 response = new i6.d_2(clientConfig, request, false).d();
            byte[] result;
            try {
                int code = response.g;
                boolean success = true;
                if (200 > code || code >= 300) {
                    success = false;
                }
                byte[] bytes = null;
                if (success) {
                    e6.w_2 responseBody = response.j;
                    if (responseBody != null) {
                        InputStream stream = responseBody.c().b0();
                        if (stream != null) {
                            // The initial capacity is only a size hint: at least 8192, or more if
                            // the stream already reports more bytes available.
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, stream.available()));
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = stream.read(buffer);
                                // read returns -1 only at end of stream. A zero-byte read just
                                // loops again.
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
                b.f_2.c(response, th);
                throw th;
            }
            b.f_2.c(response, null);
            return result;
        } catch (Exception e) {
            // Failures are logged and turned into null, so callers must treat null as "no data".
            Log.e("HttpClient", w_2.i("Can't get response: ", e.getMessage()));
            return null;
        }
    }
}
