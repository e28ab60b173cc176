// Stand-in for Bytedance AppLog's logger hook: AppLog hands its log lines to it when logging is on.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
