// Stand-in for the ad-attribution SDK's (AppLog's) OAID observer: only what XPSimple calls.
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
