// Stand-in for the appbox HTTP wrapper's CacheMode (the library is not served).
package com.appbox.retrofithttp.model;

public enum CacheMode {
    /** Deliver the stored body first (if any), then the network body only where it differs. */
    CACHEANDREMOTEDISTINCT
}
