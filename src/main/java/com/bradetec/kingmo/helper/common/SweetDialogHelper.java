/*
 * Builds and shows a normal-type SweetAlertDialog with a title, content text and two buttons, and
 * passes each button press to a callback the caller supplies. The three short overloads take the
 * default cancel and confirm labels from string resources and hand off to the full overload. That
 * overload wires both click listeners, shows the dialog and returns it, so the caller can keep a
 * reference to it.
 */
package com.bradetec.kingmo.helper.common;

import android.app.Activity;
import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;

/**
 * 带微笑的窗口帮助类，并负责回调
 */

public class SweetDialogHelper {

    /**
     * Called after the dialog has already been dismissed, with one method running per click;
     * either method may run before the hosting Activity is finished.
     */
    public interface SweetDialogClickCallback
    {
        void onClickCancel();
        void onClickConfirm();
    }

    /**
     * Shows the cancel button and never closes the Activity.
     */
    public static SweetAlertDialog showNormalDialog(final Context context, String title, String content, final SweetDialogClickCallback callback)
    {
        return SweetDialogHelper.showNormalDialog(context,title,content,true,context.getString(R.string.button_cancel),context.getString(R.string.button_sure),callback,false);
    }

    /**
     * Lets the caller hide the cancel button while keeping the default labels; the Activity stays
     * open.
     */
    public static SweetAlertDialog showNormalDialog(final Context context, String title, String content, Boolean showCancelBtn, final SweetDialogClickCallback callback)
    {
        return SweetDialogHelper.showNormalDialog(context,title,content,showCancelBtn,context.getString(R.string.button_cancel),context.getString(R.string.button_sure),callback,false);
    }

    /**
     * Shows both buttons with the default labels; when closeActivity is true, either button also
     * finishes the Activity.
     */
    public static SweetAlertDialog showNormalDialog(final Context context, String title, String content, final SweetDialogClickCallback callback, final Boolean closeActivity)
    {
        return SweetDialogHelper.showNormalDialog(context,title,content,true,context.getString(R.string.button_cancel),context.getString(R.string.button_sure),callback,closeActivity);
    }

    /**
     * showCancelBtn and closeActivty are boxed Booleans, so the first is unboxed when the dialog
     * is built and the second when a button is clicked.
     */
    public static SweetAlertDialog showNormalDialog(final Context context, String title, String content, Boolean showCancelBtn, String cancelBtnTxt,String confirmBtnTxt, final SweetDialogClickCallback callback, final Boolean closeActivty)
    {
        SweetAlertDialog sa =  new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .showCancelButton(showCancelBtn)
                .setCancelText(cancelBtnTxt)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The order is dismiss, then notify, then optionally finish, so the dialog
                        // is already gone when the callback runs.
                        sweetAlertDialog.dismiss();
                        callback.onClickCancel();
                        if(closeActivty)
                        {
                            // Finishing works only when context is an Activity; with any other
                            // Context the cast throws, the exception is printed, and the click
                            // completes without closing anything.
                            try{
                                ((Activity)context).finish();
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                })
                .setConfirmText(confirmBtnTxt)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Confirm keeps the same order as cancel: dismiss, callback, then optional
                        // finish.
                        callback.onClickConfirm();

                        if(closeActivty)
                        {
                            try{
                                ((Activity)context).finish();
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

        // The dialog is shown here, so the returned reference serves for later updates or
        // dismissal rather than for showing it.
        sa.show();

        return sa;
    }
}
