/*
 * Appends a w=width query parameter to an image URL, using "?" or "&" depending on whether a query
 * already exists. For example, "img/a.jpg" with 200 becomes "img/a.jpg?w=200", and "img/a.jpg?x=1"
 * becomes "img/a.jpg?x=1&w=200". A null URL is returned as null.
 */
package com.bradetec.weibo.helper.http;

public class ImageUrlHelper {
    public static String getImageUrlLinkAddW(String imageUrl, int width) {
        if (imageUrl != null) {
            if (imageUrl.contains("?")) {
                imageUrl = imageUrl + "&w=" + width;
            } else {
                imageUrl = imageUrl + "?w=" + width;
            }
        }
        return imageUrl;
    }
}
