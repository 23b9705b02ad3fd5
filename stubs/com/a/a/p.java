/* Stand-in for the obfuscated OkHttp 2 client (com.a.a): the form body builder, on OkHttp 3. */
package com.a.a;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class p {
    private final FormBody.Builder builder = new FormBody.Builder();

    public p a(String name, String value) {
        builder.add(name, value);
        return this;
    }

    public RequestBody a() {
        return builder.build();
    }
}
