package com.obdatia.networkapp.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue of the process, created on first use. Its URLs go through
 * {@link HostSetting}.
 */
public class SingleRequestQueue {

    private static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return HostSetting.rewrite(originalUrl);
                }
            }));
        }
        return queue;
    }
}
