/*
 * Turns relative addresses from the server into absolute ones by joining schema, host and context
 * path with exactly one slash between each part. The overload with a width passes the joined
 * address to ImageUrlHelper, which adds the width.
 */
package com.bradetec.weibo.helper.common;

import com.bradetec.weibo.helper.http.ImageUrlHelper;

public class JSONTools {

    /**
     * 把接口返回的相对地址拼成完整地址：schema "http"、host "h:8080"、contextPath "/ctx"、
     * url "/upload/a.jpg" 得到 "http://h:8080/ctx/upload/a.jpg"。
     * 已经是完整地址（http/https开头）、或没有 schema/host 时原样返回。
     */
    public static String formatURL(String url, String schema, String host, String contextPath) {
        if (url == null || url.equals("")) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (schema == null || schema.equals("") || host == null || host.equals("")) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(schema).append("://").append(host);
        if (contextPath != null && !contextPath.equals("")) {
            if (!contextPath.startsWith("/")) {
                sb.append("/");
            }
            sb.append(contextPath);
        }
        if (sb.charAt(sb.length() - 1) == '/') {
            sb.setLength(sb.length() - 1);
        }
        if (!url.startsWith("/")) {
            sb.append("/");
        }
        sb.append(url);
        return sb.toString();
    }

    /**
     * 同上，并加上图片宽度参数 w
     */
    public static String formatURL(String url, String schema, String host, String contextPath, int width) {
        return ImageUrlHelper.getImageUrlLinkAddW(formatURL(url, schema, host, contextPath), width);
    }
}
