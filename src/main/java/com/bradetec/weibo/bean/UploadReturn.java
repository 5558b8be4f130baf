package com.bradetec.weibo.bean;

/**
 * 上传文件后服务器返回的文件信息，同 kingmo.bean.UploadReturn
 */
public class UploadReturn extends com.bradetec.kingmo.bean.UploadReturn {
}
