/*
 * Write-only request body for publishing a post. It holds the author's ids, the content, the media
 * (image addresses, or a video with a cover), an optional related shop id, a topic id, a publish
 * type and the mentioned users. The image list keeps the field name mideaUrl, as in MsgInfoResult.
 */
package com.bradetec.weibo.bean.request;

import com.bradetec.weibo.bean.AtItem;

import java.util.List;

/**
 * 发布微博请求
 */
public class PublishRequest {

    private Integer memberId;

    private Integer managerId;

    private String content;

    private Integer mediaType;

    private List<String> mideaUrl;

    private String videoUrl;

    private String videoCoverUrl;

    /**
     * The shop and the topic are sent as plain ids, while MsgInfoResult returns them as full
     * ShopSimple and TagInfoResult objects.
     */
    private Integer relationShopId;

    private Integer tagId;

    private Integer publishType;

    /**
     * Any field left unset, including this list, stays null in the request body.
     */
    private List<AtItem> atList;

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setManagerId(Integer managerId) {
        this.managerId = managerId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public void setMideaUrl(List<String> mideaUrl) {
        this.mideaUrl = mideaUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setRelationShopId(Integer relationShopId) {
        this.relationShopId = relationShopId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    public void setPublishType(Integer publishType) {
        this.publishType = publishType;
    }

    public void setAtList(List<AtItem> atList) {
        this.atList = atList;
    }
}
