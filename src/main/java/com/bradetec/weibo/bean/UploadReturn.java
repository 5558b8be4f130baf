package com.bradetec.weibo.bean;

/**
 * 上传文件后服务器返回的文件信息
 */
public class UploadReturn {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
