// Stand-in for xUtils 2 (com.lidroid.xutils): request headers, body entity and priority.
package com.lidroid.xutils.http;

import com.lidroid.xutils.task.Priority;

import org.apache.http.HttpEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpEntity bodyEntity;
    private Priority priority = Priority.DEFAULT;

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /**
     * Stored only: there is no getter, and HttpUtils never reads it, unlike xUtils.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        return bodyEntity;
    }
}
