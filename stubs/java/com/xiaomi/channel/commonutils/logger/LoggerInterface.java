// Stand-in for the Xiaomi push SDK: the logger the app hands to MiPush.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
