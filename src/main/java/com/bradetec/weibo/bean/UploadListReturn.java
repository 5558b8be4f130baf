/*
 * Upload result holding the cover image's returned info and the list of returned infos for single
 * image uploads, which the field comments describe as thumbnails.
 */
package com.bradetec.weibo.bean;

import java.util.List;

public class UploadListReturn {

    /**
     * 上传封面返回的图片信息-正式
     */
    private UploadReturn uploadReturn;

    /**
     * 上传单个图片返回的图片信息集合-缩略
     */
    private List<UploadReturn> resultList;

    public UploadReturn getUploadReturn() {
        return uploadReturn;
    }

    public void setUploadReturn(UploadReturn uploadReturn) {
        this.uploadReturn = uploadReturn;
    }

    public List<UploadReturn> getResultList() {
        return resultList;
    }

    public void setResultList(List<UploadReturn> resultList) {
        this.resultList = resultList;
    }

}
