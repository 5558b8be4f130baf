/*
 * Turns weibo user and comment beans into display values such as names, icon URLs and at-mention
 * info, and decides whether a user is the signed-in one. Most lookups switch on the user type
 * constant to choose the member or the manager sub-bean, and fall back to a default name or an
 * empty string when data is missing. Names are URL-decoded as UTF-8 before they are returned. The
 * stored Context is used to read string resources, send update broadcasts, open in-app browser
 * pages and build WeiboUserHelper.
 */
package com.bradetec.weibo.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.bean.AtInfoResult;
import com.bradetec.weibo.bean.CommentInfoResult;
import com.bradetec.weibo.bean.ManagerInfoSimple;
import com.bradetec.weibo.bean.MemberInfoSimple;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.ShopSimple;
import com.bradetec.weibo.bean.UserBaseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MsgHelper {

    Context context;
    public MsgHelper(Context c) {
        this.context = c;
    }

    /**
     * The same bundle, carrying the message under "info" and wrapped as the "data" extra, goes out
     * on both the list and the detail update actions, so receivers of either action can refresh
     * that message.
     */
    public void sendBroadcastTimeUpdate(MsgInfoResult infoUpdate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", infoUpdate);
        Intent intent = new Intent("broadcast.msglist.update");
        intent.putExtra("data", bundle);
        context.sendBroadcast(intent);

        intent = new Intent("broadcast.msgdetail.update");
        intent.putExtra("data", bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Carries no payload; receivers of this action only learn that the list should reload.
     */
    public void sendBroadcastPublishSuccess() {
        Intent intent = new Intent("broadcast.msglist.refresh");
        context.sendBroadcast(intent);
    }



    /**
     * Keeps the default name resource when the bean is null, the type is null, the type matches
     * neither constant, or the matching sub-bean is null.
     */
    public String getUserName(UserBaseResult weiboUserBase) {
        String ret = context.getString(R.string.fragment_guangchang_viewdetail_name_default);

        if (weiboUserBase != null) {

            Integer type = weiboUserBase.getUserType();
            if (type != null) {
                if (type.equals(WeiboConstants.USER_TYPE_MEMBER)) {
                    if (weiboUserBase.getMemberInfo() != null) {
                        ret = getUserName(weiboUserBase.getMemberInfo());
                    }
                } else if (type.equals(WeiboConstants.USER_TYPE_MANAGER)) {
                    if (weiboUserBase.getManagerInfo() != null) {
                        ret = getUserName(weiboUserBase.getManagerInfo());
                    }
                }
            }
        }
        return decodeString(ret);
    }

    /**
     * The nickname is preferred, and a null or empty nickname falls back to the real name; the
     * bean must not be null because it is read without a check.
     */
    public String getUserName(MemberInfoSimple memberInfoSimple) {
        String ret = memberInfoSimple.getNickname();
        if(ret == null || ret.equals("")) {
            ret = memberInfoSimple.getName();
        }

        return decodeString(ret);
    }

    /**
     * Managers have no fallback, so a null nickname comes back as null, since decodeString returns
     * null unchanged.
     */
    public String getUserName(ManagerInfoSimple managerInfoSimple) {
        String ret = managerInfoSimple.getNickName();
        return decodeString(ret);
    }

    /**
     * Follows the same type dispatch as getUserName(UserBaseResult), but reads the type and
     * sub-beans of the comment being replied to.
     */
    public String getReplyToUserName(CommentInfoResult commentInfoResult) {
        String ret = context.getString(R.string.fragment_guangchang_viewdetail_name_default);

        if (commentInfoResult != null) {

            Integer type = commentInfoResult.getReplyCommentUserType();
            if (type != null) {
                if (type.equals(WeiboConstants.USER_TYPE_MEMBER)) {
                    if (commentInfoResult.getReplyCommentMemberInfo() != null) {
                        ret = getUserName(commentInfoResult.getReplyCommentMemberInfo());
                    }
                } else if (type.equals(WeiboConstants.USER_TYPE_MANAGER)) {
                    if (commentInfoResult.getReplyCommentManagerInfo() != null) {
                        ret = getUserName(commentInfoResult.getReplyCommentManagerInfo());
                    }
                }
            }
        }
        return decodeString(ret);
    }


    /**
     * Null and empty names are returned unchanged. URLDecoder turns "+" into a space and %XX
     * escapes into UTF-8 bytes, so "Li%20Lei" becomes "Li Lei". A malformed escape such as "50%"
     * throws IllegalArgumentException, which is caught, and the undecoded name is returned.
     */
    private String decodeString(String name) {
        String ret = name;
        try {
            if (name != null
                    && !name.equals("")) {
                ret = URLDecoder.decode(name, "UTF-8");

            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns "" for a null bean, a null type or an unknown type; the overloads it calls do their
     * own null checks on the sub-beans.
     */
    public String getIcon(UserBaseResult weiboUserBase) {
        String ret = "";
        if (weiboUserBase != null) {

            Integer type = weiboUserBase.getUserType();
            if (type != null) {
                if (type.equals(WeiboConstants.USER_TYPE_MEMBER)) {
                    ret = getIcon(weiboUserBase.getMemberInfo());
                } else if (type.equals(WeiboConstants.USER_TYPE_MANAGER)) {
                    ret = getIcon(weiboUserBase.getManagerInfo());
                }
            }
        }
        return ret;
    }


    public String getIcon(MemberInfoSimple memberInfoSimple) {
        String ret = "";
        if (memberInfoSimple != null) {
            if (memberInfoSimple.getHeadImg() != null) {
                ret = memberInfoSimple.getHeadImg();
            }
        }

        return ret;
    }


    /**
     * A manager's icon comes from its shop info; a missing manager, shop or icon gives "".
     */
    public String getIcon(ManagerInfoSimple managerInfoSimple) {
        String ret = "";
        if(managerInfoSimple != null) {
            if(managerInfoSimple.getShopInfo() != null) {
                if (managerInfoSimple.getShopInfo().getIcon() != null) {
                    ret = managerInfoSimple.getShopInfo().getIcon();
                }
            }
        }
        return ret;

    }

    /**
     * Compares the bean's id with the signed-in id of the same user type by value with
     * Integer.equals, so a member never matches a manager id, and the result is false when the
     * signed-in id is null.
     */
    public boolean checkIsMyself(UserBaseResult weiboUserBase) {
        boolean ret = false;

        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(context);

        if (weiboUserBase != null) {
            Integer type = weiboUserBase.getUserType();
            if (type != null) {
                if (type.equals(WeiboConstants.USER_TYPE_MEMBER)) {
                    if (weiboUserBase.getMemberInfo() != null
                            && weiboUserBase.getMemberInfo().getId() != null
                            && weiboUserBase.getMemberInfo().getId().equals(weiboUserHelper.getMemberId())) {
                        ret = true;
                    }
                } else if (type.equals(WeiboConstants.USER_TYPE_MANAGER)) {
                    if (weiboUserBase.getManagerInfo() != null
                            && weiboUserBase.getManagerInfo().getId() != null
                            && weiboUserBase.getManagerInfo().getId().equals(weiboUserHelper.getManagerId())) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    public boolean checkCanReplyThisComment(UserBaseResult weiboUserBase) {
        return !checkIsMyself(weiboUserBase);
    }

    public void startMemberInfoActivity(int memberId) {
        String url = String.format("%1$s://1?%2$s", "com.bradetec.weibo.at", memberId);
        ActivityStartHelper.startAppInnerBrowser(context, url);

    }

    public void startManagerInfoActivity(int managerId) {
        String url = String.format("%1$s://2?%2$s", "com.bradetec.weibo.at", managerId);
        ActivityStartHelper.startAppInnerBrowser(context, url);
    }

    public void startShopInfoActivity(int shopId) {
        String url = String.format("%1$s://3?%2$s", "com.bradetec.weibo.at", shopId);
        ActivityStartHelper.startAppInnerBrowser(context, url);
    }


    public void startTagInfoActivity(int tagId) {
        String url = String.format("%1$s://?%2$s", "com.bradetec.weibo.tag", tagId);
        ActivityStartHelper.startAppInnerBrowser(context, url);
    }

    /**
     * Returns null for a null user. Otherwise it copies both sub-beans and the shop, then sets the
     * type and name from the first that is present, in the order member, manager, shop; when all
     * three are null, the type and name stay unset.
     */
    public AtInfoResult buildAtInfo(UserBaseResult weiboUserBase, ShopSimple shopSimple) {
        AtInfoResult ret = null;

        if (weiboUserBase != null) {
            ret = new AtInfoResult();
            ret.setAtManagerInfo(weiboUserBase.getManagerInfo());
            ret.setAtMemberInfo(weiboUserBase.getMemberInfo());
            ret.setAtShopInfo(shopSimple);

            if (ret.getAtMemberInfo() != null) {
                ret.setAtTargetType(WeiboConstants.AT_TYPE_MEMBER);
                ret.setAtName(getUserName(ret.getAtMemberInfo()));
            } else if (ret.getAtManagerInfo() != null) {
                ret.setAtTargetType(WeiboConstants.AT_TYPE_MANAGER);
                ret.setAtName(getUserName(ret.getAtManagerInfo()));
            } else if (ret.getAtShopInfo() != null) {
                ret.setAtTargetType(WeiboConstants.AT_TYPE_SHOP);
                ret.setAtName(ret.getAtShopInfo().getName());
            }
        }

        return ret;
    }

}
