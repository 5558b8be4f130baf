/*
 * Opens a profile screen for the tapped user, choosing the member or manager screen by the user's
 * type and passing that profile's id.
 */
package com.bradetec.weibo.listener;

import android.content.Context;
import android.view.View;

import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.bean.UserBaseResult;
import com.bradetec.weibo.helper.MsgHelper;

public class UserClickListener implements View.OnClickListener{

    UserBaseResult userBaseResult;
    MsgHelper msgHelper;
    Context context;

    public UserClickListener(Context context, UserBaseResult userBaseResult){
        this.userBaseResult = userBaseResult;
        this.context = context;
        msgHelper = new MsgHelper(context);
    }


    @Override
    public void onClick(View v) {
        // Any exception while reading the user, including a null userBaseResult, is caught and
        // printed instead of propagating from the click.
        try {
            // A member type opens a screen only when member info with an id is present; any other
            // type falls to the manager branch.
            if (userBaseResult.getUserType()!=null && userBaseResult.getUserType().equals(WeiboConstants.USER_TYPE_MEMBER)) {
                if(userBaseResult.getMemberInfo() != null && userBaseResult.getMemberInfo().getId() != null) {
                    msgHelper.startMemberInfoActivity(userBaseResult.getMemberInfo().getId());
                }
            } else {
                // Only a manager type with manager info and an id opens a screen; a null or other
                // type does nothing.
                if(userBaseResult.getUserType()!=null && userBaseResult.getUserType().equals(WeiboConstants.USER_TYPE_MANAGER) && userBaseResult.getManagerInfo() != null && userBaseResult.getManagerInfo().getId() != null){
                    msgHelper.startManagerInfoActivity(userBaseResult.getManagerInfo().getId());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
