/*
 * Builds and shows a normal-type SweetAlertDialog with a title, a body text and an optional cancel
 * button, and passes each button click to a caller's callback. The shorter overloads fill in the
 * button labels from the button_cancel and button_sure string resources and delegate to the
 * eight-argument showNormalDialog, which builds the dialog. That method then shows it and returns
 * it. A click dismisses the dialog, runs the matching callback method and, if requested, finishes
 * the context as an Activity. The permission helpers reuse this path with the cancel button
 * hidden.
 */
package cn.pedant.SweetAlert;

import android.app.Activity;
import android.content.Context;

import com.bradetec.library.R;

public class SweetDialogHelper {

    /**
     * Shows both buttons with the resource labels and leaves the activity running after either
     * click.
     */
    public static SweetAlertDialog showNormalDialog(Context context, String title, String text,
                                                    SweetDialogClickCallback callback) {

        return showNormalDialog(context, title, text, true
                , context.getString(R.string.button_cancel),
                context.getString(R.string.button_sure),callback,false);
    }

    /**
     * @param showCancelBtn for bi-choice of button
     */
    public static SweetAlertDialog showNormalDialog(Context context, String title, String text,Boolean showCancelBtn,
                                                    SweetDialogClickCallback callback) {

        // Passing false hides the cancel button, so only onClickConfirm can be reached from a
        // button.
        return showNormalDialog(context, title, text, showCancelBtn
                , context.getString(R.string.button_cancel),
                context.getString(R.string.button_sure),callback,false);
    }

    /**
     * @param closeActivity whether the context activity is finished after a button is clicked
     */
    public static SweetAlertDialog showNormalDialog(Context context, String title, String text,
                                                    SweetDialogClickCallback callback,Boolean closeActivity) {

        // The cancel button is always shown here; closeActivity is passed through unchanged to
        // decide whether either click finishes the context.
        return showNormalDialog(context, title, text, true
                , context.getString(R.string.button_cancel),
                context.getString(R.string.button_sure),callback,closeActivity);
    }


    /**
     * Shows a tip that the camera permission is missing, with only a confirm button; confirming
     * finishes mActivity, so the screen that needed the camera is closed.
     */
    public static SweetAlertDialog showNoCameraPermissionDialog(final Activity mActivity){
        return showNormalDialog(mActivity,
                mActivity.getString(R.string.tips), mActivity.getString(R.string.error_camera_permission),
                false,   new SweetDialogClickCallback() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickConfirm() {
                // 返回
                mActivity.finish();
            }
        });
    }

    /**
     * Same flow as the camera dialog but with the audio-permission message: no cancel button, and
     * confirming finishes mActivity.
     */
    public static SweetAlertDialog showNoRecordAudioPermissionDialog(final Activity mActivity){

        return showNormalDialog(mActivity,
                mActivity.getString(R.string.tips), mActivity.getString(R.string.error_audio_permission),
                false,  new SweetDialogClickCallback() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickConfirm() {
                // 返回
                mActivity.finish();
            }
        });
    }



    /**
     * Each listener runs the same three steps in order: dismiss the dialog, call the callback,
     * then finish the activity if closeActivty is true.
     */
    public static SweetAlertDialog showNormalDialog(final Context context, String title, String text, Boolean showCancel,
                                                     String cancelText, String confirmText,final SweetDialogClickCallback callback,final Boolean closeActivty) {
        SweetAlertDialog sa = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(text)
                .showCancelButton(showCancel)
                .setCancelText(cancelText)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        callback.onClickCancel();
                        // The cast needs context to be an Activity; otherwise the
                        // ClassCastException is caught and printed, and the callback has already
                        // run.
                        if (closeActivty) {
                            try {
                                ((Activity)context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .  setConfirmText(confirmText)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        callback.onClickConfirm();
                        if (closeActivty) {
                            try {
                                ((Activity)context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // The dialog is shown before it is returned, so the caller receives a visible dialog it
        // can still dismiss or change.
        sa.show();
        return sa;
    }

    /**
     * Exactly one of these methods is called per button click, after the dialog has been
     * dismissed.
     */
    public interface SweetDialogClickCallback {
        void onClickCancel();
        void onClickConfirm();
    }
}
