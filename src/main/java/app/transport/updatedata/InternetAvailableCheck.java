/*
 * Coroutine body that probes connectivity. g sends a request with a fixed test User-Agent and
 * Connection: close to a fixed public host, and yields Boolean true only for a 2xx status. a
 * builds a fresh instance for a new continuation, and j immediately calls g on it, so the check
 * runs on whatever dispatcher runs the coroutine.
 */
package app.transport.updatedata;

import a6.b0_2;

import e6.s_2;
import e6.u_2;
import e6.v_2;

import q5.p_2;

import java.util.concurrent.TimeUnit;

public final class InternetAvailableCheck extends l5.i_2 implements p_2 {
    public InternetAvailableCheck(j5.d_2 continuation) {
        super(2, continuation);
    }

    @Override
    public final j5.d_2 a(Object scope, j5.d_2 continuation) {
        return new InternetAvailableCheck(continuation);
    }

    @Override
    public final Object j(Object scope, Object continuation) {
        return ((InternetAvailableCheck) a((b0_2) scope, (j5.d_2) continuation)).g(f5.i_2.a);
    }

    @Override
    public final Object g(Object result) {
        b.c_2.m(result);
        try {
            s_2.a_2 builder = new s_2.a_2();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            builder.a(2L);
            s_2 clientConfig = new s_2(builder);
            u_2.a_2 builder2 = new u_2.a_2();
            builder2.f("https://google.com");
            builder2.a("User-Agent", "ConnectionTest");
            builder2.a("Connection", "close");
            u_2 request = builder2.b();
            v_2 response = new i6.d_2(clientConfig, request, false).d();
            Boolean available;
            try {
                int code = response.g;
                boolean success = false;
                // Any status outside 200..299 leaves success false.
                if (200 <= code && code < 300) {
                    success = true;
                }
                available = Boolean.valueOf(success);
            } catch (Throwable th) {
                b.f_2.c(response, th);
                throw th;
            }
            b.f_2.c(response, null);
            return available;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
