// Stand-in for the video-cache proxy (danikula's HttpProxyCacheServer; not served): no local
// cache, so the proxy URL is the URL itself.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
