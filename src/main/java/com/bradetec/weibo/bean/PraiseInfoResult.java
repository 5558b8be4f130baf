/*
 * Like record: the base user fields identify who gave the like, and this class adds the record id,
 * the liked message, the like time and a status whose comment marks 1 as pushed. The user type is
 * derived by the `UserBaseResult` constructor, not passed in.
 */
package com.bradetec.weibo.bean;

public class PraiseInfoResult extends UserBaseResult {

    private static final long serialVersionUID = -3271982577875081492L;

    /**
     * id
     */
    private Integer id;

    /**
     * 消息信息
     */
    private MsgInfoResult msgInfo;

    /**
     * 赞时间
     */
    private Long praiseTime;

    /**
     * 状态 1-已推送
     */
    private Integer status;


    /**
     * The user type comes from the non-null one of the two infos. `msgInfo`, `praiseTime` and
     * `status` stay null until their setters run.
     */
    public PraiseInfoResult(MemberInfoSimple memberInfo, ManagerInfoSimple managerInfo, Integer id) {
        super(memberInfo,managerInfo);
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public MsgInfoResult getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(MsgInfoResult msgInfo) {
        this.msgInfo = msgInfo;
    }

    public Long getPraiseTime() {
        return praiseTime;
    }

    public void setPraiseTime(Long praiseTime) {
        this.praiseTime = praiseTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
