/* Stand-in for the obfuscated OkHttp 2 client (com.a.a) of the fetal monitor module: the callback. */
package com.a.a;

import java.io.IOException;

public interface f {
    void a(x request, IOException e);

    void a(z response) throws IOException;
}
