/*
 * Shows a customer-service chat for the logged-in user and keeps it in step with the server. The
 * list is first restored from a per-user ACache entry. Then sync fetches messages newer than a
 * stored last id, and mergeJsonListAndNotify appends, trims and re-caches them. While the screen
 * is resumed, a background thread wakes every 10 seconds and asks a main-thread Handler to run
 * sync. Text goes out through postMsg; held-button voice clips are recorded as MP3, uploaded as
 * Base64 JSON, and their returned URL is posted the same way.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ConversationInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.MallProperties;
import com.bradetec.kingmo.bean.UploadReturn;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.bean.ZaixiankefuFaq;
import com.bradetec.kingmo.bean.ZaixiankefuListResponse;
import com.bradetec.kingmo.fragment.ZaiXianKeFuFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.MD5;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

/**
 * 在线反馈
 */
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "在线咨询", rightButtonBackgroundType = 1)
@Bottom(show = false)
public class ConversationActivity extends BaseActivity {

   
    private static final String TAG = ZaiXianKeFuFragment.class.getName();

    private ReplyListAdapter adapter;
    ListView replyListView;
    EditText userReplyContentEdit;
    private Button umeng_fb_send;
    private Activity mActivity;
    private ImageView sound_edit_image;
    private Button listen_button;
    private LoginHelper mLoginHelper;
    LinearLayout header;
    /**
     * Pause between two polling passes, in milliseconds: 10 * 1000 = 10,000 ms, so a resumed
     * screen asks for new messages about every ten seconds.
     */
    int threadSleepTime = 10 * 1000;
    Thread freshThread;
    Handler handler;
    /**
     * Moment of the last ACTION_DOWN on the talk button; ACTION_UP subtracts it from the current
     * time to reject clips shorter than 1000 ms.
     */
    private long downTime;

    /**
     * Created by startVoice for each press; the up and cancel branches cancel it and set it back
     * to null, so a null dialog means no recording prompt is on screen.
     */
    private RecordDialog dialog;

    /**
     * Non-null only while a clip is being recorded; every branch that stops it also nulls it, so
     * later touch events in the same gesture skip a second stopRecording.
     */
    private Mp3Recorder recorder;

    private View mView;
    private ACache mAcache;
    /**
     * Shared backing list of the adapter. jsonToList replaces it, mergeJsonListAndNotify appends
     * to it, and addFAQMsg and addLastMsg add local-only entries; it may be null until the first
     * load or merge.
     */
    List<ConversationInfo> mConversationInfoList;

    /**
     * Written on the main thread by startThread and stopThread and read by the polling thread,
     * which is why it is volatile.
     */
    volatile Boolean canFresh = false;
    LinearLayout footer;

    /**
     * saveListToCache removes the oldest entries until at most this many remain before writing the
     * list to the cache.
     */
    private final int MAX_SAVE_COUNT = 300;//内存缓存中的条目数

    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000); addLastMsg adds at most one automatic
     * reply per such window.
     */
    private final int AUTO_MESSAGE_TIME_DURATION = 60 * 60 * 1000;

    /**
     * Stays null when MallHelper returns no mall; addFAQMsg then uses an FAQ interval of 0.
     */
    private MallProperties mallProperties;

    /**
     * Set only after a message is sent successfully and cleared by the first addFAQMsg that reads
     * it, so polling alone never adds an FAQ or automatic reply.
     */
    private boolean needAddFAQMessage = false;


    /**
     * Base cache keys; initView appends "member" plus the user id to each one, so every account
     * gets its own entries. Because the suffix is appended in place, initView must run once per
     * instance.
     */
    public String KEY_CONVERSATION_FOREVER = "CONVERSATION_CACHE3";

    public String KEY_CONVERSATION_LASTID_FOREVER = "CONVERSATION_LASTID_CACHE3";


    public String KEY_CONVERSATION_LASTAUTOMESSAGE = "CONVERSATION_LASTAUTOMESSAGE_CACHE3";


    public String KEY_CONVERSATION_FAQ = "CONVERSATION_FAQ_CACHE3";


    private static final String TYPE = "CustomService";

    private static final String SUBTYPE = "Question";


    private final String mPageName = getClass().getName();

    /**
     * Builds a new polling thread on each call, since a Java Thread cannot be started twice. The
     * handler is assigned before start(), and the first send only comes after a full sleep, so the
     * thread always finds it set.
     */
    private void startThread() {
        canFresh = true;
        freshThread = null;
        freshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // canFresh and the interrupt flag are checked again at the start of each pass.
                while (canFresh && !Thread.currentThread().isInterrupted()) {
                    try {
                        // An interrupt from stopThread ends the sleep early and ends this thread,
                        // so no further message is sent.
                        Thread.sleep(threadSleepTime);
                    } catch (InterruptedException e) {
                        return;
                    }
                    L.i(TAG, "iiiii,同步消息");
                    handler.sendEmptyMessage(0);
                }
            }
        });

        // Created without a Looper argument inside onResume, so it belongs to the main thread and
        // sync runs there; every message triggers sync whatever its what value.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                sync();
            }
        };

        L.i(TAG, "iiiii,开启线程");
        freshThread.start();
    }

    /**
     * Clears the loop flag and interrupts any sleep in progress. onDestroy calls this after
     * onPause has already set freshThread to null, and the catch absorbs the resulting exception.
     */
    private void stopThread() {
        try {
            canFresh = false;
            L.i(TAG, "iiiii,停止线程");
            freshThread.interrupt();
            freshThread = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActivity and mLoginHelper must be set before initView, which builds the per-user cache
        // keys from the login helper.
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(this).inflate(R.layout.fragment_online_service, null, false);
        setContentView(R.layout.fragment_online_service);

        mActivity = this;
        mLoginHelper = new LoginHelper(mActivity);
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null) {
            mallProperties = mallInfo.getMallProperties();
        }
        // setAudioSource is called on a throwaway recorder, and the finally block releases it even
        // if that call throws.
        MediaRecorder micRecorder = new MediaRecorder();
        try {
            micRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } finally {
            micRecorder.release();
        }
        setToolBar();
        initView();
    }

    /**
     * The left toolbar button closes the screen; the right one opens the FAQ list page, taken from
     * TemplatePagesHelper as a local path or URL, in a nested browser screen.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, null);

        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_service_title));

        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        ToolBarManager.getInstance().setRight(R.drawable.ic_question, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Faq_List();
                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.string_title_changjianwenti), url, true, true, v);
            }
        });
    }


    /**
     * Polling stops whenever the screen leaves the foreground and restarts in onResume, so the
     * background thread only runs while the chat is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        stopThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        startThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopThread();
    }


    /**
     * Order matters here: the keys must carry the user suffix before loadFromCacheForever reads
     * them, the header is added before setAdapter, and the adapter must exist before the cache
     * load calls notifyDataSetChanged.
     */
    private void initView() {
        KEY_CONVERSATION_FOREVER = KEY_CONVERSATION_FOREVER + "member" + mLoginHelper.getUserID();
        KEY_CONVERSATION_LASTID_FOREVER = KEY_CONVERSATION_LASTID_FOREVER + "member" + mLoginHelper.getUserID();
        KEY_CONVERSATION_LASTAUTOMESSAGE = KEY_CONVERSATION_LASTAUTOMESSAGE + "member" + mLoginHelper.getUserID();
        KEY_CONVERSATION_FAQ = KEY_CONVERSATION_FAQ + "member" + mLoginHelper.getUserID();
        try {
            replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);

            // Must come before setAdapter, because older ListView versions reject addHeaderView
            // once an adapter is set.
            setListViewHeader();

            adapter = new ReplyListAdapter(mActivity);
            replyListView.setAdapter(adapter);
            // Shows cached messages first and then syncs; with no cache it syncs right away.
            loadFromCacheForever();

            //隐藏联系方式入口
            findViewById(R.id.umeng_fb_conversation_contact_entry).setVisibility(View.GONE);

            userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);

            sound_edit_image = (ImageView) findViewById(R.id.sound_edit_image);
            listen_button = (Button) findViewById(R.id.listen_button);

            sound_edit_image.setOnClickListener(this);
            // Holds per-gesture state: lastY is the raw Y of the press and isCancel marks a
            // discarded clip. Returning false leaves the button's own touch handling in place.
            listen_button.setOnTouchListener(new View.OnTouchListener() {
                int lastY = 0;
                boolean isCancel = false;

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Pressing starts a new recording and dialog; downTime and lastY reset
                        // here for the new gesture.
                        case MotionEvent.ACTION_DOWN:// 按下 录音
                            downTime = System.currentTimeMillis();
                            lastY = (int) event.getRawY();
                            listen_button.setText("松开 结束");
                            isCancel = false;
                            startVoice();
                            break;
                        // Raw Y shrinks as the finger moves up. Example: pressed at 900, now at
                        // 780, so 900 - 780 = 120 > 100, and the clip is stopped and its file
                        // deleted. The dialog stays open with a notice until the finger lifts.
                        case MotionEvent.ACTION_MOVE:
                            try {
                                int y = (int) event.getRawY();
                                if ((lastY - y) > 100 && recorder != null) {
                                    isCancel = true;
                                    dialog.setMsg("录音已取消");
                                    File cancelFile = recorder.stopRecording();
                                    recorder = null;
                                    if (cancelFile.exists()) {
                                        cancelFile.delete();
                                    }

                                }
                            } catch (IOException e) {
                                Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // The system took the gesture away; the dialog closes and any clip in
                        // progress is thrown away.
                        case MotionEvent.ACTION_CANCEL:
                            isCancel = true;
                            listen_button.setText("按住 说话");
                            if (null != dialog) {
                                dialog.canelDialog();
                                dialog = null;
                            }
                            try {
                                if (recorder != null) {
                                    File cancelFile = recorder.stopRecording();
                                    recorder = null;
                                    if (cancelFile != null && cancelFile.exists()) {
                                        cancelFile.delete();
                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Example: released 800 ms after pressing, so the clip counts as too
                        // short, is stopped and deleted, and isCancel blocks the upload below. A
                        // clip held for 1000 ms or more that was not swiped away is stopped and,
                        // if its file is not empty, uploaded.
                        case MotionEvent.ACTION_UP:
                            try {
                                if ((System.currentTimeMillis() - downTime) < 1000 && !isCancel) {
                                    isCancel = true;
                                    ToastHelper.showToastShort(mActivity, "时间太短");

                                    if (recorder != null) {
                                        File cancelFile = recorder.stopRecording();
                                        recorder = null;
                                        if (cancelFile.exists()) {
                                            cancelFile.delete();
                                        }
                                    }
                                }
                                listen_button.setText("按住 说话");
                                if (null != dialog) {//关闭dialog
                                    dialog.canelDialog();
                                    dialog = null;
                                }
                                if (!isCancel && recorder != null) {// 判断录音是否超过最小时间
                                    File file = recorder.stopRecording();
                                    recorder = null;
                                    if (file != null && file.length() > 0) {
                                        uploadSoundFile(file, "https://m.mall.example/app/api/v1/app/upload");
                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    return false;
                }
            });

            umeng_fb_send = (Button) findViewById(R.id.umeng_fb_send);
            // FastClickUtil suppresses rapid repeat taps. Blank or whitespace-only input is
            // ignored. The box is cleared before the request, and postMsg puts the text back if
            // sending fails.
            umeng_fb_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FastClickUtil.isFastClick()) {
                        if (!CommonUtil.isNetworkAvailable(mActivity)) {

                            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_service_network_fail));
                        } else {

                            String content = userReplyContentEdit.getEditableText().toString().trim();
                            if (content != null && !content.equals("")) {
                                userReplyContentEdit.getEditableText().clear();
                                postMsg(content, "");
                                //隐藏键盘
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 开始录音
     */
    private void startVoice() {
        // The prompt is shown before recording begins; if startRecording throws, only a toast is
        // shown and the release handling still runs.
        dialog = new RecordDialog(mActivity);
        dialog.showDialog();
        recorder = new Mp3Recorder();
        try {
            recorder.startRecording();
        } catch (IOException e) {
            Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 上传音频文件
     *
     * @param file
     * @param url
     */
    private void uploadSoundFile(final File file, String url) {
        // Builds a JSON body with the type, a file name made from the MD5 of the local path plus
        // ".mp3", a save path, the size in bytes, and the Base64 data. The local file is kept
        // until the server answers and is deleted on both success and failure.
        if (dialog != null) {
            dialog.canelDialog();
        }

        String base64Image = null;
        try {
            base64Image = bitmapToBase64(file);
            JsonObject paramObject = new JsonObject();
            //生成json
            paramObject.addProperty("type", "mp3");
            paramObject.addProperty("fileName", MD5.getMD5(file.toString()) + ".mp3");
            paramObject.addProperty("savePath", "voide");
            paramObject.addProperty("size", file.length());
            paramObject.addProperty("data", base64Image);
            String postData = paramObject.toString();

            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.setHeader("Content-Type", "application/json;charset=UTF-8");
            params.setBodyEntity(new StringEntity(postData, "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            L.d("MainActivity", "请求返回值" + responseInfo.result);
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                            if (isSuccess) {
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // A successful upload returns an UploadReturn whose file URL
                                    // is then sent as a voice message: postMsg gets an empty
                                    // content, so its body carries only the voice field.
                                    APIResultInfo<UploadReturn> apiResultInfo = new APIResultInfo<UploadReturn>();
                                    Gson gson = new Gson();
                                    apiResultInfo = gson.fromJson(
                                            responseInfo.result,
                                            new TypeToken<APIResultInfo<UploadReturn>>() {
                                            }.getType());
                                    UploadReturn ur = apiResultInfo.getItem();
                                    if (ur != null) {
                                        String fileURL = ur.getFileUrl();
                                        postMsg("", fileURL);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error,
                                              String msg) {
                            if (file.exists()) {
                                file.delete();
                            }
                            Toast.makeText(mActivity, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把文件转化为BASE64
     *
     * @param file
     * @return
     * @throws IOException
     */
    public String bitmapToBase64(File file) throws IOException {
        // Sizes the buffer from file.length() and fills it with a single read. Base64.DEFAULT
        // wraps the output with line breaks, which the JSON property keeps as escaped characters.
        String base64 = null;
        FileInputStream in = null;
        in = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        in.read(buffer);
        in.close();
        base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        return base64;
    }


    /**
     * Reads mConversationInfoList from the enclosing activity on every call, so any change to that
     * list needs a notifyDataSetChanged on the main thread to show up.
     */
    class ReplyListAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context mContext;
        LoginHelper mLoginHelper;

        public ReplyListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mLoginHelper = new LoginHelper(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can be shown before any data has loaded.
            return mConversationInfoList == null ? 0 : mConversationInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversationInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a fresh row and ignores convertView. The FAQ branch appends child
         * views to llContent, and a fresh row keeps those children from piling up across rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ConversationInfo conversation = mConversationInfoList.get(position);
            L.i(TAG, conversation.toString());
            View view;
            boolean isDevMsg = false;
            boolean isAutoMsg = false;
            boolean isFAQMsg = false;
            try {
                // Sources "service", "service_auto" and "service_faq" are drawn on the left with
                // the FAQ layout for the last one; anything else, including a null source that
                // throws here, is treated as the user's own message on the right.
                if (((conversation.getSource()).equals("service")) || ((conversation.getSource()).equals("service_auto")) || ((conversation.getSource()).equals("service_faq"))) {
                    isDevMsg = true;
                    if ((conversation.getSource()).equals("service_auto")) {
                        isAutoMsg = true;
                    }
                    if ((conversation.getSource()).equals("service_faq")) {
                        isFAQMsg = true;
                    }
                }

            } catch (Exception e) {
                String str = e.toString();
            }
            if (isDevMsg) {
                if (isFAQMsg) {//FAQ消息
                    view = mInflater.inflate(R.layout.activity_imitate_weixin_chatting_item_msg_text_left_faq, null);
                } else {
                    view = mInflater.inflate(R.layout.activity_imitate_weixin_chatting_item_msg_text_left, null);
                }
                L.i(TAG, "dev left");
            } else {
                view = mInflater.inflate(R.layout.activity_imitate_weixin_chatting_item_msg_text_right, null);
                L.i(TAG, "user right");
            }
            ViewHolderWeixin viewHolder = new ViewHolderWeixin();
            viewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
            viewHolder.tv_chat_sound = (LinearLayout) view.findViewById(R.id.tv_chatsound);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
            viewHolder.llContent = (LinearLayout) view.findViewById(R.id.ll_chatcontent);
            // Automatic replies use the low-grey text colour, and every other row the normal
            // content colour; rows without a content view are skipped.
            if (isAutoMsg) {
                if (viewHolder.tvContent != null) {
                    viewHolder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.textColorLowgrey));
                }
            } else {
                if (viewHolder.tvContent != null) {
                    viewHolder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.textColorContent));
                }
            }

            viewHolder.isComMsg = isDevMsg;
            viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);

            view.setTag(viewHolder);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // getTime holds seconds and is multiplied by 1000 for Date, which expects
            // milliseconds; for example 1234567890 becomes 1234567890000.
            viewHolder.tvSendTime.setText(sdf.format(new Date(conversation.getTime() * 1000)));
            // Only the user's own rows get an avatar. The stored local bitmap comes first, then
            // the head-image URL, and the default picture is used when there is no user or URL;
            // any exception falls back to img_origin.
            if (!isDevMsg) {//是用户自己在发送
                try {
                    UserInfoSimple userinfo = mLoginHelper.getUserInfo();
                    if (userinfo != null && !userinfo.equals("")) {
                        if (userinfo.getHeadImg() != null && !userinfo.getHeadImg().equals("")) {
                            String src = userinfo.getHeadImg();

                            //优先加载本地头像
                            Bitmap photo = mLoginHelper.getTouxiang();
                            if (photo != null) {
                                viewHolder.iv_userhead.setImageBitmap(photo);
                            } else {
                                BitmapShowHelper.showNoFailicon(mActivity, viewHolder.iv_userhead, src);
                            }
                        } else {
                            viewHolder.iv_userhead.setImageResource(R.mipmap.ic_user_photo_default);
                        }

                    } else {
                        viewHolder.iv_userhead.setImageResource(R.mipmap.ic_user_photo_default);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.iv_userhead.setImageResource(R.drawable.img_origin);
                }
            }
            // Each FAQ entry with a title or an answer adds one sub-view to llContent, and
            // whichever half is empty is hidden; entries with both empty are skipped.
            if (isFAQMsg) {
                List<ZaixiankefuFaq> list = conversation.getFaqs();
                if (list != null && list.size() > 0) {
                    for (ZaixiankefuFaq zaixiankefuFaq : list) {
                        if (zaixiankefuFaq != null) {
                            String title = zaixiankefuFaq.getTitle();
                            String answer = zaixiankefuFaq.getAnswer();
                            if (!StringUtils.isEmpty(title) || !StringUtils.isEmpty(answer)) {
                                View v = mInflater.inflate(R.layout.activity_imitate_weixin_chatting_item_msg_text_left_faq_text, null);
                                TextView tv = (TextView) v.findViewById(R.id.tv_text);
                                TextView tv_answer = (TextView) v.findViewById(R.id.tv_answer);
                                if (!StringUtils.isEmpty(title)) {
                                    tv.setText(title);
                                    tv.setVisibility(View.VISIBLE);
                                } else {
                                    tv.setVisibility(View.GONE);
                                }
                                if (!StringUtils.isEmpty(answer)) {
                                    tv_answer.setText(answer);
                                    tv_answer.setVisibility(View.VISIBLE);
                                } else {
                                    tv_answer.setVisibility(View.GONE);
                                }
                                if (viewHolder.llContent != null) {
                                    viewHolder.llContent.addView(v);
                                }
                            }
                        }
                    }
                }
            } else {
                // A non-empty voice URL replaces the text with a tappable sound view; the URL is
                // URL-decoded only when tapped, and the result is handed to downSoundFile.
                if (conversation.getVoices() != null && !conversation.getVoices().equals("")) {
                    final String fileUrl = conversation.getVoices();
                    viewHolder.tvContent.setVisibility(View.GONE);
                    viewHolder.tv_chat_sound.setVisibility(View.VISIBLE);
                    viewHolder.tv_chat_sound.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                downSoundFile(URLDecoder.decode(fileUrl, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    viewHolder.tvContent.setText(conversation.getContents());
                }

            }

            return view;
        }

        /**
         * 下载 播放音频文件
         *
         * @param serverUrl 服务器URl
         */
        private void downSoundFile(final String serverUrl) {
            // Runs on its own thread because prepare() blocks while the remote stream buffers. The
            // completion listener releases the player. The error listener returns false, which
            // makes MediaPlayer call that completion listener, so the player is released there
            // too. Failures from setDataSource or prepare are released in the catch, and the toast
            // goes back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Toast.makeText(mContext, "音频有误", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                    try {
                        mediaPlayer.setDataSource(serverUrl);
                        mediaPlayer.prepare(); // might take long! (for buffering, etc)
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "音频有误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();


        }


        /**
         * Holds the views of one row and is stored as the row's tag; isComMsg is true for
         * service-side rows.
         */
        class ViewHolderWeixin {
            public TextView tvSendTime;
            public TextView tvUserName;
            public TextView tvContent;
            public LinearLayout tv_chat_sound;
            private LinearLayout llContent;
            public ImageView iv_userhead;
            public boolean isComMsg = true;// 是否为收到的消息

        }
    }

    /**
     * The header is inflated with the list as parent only for layout parameters. During a fling
     * that reaches position 0, the header, the list jumps to position 1, the first message, so a
     * fling never settles on the header.
     */
    private void setListViewHeader() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = (LinearLayout) inflater.inflate(R.layout.fragment_online_service_header, replyListView, false);
        replyListView.addHeaderView(header);
        header.setVisibility(View.VISIBLE);
        replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (mScrollState == SCROLL_STATE_FLING
                        && firstVisibleItem == 0) {
                    replyListView.setSelection(1);
                }
            }
        });


    }

    /**
     * Parsing is posted to a main-thread Handler with zero delay, so it runs after onCreate
     * finishes, not inside it. jsonToList then replaces the list with the cached copy, and sync
     * fetches anything newer. The local handler shadows the polling field of the same name.
     */
    private void loadFromCacheForever() {
        mAcache = ACache.get(mActivity);// 缓存对象
        final String key_forever = KEY_CONVERSATION_FOREVER;
        final String cacheStringForever = mAcache.getAsString(key_forever);
        if (cacheStringForever != null && !cacheStringForever.equals("")) {
            Handler handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    String str = "" + msg.obj;
                    jsonToList(str);
                    sync();
                }
            };
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    msg.obj = cacheStringForever;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }, 0);
            Log.i(TAG, "load from cache_forever");
        } else {
            sync();
        }
    }

    /**
     * Stores the JSON list under the per-user key with Integer.MAX_VALUE as the save time, so the
     * entry is kept for as long as ACache allows.
     */
    public void putCache(String ret) {
        try {
            String KEY_DEPOSIT_FOREVER = this.KEY_CONVERSATION_FOREVER;
            mAcache.put(KEY_DEPOSIT_FOREVER, ret, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing is stored (getAsObject gives null and toString throws) or when the
     * value does not parse; sync then sends lastId=0.
     */
    private int getLastId() {
        int id = 0;
        try {
            mAcache = ACache.get(mActivity);// 缓存对象
            final String key_forever = KEY_CONVERSATION_LASTID_FOREVER;
            id = Integer.valueOf(mAcache.getAsObject(key_forever).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Same lookup as the private version but reuses an existing mAcache and only builds one from
     * the given context when none exists yet.
     */
    public int getLastId(Context context) {
        int id = 0;
        try {
            if (mAcache == null) {
                mAcache = ACache.get(context);// 缓存对象
            }
            final String key_forever = KEY_CONVERSATION_LASTID_FOREVER;
            id = Integer.valueOf(mAcache.getAsObject(key_forever).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Stores the id as an object; the readers turn it back into an int through toString and
     * Integer.valueOf.
     */
    private void putLastId(int id) {
        try {
            String KEY_DEPOSIT_FOREVER = this.KEY_CONVERSATION_LASTID_FOREVER;
            mAcache.put(KEY_DEPOSIT_FOREVER, id, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing is stored, so the first check in addLastMsg always passes: now - 0 is
     * far above one hour.
     */
    private long getLastAutoMessageTime() {
        long time = 0;
        try {
            mAcache = ACache.get(mActivity);// 缓存对象
            final String key_forever = KEY_CONVERSATION_LASTAUTOMESSAGE;
            time = Long.valueOf(mAcache.getAsObject(key_forever).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;

    }

    private void putLastAutoMessageTime(long id) {
        try {
            String KEY_DEPOSIT_FOREVER = this.KEY_CONVERSATION_LASTAUTOMESSAGE;
            mAcache.put(KEY_DEPOSIT_FOREVER, id, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds of the last sync request that actually went out; postMsg resets it to 0 so the
     * sync after a send is never throttled.
     */
    long syncTime = 0;

    void postMsg(final String content, String voice) {
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        // 3000 ms timeout with no retries. A failed send shows a notice and puts the text back in
        // the input box if the box is still empty.
        HttpUtils http = new HttpUtils(3000);
        http.configRequestRetryCount(0);
        try {
            // The JSON is built by hand, so the value is URL-encoded first to keep quotes and
            // backslashes out of the string. For example, a"b becomes a%22b, and
            // mergeJsonListAndNotify later decodes contents with URLDecoder. A voice URL is only
            // sent when content is empty.
            if (voice.equals("")) {
                StringEntity bodyEntity = new StringEntity("{\"message\":" + "\"" + URLEncoder.encode(content, "UTF-8") + "\"" + "}", "UTF-8");
                params.setBodyEntity(bodyEntity);
            } else {
                if (content.equals("")) {
                    StringEntity bodyEntity = new StringEntity("{\"voice\":" + "\"" + URLEncoder.encode(voice, "UTF-8") + "\"" + "}", "UTF-8");
                    params.setBodyEntity(bodyEntity);
                }
            }
            // The user id fills the %1$s slot, so each member posts to their own conversation
            // path.
            String url = "https://m.mall.example/app/api/v1/member/%1$s/kf";
            LoginHelper mLoginHelper = new LoginHelper(mActivity);
            int userid = mLoginHelper.getUserID();
            url = String.format(url, userid);

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    L.i(TAG, arg0.getExceptionCode() + "");
                    arg0.printStackTrace();
                    ToastHelper.showToastShort(mActivity, "发送失败");
                    if (!content.equals("") && userReplyContentEdit.getEditableText().length() == 0) {
                        userReplyContentEdit.setText(content);
                    }
                }

                // On a successful send, the FAQ flag is raised and the throttle cleared, so the
                // following sync fetches the new message and then lets addFAQMsg decide on a
                // follow-up.
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    L.i(TAG, arg0.statusCode + "");
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, arg0.result, true);
                    if (isSuccess) {
                        needAddFAQMessage = true;
                        syncTime = 0;
                        sync();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttle: a request only goes out when at least 3000 ms have passed since the last one. With
     * syncTime 0 it always passes, and two calls 1 second apart send only the first. Math.abs also
     * lets a clock set backwards through.
     */
    void sync() {
        long now = new Date().getTime();
        long shijiancha = Math.abs(syncTime - now);
        if (shijiancha >= 3000) {
            syncTime = now;
            int lastId = getLastId();
            HttpUtils http = new HttpUtils(3000);
            http.configRequestRetryCount(0);
            LoginHelper mLoginHelper = new LoginHelper(mActivity);
            int userid = mLoginHelper.getUserID();
            // Asks for up to 100 messages after the stored last id; clearing the cache expiry
            // keeps HttpUtils from answering this GET from its own response cache.
            String url = String.format("https://m.mall.example/app/api/v1/member/%1$s/kf?lastId=%2$s&page=0&pagesize=100", userid, lastId);
            http.configCurrentHttpCacheExpiry(0);
            L.i(TAG, url);
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    L.i("onFailure", arg0.getExceptionCode() + "");
                    Throwable e = arg0.getCause();
                    arg0.printStackTrace();
                    // Failures and error responses still go through the merge with null, so the
                    // cache save and the FAQ and automatic-reply checks run on every sync.
                    mergeJsonListAndNotify(null);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    L.i(TAG, arg0.result);
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, arg0.result, true);
                    if (isSuccess) {
                        mergeJsonListAndNotify(arg0.result);
                    } else {
                        mergeJsonListAndNotify(null);
                    }
                }
            });
        }
    }

    /**
     * A null or malformed json makes Gson return null or throw. Either way the catch leaves mList
     * empty, and nothing is appended.
     */
    private void mergeJsonListAndNotify(String json) {
        L.d("MainActivity", "请求返回字段=" + json);
        List<ConversationInfo> mList = new ArrayList<ConversationInfo>();
        APIResultInfo<List<ConversationInfo>> apiResultInfo = new APIResultInfo<List<ConversationInfo>>();
        try {
            Gson gson = new Gson();
            apiResultInfo = gson.fromJson(json, new TypeToken<APIResultInfo<List<ConversationInfo>>>() {
            }.getType());
            mList = apiResultInfo.getItems();
        } catch (Exception e) {
            mList = new ArrayList<ConversationInfo>();
        }
        if (mConversationInfoList == null) {
            mConversationInfoList = new ArrayList<ConversationInfo>();
        }
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                ConversationInfo info = mList.get(i);
                try {
                    // Contents arrive URL-encoded, matching what postMsg sends; a failed decode
                    // keeps the encoded text.
                    if (info.getContents() != null) {
                        info.setContents(URLDecoder.decode(info.getContents(), "UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Duplicates are filtered through ConversationInfo.equals, so a message returned
                // twice is shown once.
                if (!mConversationInfoList.contains(info)) {
                    mConversationInfoList.add(info);
                }
                // The id of the final element in the response becomes the next lastId, so the
                // server's ordering decides where the next sync starts.
                if (i == mList.size() - 1) {
                    this.putLastId(info.getId());
                }
            }
            adapter.notifyDataSetChanged();
            replyListView.setSelection(adapter.getCount() - 1);
        }


        // These run even when nothing new arrived. The cache is written before addFAQMsg, so FAQ
        // and auto entries added there reach the cache only on a later merge.
        saveListToCache();
        checkLastIsDevmsg();
        addFAQMsg();//判断是否需要显示faq，
    }

    //检查最后一条信息，如果是客服发的，那么记录其时间，用于对比faq消息
    private void checkLastIsDevmsg() {
        // An empty list makes get(-1) throw, and the catch skips the update. Only plain "service"
        // messages count, not automatic or FAQ entries.
        try {

            ConversationInfo lastConversation = mConversationInfoList.get(mConversationInfoList
                    .size() - 1);
            if (lastConversation != null) {

                if (lastConversation.getSource().equals("service")) {

                    long tm = lastConversation.getTime();
                    // A 10-digit value is taken as seconds and scaled to milliseconds. For
                    // example, 1234567890 becomes 1234567890000; longer values are stored
                    // unchanged.
                    if (String.valueOf(tm).length() == 10) {
                        tm = 1000 * tm;
                    }
                    putFAQTime(tm);//最后一条是客服发的消息的时间

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录当前时间，当前时间与该时间比较，如果大于一定值，并且满足其他条件，那么调faq接口。
     *
     * @param tm
     */
    private void putFAQTime(long tm) {
        try {
            String KEY_DEPOSIT_FOREVER = this.KEY_CONVERSATION_FAQ;
            mAcache.put(KEY_DEPOSIT_FOREVER, tm, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no time is stored, so the interval check in addFAQMsg passes at once.
     */
    private long getFAQTime() {
        long time = 0;
        try {
            mAcache = ACache.get(mActivity);// 缓存对象
            final String key_forever = KEY_CONVERSATION_FAQ;
            time = Long.valueOf(mAcache.getAsObject(key_forever).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * Runs at most once per successful send because the flag is cleared first. The mall's FAQ
     * reply interval is in seconds. Example: "60" gives 60,000 ms, and a service reply 30 s ago
     * leaves 30,000 < 60,000, so only addLastMsg is tried. A null or unparsable interval gives 0,
     * and the FAQ path is always allowed.
     */
    private void addFAQMsg() {
        if (needAddFAQMessage) {
            needAddFAQMessage = false;
            if (mConversationInfoList != null && mConversationInfoList.size() > 0) {

                long lastTime = getFAQTime();
                long nowTime = new Date().getTime();
                long duration = 0;
                if (mallProperties != null && mallProperties.getFaqReplyInterval() != null) {
                    try {
                        duration = Long.valueOf(mallProperties.getFaqReplyInterval()) * 1000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "0115 lastTime:" + lastTime);
                Log.d(TAG, "0115 nowTime:" + nowTime);
                if (nowTime - lastTime >= duration) {
                    try {
                        LoginHelper mLoginHelper = new LoginHelper(mActivity);
                        final int userid = mLoginHelper.getUserID();
                        boolean isDevMsg = false;
                        String word = "";
                        try {

                            // The FAQ query only uses the user's own last text. If the newest
                            // message came from the service side, or the text is empty, nothing is
                            // added on this path.
                            ConversationInfo lastConversation = mConversationInfoList.get(mConversationInfoList
                                    .size() - 1);
                            if (lastConversation != null) {

                                if (lastConversation.getSource().equals("service") || lastConversation.getSource().equals("service_auto") || lastConversation.getSource().equals("service_faq")) {
                                    isDevMsg = true;
                                } else {
                                    word = lastConversation.getContents();
                                }

                            }
                        } catch (Exception e) {
                            String str = e.toString();
                        }

                        if (!isDevMsg && !StringUtils.isEmpty(word)) {
                            getFAQ(word, new HttpGetCacheCallback<String>() {
                                @Override
                                public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                                    if (isSuccess) {
                                        try {
                                            APIResultInfo<ZaixiankefuListResponse> apiResultInfo = new APIResultInfo<ZaixiankefuListResponse>();
                                            Gson gson = new Gson();
                                            apiResultInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<ZaixiankefuListResponse>>() {
                                            }.getType());
                                            // The FAQ payload may come in either the item or the
                                            // items field, so both are tried.
                                            ZaixiankefuListResponse zaixiankefuListResponse = apiResultInfo.getItem();
                                            if (zaixiankefuListResponse == null) {
                                                zaixiankefuListResponse = apiResultInfo.getItems();
                                            }
                                            if (zaixiankefuListResponse != null) {
                                                List<ZaixiankefuFaq> list = zaixiankefuListResponse.getContent();
                                                if (list != null && list.size() > 0) {//显示faq内容
                                                    if (mConversationInfoList == null) {
                                                        mConversationInfoList = new ArrayList<ConversationInfo>();
                                                    }
                                                    // The FAQ answer is shown as a local service_faq
                                                    // entry stamped one second after now. It is only
                                                    // appended in memory and goes to the cache with the
                                                    // next merge.
                                                    ConversationInfo info = new ConversationInfo();
                                                    info.setSource("service_faq");
                                                    info.setMemberId(userid);
                                                    info.setTime((new Date().getTime()) / 1000 + 1);
                                                    info.setFaqs(list);
                                                    mConversationInfoList.add(info);
                                                    adapter.notifyDataSetChanged();
                                                    replyListView.setSelection(adapter.getCount() - 1);
                                                } else {//显示自动回复
                                                    addLastMsg();
                                                }

                                            } else {//显示自动回复
                                                addLastMsg();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {//显示自动回复
                                        addLastMsg();
                                    }
                                }

                                // A failed FAQ request adds nothing, not even the automatic reply.
                                @Override
                                public void onHttpFailure(HttpException error, String msg) {

                                }

                                @Override
                                public void onCacheSuccess(String responseInfo) {

                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//显示自动回复
                    addLastMsg();
                }
            }
        }
    }

    /**
     * The question is URL-encoded for the query string; if encoding fails, the raw word is used.
     * The request goes to HttpGetCacheHelper.loadFromHttpOnly with the caller's callback.
     */
    private void getFAQ(String word, HttpGetCacheCallback callback) {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        try {
            word = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://m.mall.example/app/api/v1/kf/faq/list?questionNumber=&&question=%1$s", word);
        httpGetCacheHelper.loadFromHttpOnly(url, callback);
    }

    //只保留最近的 MAX_SAVE_COUNT 条消息并保存到缓存中
    private void saveListToCache() {
        // Example: 305 entries lose the 5 oldest from the front, leaving 300. An empty or null
        // list writes nothing and leaves the previous cache as it is.
        if (mConversationInfoList != null && mConversationInfoList.size() > 0) {
            while (mConversationInfoList.size() > MAX_SAVE_COUNT) {
                mConversationInfoList.remove(0);
            }
            Gson gson = new Gson();
            String jsonCache = gson.toJson(mConversationInfoList);
            putCache(jsonCache);//保存到缓存中
        }
    }

    /**
     * Expects the plain JSON array that saveListToCache writes. A parse failure leaves an empty
     * list, and the view then scrolls to the last row.
     */
    private void jsonToList(String json) {
        List<ConversationInfo> mList = new ArrayList<ConversationInfo>();
        try {
            Gson gson = new Gson();
            mList = gson.fromJson(json, new TypeToken<List<ConversationInfo>>() {
            }.getType());
            mConversationInfoList = mList;
        } catch (Exception e) {
            mConversationInfoList = new ArrayList<ConversationInfo>();
        }
        adapter.notifyDataSetChanged();
        replyListView.setSelection(adapter.getCount() - 1);

    }

    /**
     * Example: the last automatic reply was 59 minutes ago, so 3,540,000 < 3,600,000 and nothing
     * is added. Only a plain "service" last message blocks it, so an automatic reply may follow an
     * FAQ or older automatic entry once the hour has passed.
     */
    private void addLastMsg() {
        if (mConversationInfoList != null && mConversationInfoList.size() > 0) {
            long lastTime = this.getLastAutoMessageTime();
            long nowTime = new Date().getTime();

            try {
                if (nowTime - lastTime >= AUTO_MESSAGE_TIME_DURATION) {//大于1个小时
                    LoginHelper mLoginHelper = new LoginHelper(mActivity);
                    int userid = mLoginHelper.getUserID();
                    boolean isDevMsg = false;
                    try {

                        ConversationInfo lastConversation = mConversationInfoList.get(mConversationInfoList
                                .size() - 1);
                        if (lastConversation.getSource().equals("service")) {
                            isDevMsg = true;
                        }
                    } catch (Exception e) {
                        String str = e.toString();
                    }

                    if (!isDevMsg) {
                        if (mConversationInfoList == null) {
                            mConversationInfoList = new ArrayList<ConversationInfo>();
                        }
                        // The automatic reply is a local service_auto entry with the default reply
                        // text and a timestamp in seconds. Its send time is stored in milliseconds
                        // to start the next one-hour window.
                        ConversationInfo info = new ConversationInfo();
                        info.setSource("service_auto");
                        info.setMemberId(userid);
                        info.setTime((new Date().getTime()) / 1000);
                        info.setContents(getString(R.string.umeng_fb_reply_content_default2));
                        mConversationInfoList.add(info);
                        this.putLastAutoMessageTime(nowTime);

                        adapter.notifyDataSetChanged();
                        replyListView.setSelection(adapter.getCount() - 1);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /*************************************************
     * 录音对话框
     ************************************************/
    public class RecordDialog {
        private Context context;
        private AlertDialog dialog;
        private View dialog_view;
        private ImageView progress;
        private TextView text_msg;

        public RecordDialog(Context context) {
            this.context = context;
            dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_sound, null);
            // show() followed by hide() makes the dialog create its content, so findViewById on
            // the dialog can locate the message view; showDialog later brings it back.
            dialog = new AlertDialog.Builder(context).setView(dialog_view).show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.hide();
            text_msg = (TextView) dialog.findViewById(R.id.msg);

        }

        public void showDialog() {
            dialog.show();
        }

        public void canelDialog() {
            dialog.cancel();
        }

        public void setMsg(String str) {
            text_msg.setText(str);
        }
    }


    /**
     * The voice icon's tag holds the input mode as the string "0" (text) or "1" (voice), and each
     * tap flips it. The tag must start as one of those strings: any other value changes nothing,
     * and a null tag throws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound_edit_image: {//点击语音按钮
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Switching to voice hides the text box and send button, shows the hold-to-talk
                // button and closes the keyboard; the other branch restores text input and forces
                // the keyboard open.
                if (v.getTag().equals("0")) {//转为语音录制的情况
                    ((ImageView) v).setImageResource(R.drawable.input_image);
                    umeng_fb_send.setVisibility(View.GONE);
                    listen_button.setVisibility(View.VISIBLE);
                    userReplyContentEdit.setVisibility(View.GONE);
                    v.setTag("1");
                    imm.hideSoftInputFromWindow(userReplyContentEdit
                            .getWindowToken(), 0);
                } else if (v.getTag().equals("1")) {
                    ((ImageView) v).setImageResource(R.drawable.speak_image);
                    listen_button.setVisibility(View.GONE);
                    userReplyContentEdit.setVisibility(View.VISIBLE);
                    userReplyContentEdit.requestFocus();
                    umeng_fb_send.setVisibility(View.VISIBLE);
                    v.setTag("0");
                    imm.showSoftInput(userReplyContentEdit,
                            InputMethodManager.SHOW_FORCED);
                }
                break;
            }

        }
    }


}
