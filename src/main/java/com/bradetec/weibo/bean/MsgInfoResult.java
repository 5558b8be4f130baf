/*
 * Serializable record of one posted message. It extends UserBaseResult with text, media, timing,
 * status, counters, a topic, a related shop, mentioned users and, for a repost, the root message.
 * Most fields are read-only here. Status, the comment and praise counts and the praised flag have
 * setters, so a held instance can be changed in place after an action instead of being fetched
 * again.
 */
package com.bradetec.weibo.bean;

import java.util.List;

/**
 * 微博消息
 */
public class MsgInfoResult extends UserBaseResult {

    private static final long serialVersionUID = -8183405372337302398L;

    private Integer id;

    /**
     * 内容（URL编码）
     */
    private String content;

    /**
     * 媒体类型 0-图片/1-视频，null为无
     */
    private Integer mediaType;

    /**
     * 图片地址
     */
    private List<String> mideaUrl;

    /**
     * The video address and its cover image address are kept apart from the image address list
     * mideaUrl.
     */
    private String videoUrl;

    private String videoCoverUrl;

    /**
     * 发布时间
     */
    private Long publishTime;

    /**
     * 状态 -1-删除/1-正常/2-置顶
     */
    private Integer status;

    /**
     * The counters are boxed Integer and may be null when a response omits them, so check for null
     * before unboxing or incrementing.
     */
    private Integer commentCount;

    private Integer praiseCount;

    private Integer watchCount;

    /**
     * 当前用户是否已赞
     */
    private Boolean praised;

    /**
     * 话题
     */
    private TagInfoResult tagInfo;

    /**
     * 关联的商铺
     */
    private ShopSimple relationShopInfo;

    /**
     * @信息
     */
    private List<AtInfoResult> atList;

    /**
     * 转发的原始消息
     */
    private MsgInfoResult referencedRootMsgInfo;

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public List<String> getMideaUrl() {
        return mideaUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    public Integer getWatchCount() {
        return watchCount;
    }

    /**
     * Because praised is a Boolean, null is distinct from false. Boolean.TRUE.equals(getPraised())
     * avoids unboxing a null.
     */
    public Boolean getPraised() {
        return praised;
    }

    public void setPraised(Boolean praised) {
        this.praised = praised;
    }

    public TagInfoResult getTagInfo() {
        return tagInfo;
    }

    public ShopSimple getRelationShopInfo() {
        return relationShopInfo;
    }

    public List<AtInfoResult> getAtList() {
        return atList;
    }

    /**
     * The root message is itself a MsgInfoResult, so the structure can nest. This value may be
     * null.
     */
    public MsgInfoResult getReferencedRootMsgInfo() {
        return referencedRootMsgInfo;
    }
}
