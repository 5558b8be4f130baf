package com.bradetec.ar.sdk.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 逐帧动画：帧图片按需从 SD 卡解码，播完一帧再解码下一帧，避免一次把所有帧读进内存。
 * 帧列表文件每行 "图片文件名,时长毫秒"（也可用空白分隔），图片路径相对于列表文件所在目录；空行和 # 开头的行忽略。
 * 同一个 ImageView 开始新的动画后，旧动画不再继续，也不再回调 onComplete。
 */
public class MyAnimationDrawable {

    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bradetec_ar";

    private static final int DEFAULT_DURATION = 100;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static class MyFrame {
        String path;
        int duration;
        Drawable drawable;
    }

    public static void animateRawManuallyFromFile(String filePath, final ImageView imageView,
                                                  final Runnable onStart, final Runnable onComplete) {
        List<MyFrame> frames = loadFrames(filePath);
        // 帧列表读不到时不播放，也不回调（回调里常会再次开始动画）
        if (frames.isEmpty()) {
            return;
        }
        frames.get(0).drawable = decode(frames.get(0).path, imageView);
        if (onStart != null) {
            onStart.run();
        }
        animateRawManually(frames, imageView, onComplete, 0);
    }

    private static void animateRawManually(final List<MyFrame> frames, final ImageView imageView,
                                           final Runnable onComplete, final int frameNumber) {
        final MyFrame thisFrame = frames.get(frameNumber);
        imageView.setImageDrawable(thisFrame.drawable);
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 已经换成别的动画的帧，这个动画到此为止
                if (imageView.getDrawable() != thisFrame.drawable) {
                    return;
                }
                if (frameNumber + 1 < frames.size()) {
                    MyFrame nextFrame = frames.get(frameNumber + 1);
                    nextFrame.drawable = decode(nextFrame.path, imageView);
                    animateRawManually(frames, imageView, onComplete, frameNumber + 1);
                    thisFrame.drawable = null;
                } else if (onComplete != null) {
                    onComplete.run();
                }
            }
        }, thisFrame.duration);
    }

    private static Drawable decode(String path, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // 解码失败时用空白图，保证每一帧的 drawable 各不相同，动画照常进行
        return bitmap != null ? new BitmapDrawable(imageView.getResources(), bitmap)
                : new BitmapDrawable(imageView.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }

    private static List<MyFrame> loadFrames(String filePath) {
        List<MyFrame> frames = new ArrayList<MyFrame>();
        File file = new File(filePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("[,\\s]+");
                MyFrame frame = new MyFrame();
                frame.path = new File(file.getParentFile(), parts[0]).getAbsolutePath();
                frame.duration = DEFAULT_DURATION;
                if (parts.length > 1) {
                    try {
                        frame.duration = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                frames.add(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return frames;
    }
}
