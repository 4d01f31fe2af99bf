// Stand-in for the ad-attribution SDK's (AppLog's) logger interface: only what XPSimple calls.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
