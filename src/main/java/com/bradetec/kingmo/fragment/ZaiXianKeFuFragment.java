/*
 * Implements a customer-service chat screen. The signed-in member either types text or holds a
 * button to record an MP3, and each message is posted to the member's service endpoint. New
 * messages are pulled by sync(), which asks the server for entries after the last stored id,
 * merges them into mConversationInfoList, trims the list to 300 entries and saves both the list
 * and the last id in an ACache under per-member keys. While the fragment is resumed, a worker
 * thread wakes every 10 seconds and posts to a main-thread Handler that calls sync(). After a
 * successful send, the next merge may add FAQ answers or a local auto-reply, throttled by stored
 * timestamps, and ReplyListAdapter draws each entry as a left or right bubble.
 */
package com.bradetec.kingmo.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ConversationInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.MallProperties;
import com.bradetec.kingmo.bean.UploadReturn;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.bean.ZaixiankefuFaq;
import com.bradetec.kingmo.bean.ZaixiankefuListResponse;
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
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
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

public class ZaiXianKeFuFragment extends BaseFragment implements View.OnClickListener {
    private static final String SUBTYPE = "Question";
    private static final String TYPE = "CustomService";

    private static final String TAG = ZaiXianKeFuFragment.class.getName();
    private FragmentActivity mActivity;
    private View mView;
    EditText userReplyContentEdit;
    private Button umeng_fb_send;
    private ImageView sound_edit_image;
    private Button listen_button;
    private ListView replyListView;
    private InputMethodManager imm;
    /**
     * Overlay shown while the voice button is held. startVoice creates it, and it is cancelled and
     * set to null when the gesture ends or is cancelled.
     */
    private RecordDialog dialog;
    /**
     * Time of the last press on the voice button, in milliseconds. On release it is used to reject
     * recordings shorter than one second.
     */
    private long downTime;
    /**
     * Recorder that is active between press and release. It is set to null as soon as it is
     * stopped, so later touch events in the same gesture find nothing to stop again.
     */
    private Mp3Recorder recorder;
    private LoginHelper mLoginHelper;
    /**
     * Interval in milliseconds between sync requests from the polling thread.
     */
    int threadSleepTime = 10000;
    /**
     * Handler built on the thread that calls startThread. Every message it receives, whatever its
     * content, triggers sync().
     */
    Handler handler;
    /**
     * Current polling worker. It is volatile so a running worker sees when the field is replaced
     * or cleared, which makes it leave its loop.
     */
    volatile Thread freshThread;
    /**
     * Polling flag. startThread sets it and stopThread clears it; the worker checks it before each
     * pass.
     */
    volatile Boolean canFresh = false;
    private ReplyListAdapter adapter;
    /**
     * Disk cache holding the conversation JSON, the last id and two timestamps. The getters fetch
     * it again, but the put methods use it as it is, so loadFromCacheForever or a getter must have
     * run first.
     */
    private ACache mAcache;
    /**
     * Mall settings read on attach. They stay null when no mall info is stored, and the FAQ
     * interval then counts as zero.
     */
    private MallProperties mallProperties;
    /**
     * Messages shown in the list, oldest first. The adapter reads this field directly, so each
     * change is followed by notifyDataSetChanged.
     */
    List<ConversationInfo> mConversationInfoList;
    /**
     * Upper bound on stored entries. saveListToCache drops the oldest entries from the front until
     * the list fits.
     */
    private final int MAX_SAVE_COUNT = 300;
    /**
     * Minimum gap between two local auto-replies: 1000 * 3600 = 3,600,000 ms, one hour.
     */
    private final int AUTO_MESSAGE_TIME_DURATION = 1000 * 3600;
    /**
     * Set after a successful post and consumed once by addFAQMsg, so FAQ lookups only follow the
     * member's own sends.
     */
    private boolean needAddFAQMessage = false;
    /**
     * Default cache keys. initView replaces them with per-member keys before anything reads the
     * cache.
     */
    public String KEY_CONVERSATION_FOREVER = "CONVERSATION_CACHE3";
    public String KEY_CONVERSATION_LASTID_FOREVER = "CONVERSATION_LASTID_CACHE3";
    public String KEY_CONVERSATION_LASTAUTOMESSAGE = "CONVERSATION_LASTAUTOMESSAGE_CACHE3";
    public String KEY_CONVERSATION_FAQ = "CONVERSATION_FAQ_CACHE3";
    /**
     * Page name passed to the analytics page start and end calls.
     */
    private final String mPageName = this.getClass().getName();
    /**
     * Header view placed above the messages at list position 0.
     */
    LinearLayout header;
    LinearLayout footer;

    /**
     * Starts polling. It sets the flag, creates the worker, builds the Handler the worker posts
     * to, and then starts the thread. The handler is assigned before start(), and the worker
     * sleeps 10 s before its first post, so the handler exists before any message arrives.
     */
    private void startThread() {
        canFresh = true;
        freshThread = null;

        // The runnable repeats in a loop after each round. It stops when canFresh is false or
        // this thread is no longer the current poll thread at the top of a pass.
        freshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (canFresh && freshThread == Thread.currentThread()) {
                    try {
                        // An interrupt from stopThread ends the sleep early. The exception is
                        // swallowed, so the loop still posts one more sync before the condition is
                        // checked again.
                        Thread.sleep(threadSleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    L.i(TAG, "iiiii,同步消息");
                    // The worker never touches views. It only posts an empty message, so sync()
                    // and every list update run on the handler's thread.
                    handler.sendEmptyMessage(0);
                }
            }
        });

        // Called from onResume, so this handler is bound to the main thread. The override ignores
        // what the message holds.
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
     * Clears the flag and interrupts the sleeping worker. The catch covers a null freshThread, for
     * example when onDestroy follows an onPause that already stopped polling.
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

    /**
     * Empty public constructor, which lets the framework recreate the fragment from saved state.
     */
    public ZaiXianKeFuFragment() {
    }

    /**
     * Caches the host activity, a login helper, the mall properties and the input method service.
     * The cast requires the host to be a FragmentActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null) {
            mallProperties = mallInfo.getMallProperties();
        }
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The toolbar is set up before initView. initView may load the cache and start a sync that
     * updates the list it binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_online_service, container, false);
        setToolBar();
        initView();
        return mView;
    }

    /**
     * The left toolbar button closes the host activity. The right one opens the FAQ list page in
     * an embedded browser screen.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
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
                final String url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Faq_List();
                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.string_title_changjianwenti), url, true, true, v);
            }
        });
    }

    /**
     * Polling runs only between onResume and onPause. Requests already sent still deliver their
     * callbacks after this point.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);//用于监控页面打开个数、时长
        stopThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);//用于监控页面打开个数、时长
        startThread();
    }

    /**
     * Stops polling a second time. stopThread tolerates a worker that is already gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopThread();
    }

    /**
     * Wires up the whole screen: the per-member keys, the message list and its cached history, the
     * voice toggle, the press-and-hold recorder and the send button. Any exception during setup is
     * printed and swallowed, so views after the failing step stay unbound.
     */
    private void initView() {
        // Suffixes the cache keys with the user ID so each member has their own history, last id,
        // auto-reply time and FAQ time. This must run before loadFromCacheForever and before any sync.
        KEY_CONVERSATION_FOREVER = "CONVERSATION_CACHE3" + "member" + mLoginHelper.getUserID();
        // For user ID 42, the keys become CONVERSATION_CACHE3member42,
        // CONVERSATION_LASTID_CACHE3member42, and so on.
        KEY_CONVERSATION_LASTID_FOREVER = "CONVERSATION_LASTID_CACHE3" + "member" + mLoginHelper.getUserID();
        KEY_CONVERSATION_LASTAUTOMESSAGE = "CONVERSATION_LASTAUTOMESSAGE_CACHE3" + "member" + mLoginHelper.getUserID();
        KEY_CONVERSATION_FAQ = "CONVERSATION_FAQ_CACHE3" + "member" + mLoginHelper.getUserID();

        try {
            replyListView = (ListView) mView.findViewById(R.id.umeng_fb_reply_list);
            // The header is added before setAdapter because older platform versions accept header
            // views only before an adapter is set.
            setListViewHeader();
            adapter = new ReplyListAdapter(mActivity);
            replyListView.setAdapter(adapter);

            // Needs the adapter and the per-member keys already in place. It either shows the
            // cached history and then syncs, or syncs at once.
            loadFromCacheForever();
            // Hides the contact-entry row of this layout.
            mView.findViewById(R.id.umeng_fb_conversation_contact_entry).setVisibility(View.GONE);

            userReplyContentEdit = (EditText) mView.findViewById(R.id.umeng_fb_reply_content);
            sound_edit_image = (ImageView) mView.findViewById(R.id.sound_edit_image);
            listen_button = (Button) mView.findViewById(R.id.listen_button);
            sound_edit_image.setOnClickListener(this);
            // Press-and-hold recording. Down starts the recorder, an upward drag or a system
            // cancel discards the recording, and up either rejects a short press or uploads the
            // file. lastY and isCancel hold the state of the current gesture.
            listen_button.setOnTouchListener(new View.OnTouchListener() {
                int lastY;
                boolean isCancel;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downTime = System.currentTimeMillis();
                            lastY = (int) event.getRawY();
                            listen_button.setText("松开 结束");
                            isCancel = false;
                            startVoice();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            try {
                                // A drag more than 100 pixels up from the press point cancels the
                                // recording. For example, from lastY 800 to rawY 680 the
                                // difference is 120. The file is deleted and isCancel blocks the
                                // upload on release; further moves find recorder null and do
                                // nothing.
                                if ((lastY - (int) event.getRawY()) > 100) {
                                    if (recorder != null) {
                                        isCancel = true;
                                        dialog.setMsg("录音已取消");
                                        File file = recorder.stopRecording();
                                        recorder = null;
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        // The system ended the gesture. The overlay closes, and any recording in
                        // progress is stopped and deleted without a notice.
                        case MotionEvent.ACTION_CANCEL:
                            isCancel = true;
                            listen_button.setText("按住 说话");
                            if (dialog != null) {
                                dialog.canelDialog();
                                dialog = null;
                            }
                            try {
                                if (recorder != null) {
                                    File file = recorder.stopRecording();
                                    recorder = null;
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            try {
                                // A release under one second is rejected. For example, 700 ms is
                                // less than 1000, so a notice appears and the file is deleted. The
                                // isCancel check keeps an already cancelled gesture from showing
                                // the notice.
                                if ((System.currentTimeMillis() - downTime) < 1000)// 结束时间小于一秒
                                {
                                    if (!isCancel) {
                                        isCancel = true;
                                        ToastHelper.showToastShort(mActivity, "时间太短");
                                        if (recorder != null) {
                                            File file = recorder.stopRecording();
                                            recorder = null;
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                }
                                // The label and overlay are reset on every release, whether the
                                // recording is kept or discarded.
                                listen_button.setText("按住 说话");
                                if (dialog != null) {
                                    dialog.canelDialog();
                                    dialog = null;
                                }

                                // Only a gesture that was not cancelled, with a non-empty file,
                                // reaches the upload. An empty recording is left on disk
                                // untouched.
                                if (!isCancel) {
                                    if (recorder != null) {
                                        File file = recorder.stopRecording();
                                        recorder = null;
                                        if (file != null && file.length() > 0) {
                                            uploadSoundFile(file, "https://m.mall.example/mall/api/v1/app/upload");
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(mActivity, "抱歉,录音发生异常", Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                    // Returning false lets the button's own touch handling still receive each
                    // event.
                    return false;
                }
            });
            umeng_fb_send = (Button) mView.findViewById(R.id.umeng_fb_send);
            umeng_fb_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a click that follows the previous one too quickly. Offline sends
                    // only show a notice and keep the typed text.
                    if (!FastClickUtil.isFastClick()) {
                        if (!CommonUtil.isNetworkAvailable(mActivity)) {
                            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_service_network_fail));
                        } else {
                            // The text is trimmed, so input made only of spaces is never sent.
                            String userReplyContent = userReplyContentEdit.getEditableText().toString().trim();
                            if (userReplyContent != null && !userReplyContent.equals("")) {
                                // The input is cleared before the request result is known. A
                                // failed post puts the text back if the box is still empty.
                                userReplyContentEdit.getEditableText().clear();
                                postMsg(userReplyContent, "");
                                // A local lookup of the input method service, separate from the
                                // imm field set in onAttach.
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                                }
                            }
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the overlay first and then starts recording. If starting fails, only a notice appears
     * and recorder stays assigned for the release handler.
     */
    private void startVoice() {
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
     * Sends a recorded MP3 as a voice message in two requests. The file is Base64-encoded into a
     * JSON upload body. On a successful upload, the returned file URL is passed to postMsg as the
     * voice field. The local file is deleted on both upload success and failure.
     */
    private void uploadSoundFile(final File file, final String url) {
        if (dialog != null) {
            dialog.canelDialog();
        }
        try {
            String base64Image = bitmapToBase64(file);
            JsonObject paramObject = new JsonObject();
            paramObject.addProperty("type", "mp3");
            // The file name is the MD5 of the path text, so it depends on where the file was
            // written and not on the audio content.
            paramObject.addProperty("fileName", MD5.getMD5(file.toString()) + ".mp3");
            paramObject.addProperty("savePath", "voide");
            paramObject.addProperty("size", file.length());
            paramObject.addProperty("data", base64Image);
            String postData = paramObject.toString();
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.setHeader("Content-Type", "application/json;charset=UTF-8");
            params.setBodyEntity(new StringEntity(postData, "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.d("MainActivity", "请求返回值" + responseInfo.result);
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                    if (isSuccess) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                            APIResultInfo<UploadReturn> apiInfo = new APIResultInfo<UploadReturn>();
                            Gson gson = new Gson();
                            apiInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<UploadReturn>>() {
                            }.getType());
                            // When the response carries no item, nothing is posted, although the
                            // local file is already deleted.
                            UploadReturn ur = apiInfo.getItem();
                            if (ur != null) {
                                String fileURL = ur.getFileUrl();
                                postMsg("", fileURL);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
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
     * Reads the whole file into a buffer sized from its length and returns it Base64-encoded with
     * the DEFAULT flag, which wraps the output into lines. Gson later escapes those line breaks
     * inside the JSON string.
     */
    public String bitmapToBase64(File file) throws IOException {
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Adds the header above the messages. It also adds a scroll listener that keeps a fling from
     * resting on the header.
     */
    private void setListViewHeader() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = (LinearLayout) inflater.inflate(
                R.layout.fragment_online_service_header, replyListView, false);
        replyListView.addHeaderView(header);
        header.setVisibility(View.VISIBLE);
        replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mScrollState;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header view, so selection 1 is the first message.
                if (mScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0) {
                    // 快速滑动到头部时，停在头部之后的第一条
                    replyListView.setSelection(1);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }
        });
    }

    /**
     * When cached JSON exists, parsing is posted to the main looper with zero delay. It therefore
     * runs after initView finishes binding the views; then jsonToList fills the list and sync()
     * fetches newer messages. With no cache, sync() starts right away.
     */
    private void loadFromCacheForever() {
        mAcache = ACache.get(mActivity);
        final String cacheStringForever = mAcache.getAsString(KEY_CONVERSATION_FOREVER);
        if (cacheStringForever != null && !cacheStringForever.equals("")) {
            final Handler handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    // Turns the message object back into the cached JSON string before parsing.
                    jsonToList("" + msg.obj);
                    sync();
                }
            };
            new Handler().postDelayed(new Runnable() {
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
     * Stores the serialized conversation under the member key, using the largest int as its
     * lifetime. Failures are printed and ignored.
     */
    public void putCache(String ret) {
        try {
            mAcache.put(KEY_CONVERSATION_FOREVER, ret, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no id is stored or the value cannot be parsed, so the first sync asks for
     * messages after id 0.
     */
    private int getLastId() {
        int id = 0;
        try {
            mAcache = ACache.get(mActivity);
            id = Integer.valueOf(mAcache.getAsObject(KEY_CONVERSATION_LASTID_FOREVER).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Public overload that uses the given context only when the cache has not been obtained yet.
     */
    public int getLastId(Context context) {
        int id = 0;
        try {
            if (mAcache == null) {
                mAcache = ACache.get(context);
            }
            id = Integer.valueOf(mAcache.getAsObject(KEY_CONVERSATION_LASTID_FOREVER).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Saves the id that the next sync sends as lastId. Needs mAcache already set.
     */
    private void putLastId(int id) {
        try {
            mAcache.put(KEY_CONVERSATION_LASTID_FOREVER, Integer.valueOf(id), Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing is stored, so the first auto-reply is never held back by the one-hour
     * gap.
     */
    private long getLastAutoMessageTime() {
        long time = 0;
        try {
            mAcache = ACache.get(mActivity);
            time = Long.valueOf(mAcache.getAsObject(KEY_CONVERSATION_LASTAUTOMESSAGE).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    private void putLastAutoMessageTime(long id) {
        try {
            mAcache.put(KEY_CONVERSATION_LASTAUTOMESSAGE, Long.valueOf(id), Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON body by hand, with the URL-encoded text in either the message field or the
     * voice field. A voice message passes an empty msg. When both are non-empty, no body is set.
     * URL-encoding turns a b into a+b and a quote into %22, so the text cannot break the JSON.
     * Merging decodes it again.
     */
    void postMsg(final String msg, String voice) {
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        // 3000 ms timeout with retries disabled. A failed send shows a notice and puts the text
        // back in the input box if the box is still empty.
        HttpUtils http = new HttpUtils(3000);
        http.configRequestRetryCount(0);
        try {
            if (voice.equals("")) {
                params.setBodyEntity(new StringEntity("{\"message\":\"" + URLEncoder.encode(msg, "UTF-8") + "\"}", "UTF-8"));
            } else if (msg.equals("")) {
                params.setBodyEntity(new StringEntity("{\"voice\":\"" + URLEncoder.encode(voice, "UTF-8") + "\"}", "UTF-8"));
            }
            String url = "https://m.mall.example/mall/api/v1/member/%1$s/kf";
            // A local helper that shadows the field. The member id fills %1$s, so id 42 posts to
            // the path ending member/42/kf.
            LoginHelper mLoginHelper = new LoginHelper(mActivity);
            int id = mLoginHelper.getUserID();
            url = String.format(url, id);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String errorMsg) {
                    L.i(TAG, "" + error.getExceptionCode());
                    error.printStackTrace();
                    ToastHelper.showToastShort(mActivity, "发送失败");
                    // The text is restored only when it was a text message and the box is still
                    // empty, so anything typed since is not overwritten.
                    if (!msg.equals("") && userReplyContentEdit.getEditableText().length() == 0) {
                        userReplyContentEdit.setText(msg);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, "" + responseInfo.statusCode);
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                    if (isSuccess) {
                        // 立即同步，同步结束后尝试回复常见问题
                        needAddFAQMessage = true;
                        // Resetting syncTime to 0 makes the three-second check pass, because now -
                        // 0 is far above 3000, so the new message is fetched at once.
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
     * Start time in milliseconds of the last sync that went through. Zero means none has run yet.
     */
    long syncTime = 0;

    /**
     * Fetches up to 100 messages after the stored last id and merges them. A call less than 3 s
     * after the previous one returns at once. For example, a sync at 10,000 ms followed by a call
     * at 11,500 ms gives a difference of 1,500, which is skipped. Math.abs also skips calls when
     * the clock has moved back by less than 3 s.
     */
    void sync() {
        long now = new Date().getTime();
        if (Math.abs(syncTime - now) < 3 * 1000) {
            return;
        } else {
            syncTime = now;
        }
        int lastId = getLastId();
        HttpUtils http = new HttpUtils(3000);
        http.configRequestRetryCount(0);
        String url = "https://m.mall.example/mall/api/v1/member/%1$s/kf?lastId=%2$s&page=0&pagesize=100";
        LoginHelper mLoginHelper = new LoginHelper(mActivity);
        int id = mLoginHelper.getUserID();
        url = String.format(url, id, lastId);
        // An expiry of zero makes each GET go to the network instead of reusing an earlier
        // response.
        http.configCurrentHttpCacheExpiry(0 * 1000);
        L.i(TAG, url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String errorMsg) {
                L.i("onFailure", "" + error.getExceptionCode());
                error.getCause();
                error.printStackTrace();
                // Failures still run the merge with no data. Saving the list, the service check
                // and the FAQ step therefore happen on every sync outcome.
                mergeJsonListAndNotify(null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i(TAG, responseInfo.result);
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                if (isSuccess) {
                    mergeJsonListAndNotify(responseInfo.result);
                } else {
                    mergeJsonListAndNotify(null);
                }
            }
        });
    }

    /**
     * Parses a page of messages, URL-decodes their contents and appends the ones not already
     * present. It records the id of the final element as the next lastId, refreshes the list and
     * scrolls to the end. Saving, the service-reply check and the FAQ step run even when nothing
     * new arrived.
     */
    private void mergeJsonListAndNotify(String json) {
        L.d("MainActivity", "请求返回字段=" + json);
        APIResultInfo<List<ConversationInfo>> apiInfo = new APIResultInfo<List<ConversationInfo>>();
        List<ConversationInfo> mList = null;
        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(json, new TypeToken<APIResultInfo<List<ConversationInfo>>>() {
            }.getType());
            mList = apiInfo.getItems();
        } catch (Exception ex1) {
            // A null json makes Gson return null, so getItems throws and this catch gives an empty
            // list, which the loop then skips.
            mList = new ArrayList<ConversationInfo>();
        }

        if (mConversationInfoList == null) {
            mConversationInfoList = new ArrayList<>();
        }

        ConversationInfo info = null;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                info = mList.get(i);
                try {
                    if (info.getContents() != null) {
                        // Reverses the URL-encoding that postMsg applied to the text. Entries that
                        // fail to decode keep their raw contents.
                        info.setContents(URLDecoder.decode(info.getContents(), "UTF-8"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Duplicates are detected with ConversationInfo.equals, so a message already shown
                // is not added twice when pages overlap.
                if (!mConversationInfoList.contains(info)) {
                    mConversationInfoList.add(info);
                }
                //最后一个元素
                if (i == mList.size() - 1) {
                    // The next lastId is the id of the last element in this response, taken in the
                    // order the server returned them.
                    putLastId(info.getId());
                }
            }

            adapter.notifyDataSetChanged();
            replyListView.setSelection(adapter.getCount() - 1);
        }
        saveListToCache();
        checkLastIsDevmsg();
        addFAQMsg();
    }

    /**
     * When the newest entry comes from the service source, its time is stored as the FAQ time,
     * converted to milliseconds. A 10-digit value such as 1234567890 is treated as seconds and
     * becomes 1234567890000. An empty list throws inside the try, and that is ignored.
     */
    private void checkLastIsDevmsg() {
        try {
            ConversationInfo last = mConversationInfoList.get(mConversationInfoList.size() - 1);
            if (last != null) {
                if (last.getSource().equals("service")) {
                    long time = last.getTime();
                    if (String.valueOf(time).length() == 10) {
                        time = time * 1000;
                    }
                    putFAQTime(time);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the time of the last service reply in milliseconds. Needs mAcache already set.
     */
    private void putFAQTime(long id) {
        try {
            mAcache.put(KEY_CONVERSATION_FAQ, Long.valueOf(id), Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing is stored, which makes the FAQ interval check pass.
     */
    private long getFAQTime() {
        long time = 0;
        try {
            mAcache = ACache.get(mActivity);
            time = Long.valueOf(mAcache.getAsObject(KEY_CONVERSATION_FAQ).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Runs once per successful send. When the configured interval has passed since the last
     * service reply, it looks up FAQ answers for the member's last text. A match is appended as a
     * service_faq entry; no match or a server error falls back to addLastMsg. Inside the interval,
     * it goes straight to addLastMsg.
     */
    private void addFAQMsg() {
        if (needAddFAQMessage) {
            needAddFAQMessage = false;
            if (mConversationInfoList != null && mConversationInfoList.size() > 0) {
                long lastTime = getFAQTime();
                long nowTime = new Date().getTime();
                long durationConfig = 0;

                // 自动回复间隔以秒给出，换算为毫秒
                try {
                    if (mallProperties != null) {
                        if (mallProperties.getFaqReplyInterval() != null) {
                            // For example, an interval of 60 becomes 60,000 ms. A value that is
                            // missing or not a number leaves 0, so the lookup is always allowed.
                            durationConfig = Long.valueOf(mallProperties.getFaqReplyInterval()) * 1000;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "0115 lastTime:" + lastTime);
                Log.d(TAG, "0115 nowTime:" + nowTime);
                // With a last service reply 30 s ago and a 60 s interval, 30,000 < 60,000, so the
                // auto-reply path is taken instead.
                if (nowTime - lastTime >= durationConfig) {
                    try {
                        LoginHelper mLoginHelper = new LoginHelper(mActivity);
                        int id = mLoginHelper.getUserID();
                        boolean isDevMsg = false;
                        String word = "";
                        try {
                            ConversationInfo last = mConversationInfoList.get(mConversationInfoList.size() - 1);
                            if (last != null) {
                                // Any of the three service sources means the service answered
                                // last, so no FAQ lookup is made.
                                if (last.getSource().equals("service") ||
                                        last.getSource().equals("service_auto") ||
                                        last.getSource().equals("service_faq")) {
                                    isDevMsg = true;
                                } else {
                                    word = last.getContents();
                                }
                            }
                        } catch (Exception ex) {
                            ex.toString();
                        }
                        if (!isDevMsg) {
                            // Entries without text, such as voice messages, give an empty word,
                            // and then neither the lookup nor the auto-reply happens.
                            if (!StringUtils.isEmpty(word)) {
                                getFAQ(word, new HttpGetCacheCallback<String>() {
                                    @Override
                                    public void onCacheSuccess(String result) {

                                    }

                                    @Override
                                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                                        if (isSuccess) {
                                            try {
                                                APIResultInfo<ZaixiankefuListResponse> apiResultInfo = new Gson().fromJson(
                                                        responseInfo.result,
                                                        new TypeToken<APIResultInfo<ZaixiankefuListResponse>>() {
                                                        }.getType());
                                                ZaixiankefuListResponse zaixiankefuListResponse = apiResultInfo.getItem();
                                                // The FAQ result may arrive in either the item field
                                                // or the items field.
                                                if (zaixiankefuListResponse == null) {
                                                    zaixiankefuListResponse = apiResultInfo.getItems();
                                                }
                                                if (zaixiankefuListResponse != null) {
                                                    List<ZaixiankefuFaq> list = zaixiankefuListResponse.getContent();
                                                    if (list == null || list.size() <= 0) {
                                                        addLastMsg();
                                                    } else {
                                                        if (mConversationInfoList == null) {
                                                            mConversationInfoList = new ArrayList<>();
                                                        }
                                                        ConversationInfo info = new ConversationInfo();
                                                        info.setSource("service_faq");
                                                        info.setMemberId(id);
                                                        // The entry is local only and time-stamped in
                                                        // seconds, one second after now. It is written to
                                                        // the cache by the next saveListToCache, not by this
                                                        // merge.
                                                        info.setTime(new Date().getTime() / 1000 + 1);
                                                        info.setFaqs(list);
                                                        mConversationInfoList.add(info);

                                                        adapter.notifyDataSetChanged();
                                                        replyListView.setSelection(adapter.getCount() - 1);
                                                    }
                                                } else {
                                                    addLastMsg();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            addLastMsg();
                                        }
                                    }

                                    // A network failure adds no entry and no auto-reply.
                                    @Override
                                    public void onHttpFailure(HttpException error, String msg) {

                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    addLastMsg();
                }
            }
        }
    }

    /**
     * URL-encodes the question before putting it in the query. If encoding fails, the raw text is
     * used, and the request goes through HttpGetCacheHelper.loadFromHttpOnly.
     */
    private void getFAQ(String question, HttpGetCacheCallback callback) {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        try {
            question = URLEncoder.encode(question, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://m.mall.example/mall/api/v1/kf/faq/list?questionNumber=&&question=%1$s", question);
        httpGetCacheHelper.loadFromHttpOnly(url, callback);
    }

    /**
     * Trims the list from the front until it is within MAX_SAVE_COUNT, then saves it as JSON. For
     * example, 305 entries lose their 5 oldest. An empty or null list is never written, so it
     * cannot overwrite stored history.
     */
    private void saveListToCache() {
        if (mConversationInfoList != null && mConversationInfoList.size() > 0) {
            while (mConversationInfoList.size() > MAX_SAVE_COUNT) {
                mConversationInfoList.remove(0);
            }
            Gson gson = new Gson();
            String jsonCache = gson.toJson(mConversationInfoList);
            putCache(jsonCache);
        }
    }


    /**
     * Replaces the in-memory list with the cached one and scrolls to the end. If parsing fails, an
     * empty list is used instead.
     */
    private void jsonToList(String json) {
        List<ConversationInfo> mList;
        try {
            Gson gson = new Gson();
            mList = gson.fromJson(json, new TypeToken<List<ConversationInfo>>() {
            }.getType());
            mConversationInfoList = mList;
        } catch (Exception ex) {
            mConversationInfoList = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
        replyListView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Appends the default auto-reply at most once per hour, unless the newest entry came from the
     * service source. An auto-reply 30 minutes ago gives 1,800,000 < 3,600,000, so nothing is
     * added. Only the source service blocks it here, not the auto or FAQ sources.
     */
    private void addLastMsg() {
        if (mConversationInfoList != null && mConversationInfoList.size() > 0) {
            long lastTime = getLastAutoMessageTime();
            long nowTime = new Date().getTime();
            try {
                if (nowTime - lastTime >= AUTO_MESSAGE_TIME_DURATION) {
                    LoginHelper mLoginHelper = new LoginHelper(mActivity);
                    int id = mLoginHelper.getUserID();
                    boolean isDevMsg = false;
                    try {
                        ConversationInfo lastConversation = mConversationInfoList.get(mConversationInfoList.size() - 1);
                        if (lastConversation.getSource().equals("service")) {
                            isDevMsg = true;
                        }
                    } catch (Exception ex) {
                        ex.toString();
                    }
                    if (!isDevMsg) {
                        if (mConversationInfoList == null) {
                            mConversationInfoList = new ArrayList<>();
                        }
                        ConversationInfo info = new ConversationInfo();
                        info.setSource("service_auto");
                        info.setMemberId(id);
                        // Stored in seconds, like server entries, because the adapter multiplies
                        // times by 1000 for display.
                        info.setTime(new Date().getTime() / 1000);
                        info.setContents(getString(R.string.umeng_fb_reply_content_default2));
                        mConversationInfoList.add(info);
                        // The throttle time is stored in milliseconds, unlike the entry time
                        // above.
                        putLastAutoMessageTime(nowTime);

                        adapter.notifyDataSetChanged();
                        replyListView.setSelection(adapter.getCount() - 1);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Draws each entry from the fragment's list. The three service sources appear on the left and
     * everything else on the right. FAQ entries list their questions and answers, and voice
     * entries play their clip when tapped.
     */
    class ReplyListAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        LoginHelper mLoginHelper;

        public ReplyListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mLoginHelper = new LoginHelper(context);
        }

        @Override
        public int getCount() {
            // Reports 0 before any history is loaded, because the list is null until then.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationInfo conversation = mConversationInfoList.get(position);
            L.i(TAG, conversation.toString());
            View v = null;
            boolean isDevMsg = false;
            boolean isAutoMsg = false;
            boolean isFAQMsg = false;
            try {
                // A null source throws here and is ignored, so such an entry is drawn as a member
                // message on the right.
                if (conversation.getSource().equals("service") ||
                        conversation.getSource().equals("service_auto") ||
                        conversation.getSource().equals("service_faq")) {
                    isDevMsg = true;
                    if (conversation.getSource().equals("service_auto")) {
                        isAutoMsg = true;
                    }
                    if (conversation.getSource().equals("service_faq")) {
                        isFAQMsg = true;
                    }
                }
            } catch (Exception ex) {
                ex.toString();
            }

            /**
             * 获得去加载的布局
             */
            if (isDevMsg) {
                if (isFAQMsg) {
                    v = mInflater.inflate(
                            R.layout.activity_imitate_weixin_chatting_item_msg_text_left_faq, null);
                } else {
                    v = mInflater.inflate(
                            R.layout.activity_imitate_weixin_chatting_item_msg_text_left, null);
                }
                L.i(TAG, "dev left");
            } else {
                v = mInflater.inflate(
                        R.layout.activity_imitate_weixin_chatting_item_msg_text_right, null);
                L.i(TAG, "user right");
            }
            ViewHolderWeixin viewHolder = new ViewHolderWeixin();

            viewHolder.tvSendTime = (TextView) v.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) v.findViewById(R.id.tv_username);

            viewHolder.tv_chat_sound = (LinearLayout) v.findViewById(R.id.tv_chatsound);

            viewHolder.tvContent = (TextView) v.findViewById(R.id.tv_chatcontent);
            viewHolder.llContent = (LinearLayout) v.findViewById(R.id.ll_chatcontent);

            // Auto-replies use the low-grey text colour, and every other row uses the normal
            // content colour.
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

            viewHolder.iv_userhead = (ImageView) v.findViewById(R.id.iv_userhead);

            v.setTag(viewHolder);
            // Entry times are in seconds and are multiplied by 1000L for Date. For example,
            // 1234567890 becomes 1234567890000 ms.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            viewHolder.tvSendTime.setText(sdf.format(new Date(conversation.getTime() * 1000L)));

            // Only member rows show an avatar. The cached bitmap is tried first, then the head
            // image URL, then the default picture. Any exception switches to the fallback image.
            if (!isDevMsg) {
                try {
                    UserInfoSimple userinfo = mLoginHelper.getUserInfo();
                    if (userinfo == null || userinfo.equals("")) {
                        viewHolder.iv_userhead.setImageResource(R.mipmap.ic_user_photo_default);
                    } else {
                        if (userinfo.getHeadImg() == null || userinfo.getHeadImg().equals("")) {
                            viewHolder.iv_userhead.setImageResource(R.mipmap.ic_user_photo_default);
                        } else {
                            String src = userinfo.getHeadImg();
                            Bitmap photo = mLoginHelper.getTouxiang();
                            if (photo != null) {
                                viewHolder.iv_userhead.setImageBitmap(photo);
                            } else {
                                BitmapShowHelper.showNoFailicon(mActivity, viewHolder.iv_userhead, src);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    viewHolder.iv_userhead.setImageResource(R.drawable.img_origin);
                }
            }


            // Each FAQ with a title or an answer adds one child view. A missing part is hidden,
            // and an FAQ with neither part adds nothing.
            if (isFAQMsg) {
                List<ZaixiankefuFaq> list = conversation.getFaqs();
                if (list != null && list.size() > 0) {
                    for (ZaixiankefuFaq zaixiankefuFaq : list) {
                        if (zaixiankefuFaq != null) {
                            String title = zaixiankefuFaq.getTitle();
                            String answer = zaixiankefuFaq.getAnswer();
                            if (!StringUtils.isEmpty(title) || !StringUtils.isEmpty(answer)) {
                                View view = mInflater
                                        .inflate(R.layout.activity_imitate_weixin_chatting_item_msg_text_left_faq_text, null);
                                TextView tv = (TextView) view.findViewById(R.id.tv_text);
                                TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);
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
                                    viewHolder.llContent.addView(view);
                                }
                            }
                        }
                    }
                }
            } else {
                // A voice entry hides the text and shows the sound strip. A tap plays the URL
                // after URL-decoding it.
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

            return v;
        }

        /**
         * Plays the clip on a new thread, since prepare() blocks until the stream is ready. The
         * player is released on completion or on an exception, and the exception notice is posted
         * to the UI thread. onError returns false, which makes the player report completion after
         * the error.
         */
        private void downSoundFile(final String url) {
            new Thread() {
                public void run() {
                    MediaPlayer mp = new MediaPlayer();
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Toast.makeText(mContext, "音频有误", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                    try {
                        mp.setDataSource(url);
                        mp.prepare();
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mp.release();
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
         * Per-row view references stored as the row's tag. isComMsg records whether the row is on
         * the service side.
         */
        class ViewHolderWeixin {
            public TextView tvSendTime;
            public TextView tvUserName;
            public TextView tvContent;
            public boolean isComMsg = true;
            public LinearLayout tv_chat_sound;
            public ImageView iv_userhead;
            private LinearLayout llContent;

        }
    }

    /**
     * Switches between text and voice input using the tag of the toggle image, where 0 means text
     * mode and 1 means voice mode. Entering voice mode needs RECORD_AUDIO and
     * WRITE_EXTERNAL_STORAGE; if they are denied, a notice appears and text mode stays. Leaving
     * voice mode shows the keyboard again.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sound_edit_image:
                if (v.getTag().equals("0")) {
                    Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                                    .setPermissions(
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    try {
                                        ((ImageView) v).setImageResource(R.drawable.input_image);
                                        umeng_fb_send.setVisibility(View.GONE);
                                        listen_button.setVisibility(View.VISIBLE);
                                        userReplyContentEdit.setVisibility(View.GONE);
                                        v.setTag("1");
                                        imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    ToastHelper.showToastShort(mActivity, "权限获取失败");
                                }
                            });
                } else if (v.getTag().equals("1")) {
                    ((ImageView) v).setImageResource(R.drawable.speak_image);
                    listen_button.setVisibility(View.GONE);
                    userReplyContentEdit.setVisibility(View.VISIBLE);
                    userReplyContentEdit.requestFocus();
                    umeng_fb_send.setVisibility(View.VISIBLE);
                    v.setTag("0");
                    imm.showSoftInput(userReplyContentEdit, InputMethodManager.SHOW_FORCED);
                }
                break;
        }
    }


    /**
     * 录音对话框
     */
    public class RecordDialog {
        /**
         * Dialog that holds the recording overlay. A new one is made for every press.
         */
        private AlertDialog dialog;
        private TextView text_msg;
        private ImageView progress;
        private Context context;
        private View dialog_view;

        /**
         * Calling show() and then hide() builds the dialog's window, which findViewById needs
         * before it can return the message view. A touch outside the dialog cancels it.
         */
        public RecordDialog(Context context) {
            this.context = context;
            dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_sound, null);
            dialog = new AlertDialog.Builder(context).setView(dialog_view).show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.hide();
            text_msg = (TextView) dialog.findViewById(R.id.msg);
        }

        public void showDialog() {
            dialog.show();
        }

        /**
         * Cancelling closes the overlay. The instance is not shown again, because startVoice
         * creates a new one.
         */
        public void canelDialog() {
            dialog.cancel();
        }

        /**
         * Sets the overlay text, for example the notice shown when an upward drag cancels a
         * recording.
         */
        public void setMsg(String msg) {
            text_msg.setText(msg);
        }
    }
}
