// Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not served): a plain
// pass-through with no local cache. The player is handed the origin URL, pointed by the
// bbcat.server setting, and fetches it itself.
package com.danikula.videocache;

import android.content.Context;

import com.obdatia.networkapp.network.HostSetting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpProxyCacheServer {

    private final Map<String, CacheListener> listeners = new HashMap<>();

    public HttpProxyCacheServer(Context context) {
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        listeners.put(url, cacheListener);
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        listeners.values().removeAll(Collections.singleton(cacheListener));
    }

    public String getProxyUrl(String url) {
        return HostSetting.rewrite(url);
    }
}
