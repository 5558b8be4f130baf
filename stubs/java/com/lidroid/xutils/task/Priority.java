// Stand-in for xUtils 2 (com.lidroid.xutils): task priority; the stand-in HttpUtils runs requests in order.
package com.lidroid.xutils.task;

public enum Priority {
    DEFAULT,
    BG_NORMAL
}
