/*
 * Carries the file URL string returned for an upload, read-only.
 */
package com.bradetec.kingmo.bean;

public class UploadReturn {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
