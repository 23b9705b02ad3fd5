/* Stand-in for the obfuscated OkHttp 2 client (com.a.a): the request and its builder, on OkHttp 3. */
package com.a.a;

import okhttp3.Request;
import okhttp3.RequestBody;

public class x {
    final Request request;

    x(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(RequestBody body) {
            builder.post(body);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
