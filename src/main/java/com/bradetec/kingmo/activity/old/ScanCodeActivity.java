/*
 * Takes a code from a picked gallery image or from typed text and sends it to one of four
 * destinations chosen by the launch extras. onCreate reads jsFunction, isZiZhu and isHorse once,
 * and initView builds the form in code. Both the OK button and onActivityResult pass the code to
 * handleResult. decodeImage works in two passes: it reads the bounds first to pick a power-of-two
 * sample size, then feeds the decoded pixels to ZXing's MultiFormatReader. The first extra that is
 * set, checked in the order jsFunction, isZiZhu, isHorse, decides the route; every branch except
 * self-credit finishes the activity.
 */
package com.bradetec.kingmo.activity.old;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.SelfChargeCreditRequest;
import com.bradetec.kingmo.fragment.BrowserFragment;
import com.bradetec.kingmo.fragment.fuwu.ZiZhuJiFenMainFragment;
import com.bradetec.kingmo.fragment.racing.HorseRaceMainFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.UnitUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫。
 * 设备上不调用摄像头:扫码内容由相册中的二维码/条形码图片解码得到,也可以手动输入。
 * 扫描结果的去向由启动参数决定:
 * jsFunction - 通过BrowserFragment.BROADCAST_CALL_JS回调网页的js方法;
 * isZiZhu - 自助积分,按小票编号提交积分申请;
 * isHorse - 赛马分组码,广播给赛马场页面;
 * 其他 - 网址在内置浏览器打开,app的scheme交给SchemaActivity处理。
 */
public class ScanCodeActivity extends BaseActivity {

    /**
     * Request code that links pickImage to the result handled in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Largest side length, in pixels, allowed before an image is subsampled for scanning.
     */
    private static final int MAX_DECODE_SIZE = 1024;

    /**
     * Set only from the launch extras; when it is non-null, handleResult answers the web page and
     * ignores the other flags.
     */
    private String mJsFunction;
    private boolean isZiZhu;
    private boolean isHorse;

    private EditText mCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras, all three fields keep their defaults and every result goes to
        // openResult.
        if (extras != null) {
            mJsFunction = extras.getString("jsFunction");
            isZiZhu = extras.getBoolean("isZiZhu", false);
            isHorse = extras.getBoolean("isHorse", false);
        }
        initView();
    }

    private void initView() {
        int padding = UnitUtil.dip2px(this, 20);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding * 3, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView tips = new TextView(this);
        tips.setText(isZiZhu ? "请选择小票二维码图片或输入小票编号" : "请选择二维码/条形码图片或输入扫码内容");
        tips.setTextColor(Color.DKGRAY);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tips.setGravity(Gravity.CENTER);
        root.addView(tips, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button pickButton = new Button(this);
        pickButton.setText("从相册选择图片");
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        LinearLayout.LayoutParams pickParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pickParams.topMargin = padding;
        root.addView(pickButton, pickParams);

        mCodeEdit = new EditText(this);
        mCodeEdit.setSingleLine(true);
        mCodeEdit.setHint("输入扫码内容");
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams.topMargin = padding;
        root.addView(mCodeEdit, editParams);

        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty.
                String code = mCodeEdit.getText().toString().trim();
                if (code.length() == 0) {
                    ToastHelper.showToastShort(ScanCodeActivity.this, "请输入扫码内容");
                    return;
                }
                handleResult(code);
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            // This throws when no app can handle ACTION_GET_CONTENT for images; the catch shows a
            // toast instead.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToastShort(this, "没有可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a content URI are all ignored
        // without a message.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String code = decodeImage(data.getData());
            if (code == null) {
                ToastHelper.showToastShort(this, "未识别到二维码/条形码");
            } else {
                // The decoded text is also put into the input box so the user can see what was
                // read.
                mCodeEdit.setText(code);
                handleResult(code);
            }
        }
    }

    /**
     * 解码图片中的二维码/条形码,失败返回null
     */
    private String decodeImage(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The stream is closed and opened again because the bounds pass has already read past
            // its start.
            in.close();

            int sampleSize = 1;
            // The sample size doubles until both sides fit within MAX_DECODE_SIZE. For example, a
            // 4000x3000 image goes from 1 to 2 (2000x1500) to 4 (1000x750).
            while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            // New options clear inJustDecodeBounds, so this pass returns a real bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream gives null when the content is not a decodable image.
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // Once its pixels are copied into the array, the bitmap is no longer needed.
            bitmap.recycle();

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            // TRY_HARDER makes ZXing spend more time searching for a code, and CHARACTER_SET has
            // byte content read as UTF-8.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes whichever stream in last pointed to, including after an early return or an
            // exception.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理扫码结果
     */
    private void handleResult(String code) {
        // The order of these branches sets priority: a JS callback wins even if isZiZhu or isHorse
        // is also set.
        if (mJsFunction != null) {
            // 回调网页,结果以js字符串传入
            Intent intent = new Intent(BrowserFragment.BROADCAST_CALL_JS);
            intent.putExtra("jsFunction", mJsFunction);
            // JSONObject.quote wraps the code in double quotes and escapes quotes and backslashes,
            // so the scanned text arrives as a single JavaScript string literal.
            intent.putExtra("qr", JSONObject.quote(code));
            sendBroadcast(intent);
            finish();
        } else if (isZiZhu) {
            // This branch does not finish the activity, so more receipts can be entered on the
            // same screen.
            submitSelfCredit(code);
        } else if (isHorse) {
            // 赛马:扫到的是赛马分组的 openId,交给赛马场页面加入比赛
            Intent intent = new Intent(HorseRaceMainFragment.HORSE_CODE_STR);
            intent.putExtra("openId", code);
            sendBroadcast(intent);
            finish();
        } else {
            openResult(code);
            finish();
        }
    }

    /**
     * 自助积分:按小票编号提交
     */
    private void submitSelfCredit(String receiptNo) {
        SelfChargeCreditRequest request = new SelfChargeCreditRequest();
        request.setReceiptNo(receiptNo);
        new ApiPostOrPutHelper(this).selfChargeCredit(request, new ApiPostOrPutResultCallback() {
            @Override
            public void onResult(int errorCode) {
                // On a zero error code the input box is cleared and BROADCAST_VIEW_REFRESH is
                // sent; nonzero codes do nothing here.
                if (errorCode == 0) {
                    ToastHelper.showToastShort(ScanCodeActivity.this, R.string.string_post_success);
                    mCodeEdit.setText("");
                    sendBroadcast(new Intent(ZiZhuJiFenMainFragment.BROADCAST_VIEW_REFRESH));
                }
            }
        });
    }

    /**
     * 打开扫码内容:网址用内置浏览器,带scheme的交给系统(app自己的scheme由SchemaActivity接收)
     */
    private void openResult(String code) {
        // The lower-cased copy is used only for the prefix test; the original text is what gets
        // opened, so the case of the path is kept.
        String lower = code.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            ActivityStartHelper.goActivityWhickNestBrowserfragment(this, null, code, true, false);
            return;
        }
        // Any other text with a scheme is offered to the system. Text with no scheme, or with no
        // app to handle it, ends in a long toast showing the raw result.
        Uri uri = Uri.parse(code);
        if (uri.getScheme() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        ToastHelper.showToastLong(this, "扫描结果:" + code);
    }
}
