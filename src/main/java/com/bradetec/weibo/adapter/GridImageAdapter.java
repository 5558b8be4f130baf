/*
 * Backs the publish screen's grid of chosen photos and videos. Each LocalMedia item shows as a
 * square thumbnail with a delete badge, plus a play badge for videos. While the list holds fewer
 * than selectMax items, one extra add cell is appended at the end. The adapter only reports
 * clicks: add and delete go to onAddPicClickListener as type 0 or 1, and taps on a media cell go
 * to OnItemClickListener. The caller then changes the list and refreshes the grid. Video
 * thumbnails are decoded once per path and kept in a map.
 */
package com.bradetec.weibo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.R;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布页已选图片/视频的九宫格。列表未满 selectMax 时最后一格是“添加”。
 * 点“添加”回调 onAddPicClick(0, position)，点右上角删除回调 onAddPicClick(1, position)，
 * 点图片本身回调 OnItemClickListener。
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;

    /**
     * LocalMedia 的类型：2-视频
     */
    private static final int MEDIA_TYPE_VIDEO = 2;

    private Context context;
    /**
     * setList stores the caller's list itself, so changes the caller makes show up after the next
     * notify.
     */
    private List<LocalMedia> list = new ArrayList<LocalMedia>();
    /**
     * Default limit of nine cells; at this many items the add cell disappears.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;
    /**
     * Keyed by file path; entries are added and never removed while the adapter lives.
     */
    private Map<String, Bitmap> videoThumbnails = new HashMap<String, Bitmap>();

    public interface onAddPicClickListener {
        /**
         * @param type 0-添加 1-删除
         */
        void onAddPicClick(int type, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Activity activity, onAddPicClickListener onAddPicClickListener) {
        this.context = activity;
        this.mOnAddPicClickListener = onAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * “添加”格和越界位置返回 null
     */
    public LocalMedia getItem(int position) {
        // Position list.size() is the add cell, so it and any out-of-range position return null.
        if (position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With 3 items and a limit of 9 there are 4 cells, the last being the add cell; with 9
        // items there are exactly 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full, getItemCount equals list.size(), so no position reaches this
        // value and no add cell is shown.
        return position == list.size() ? TYPE_ADD : TYPE_MEDIA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 正方形格子：高度取宽度
        FrameLayout itemView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The width spec is passed for the height too, which makes each cell as tall as
                // its grid column is wide.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = UnitUtil.dip2px(context, 4);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A 4dp margin on every side insets the picture so the corner delete badge sits partly
        // over the edge.
        imageParams.setMargins(margin, margin, margin, margin);
        itemView.addView(image, imageParams);

        ImageView play = new ImageView(context);
        play.setImageResource(android.R.drawable.ic_media_play);
        itemView.addView(play, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_delete);
        itemView.addView(delete, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // Every cell is built with all three views; onBindViewHolder only switches the badges on
        // or off for each position.
        return new ViewHolder(itemView, image, play, delete);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell shows a centred plus icon on the background colour, with both badges
            // hidden.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setBackgroundResource(R.color.backgroundColor);
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.play.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        // getAdapterPosition is read at click time because the bound position can
                        // be out of date once items are removed.
                        mOnAddPicClickListener.onAddPicClick(0, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }

        // Only media cells reach this point, so position is below list.size().
        LocalMedia media = list.get(position);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Resource 0 clears the background that the add-cell branch sets.
        holder.image.setBackgroundResource(0);
        holder.delete.setVisibility(View.VISIBLE);
        if (media.getType() == MEDIA_TYPE_VIDEO) {
            holder.play.setVisibility(View.VISIBLE);
            // The first bind of each video path decodes a frame synchronously; a null path or a
            // failed decode leaves the image empty.
            holder.image.setImageBitmap(getVideoThumbnail(media.getPath()));
        } else {
            holder.play.setVisibility(View.GONE);
            if (media.getPath() != null) {
                BitmapUtilHelper.getBitmapUtils(context).display(holder.image, media.getPath());
            } else {
                holder.image.setImageResource(R.drawable.empty_photo);
            }
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the cell has been removed but is still on screen, so the click
                // is ignored.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mOnAddPicClickListener != null) {
                    mOnAddPicClickListener.onAddPicClick(1, index);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mItemClickListener != null) {
                    mItemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    /**
     * 视频取一帧做缩略图，按路径缓存
     */
    private Bitmap getVideoThumbnail(String path) {
        if (path == null) {
            return null;
        }
        // Failed decodes are not cached, so a video whose frame cannot be read is retried on every
        // bind.
        Bitmap bitmap = videoThumbnails.get(path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                videoThumbnails.put(path, bitmap);
            }
        }
        return bitmap;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView play;
        ImageView delete;

        ViewHolder(View itemView, ImageView image, ImageView play, ImageView delete) {
            super(itemView);
            this.image = image;
            this.play = play;
            this.delete = delete;
        }
    }
}
