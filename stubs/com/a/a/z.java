/* Stand-in for the obfuscated OkHttp 2 client (com.a.a): the response and its body, on OkHttp 3. */
package com.a.a;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class z {
    private final Response response;

    z(Response response) {
        this.response = response;
    }

    public Body e() {
        return new Body();
    }

    public class Body {
        /** The body as text. */
        public String f() throws IOException {
            return response.body().string();
        }

        /** The body as a stream. */
        public InputStream c() {
            return response.body().byteStream();
        }
    }
}
