/* Stand-in for the obfuscated OkHttp 2 client (com.a.a): the client, handing on to OkHttp 3. */
package com.a.a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class v {
    private static final OkHttpClient client = new OkHttpClient();

    /** A call of {@code request}; {@code a(callback)} enqueues it. */
    public Call a(final x request) {
        return new Call(client.newCall(request.request), request);
    }

    public static class Call {
        private final okhttp3.Call call;
        private final x request;

        Call(okhttp3.Call call, x request) {
            this.call = call;
            this.request = request;
        }

        public void a(final f callback) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call c, IOException e) {
                    callback.a(request, e);
                }

                @Override
                public void onResponse(okhttp3.Call c, Response response) throws IOException {
                    callback.a(new z(response));
                }
            });
        }
    }
}
