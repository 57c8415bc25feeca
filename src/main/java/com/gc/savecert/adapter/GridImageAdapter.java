/*
 * Shows a grid of images from a list of file path strings, plus a trailing add cell that calls
 * onAddPicClickListener when tapped. getItemCount and getItemViewType share one rule: the cell at
 * index list.size() is the add cell, and it is left out only when maxNumber is positive and the
 * list has reached it. onBindViewHolder fills the image cells with Glide and wires the delete and
 * item click callbacks, which report the holder's position at the moment of the tap. The list is
 * held by reference and replaced through setList.
 */
package com.gc.savecert.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gc.savecert.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    private List<String> list = new ArrayList<>();
    /**
     * 点击添加图片跳转
     */
    private onAddPicClickListener mOnAddPicClickListener;
    /**
     * 删除图片
     */
    private onDelPicClickListener mOnDelPicClickListener;
    /**
     * Stays 0 when the second constructor is used. Then there is no limit, and the list always
     * gets an add cell.
     */
    private int maxNumber;
    /**
     * When false, the delete area is GONE on every cell; the first constructor keeps the default
     * true, and only the second can change it.
     */
    private boolean isNeedDelete = true;

    /**
     * Both view types inflate the same layout; the type only decides how onBindViewHolder fills
     * the cell.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    public interface onDelPicClickListener {
        void onDelPicClick(int position);
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener, onDelPicClickListener onDelPicClickListener, int maxNumber) {
        this.context = context;
        this.maxNumber = maxNumber;
        mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = onAddPicClickListener;
        this.mOnDelPicClickListener = onDelPicClickListener;
    }

    public GridImageAdapter(Context context, boolean isNeedDelete, onAddPicClickListener onAddPicClickListener, onDelPicClickListener onDelPicClickListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.isNeedDelete = isNeedDelete;
        this.mOnAddPicClickListener = onAddPicClickListener;
        this.mOnDelPicClickListener = onDelPicClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_remote_details_list, parent, false);
        return new ViewHolder(view);
    }

    private boolean isAddItemPosition(int position) {
        int size = list.size();
        // The add cell sits one past the last image, e.g. with 2 paths it is position 2.
        return position == size;
    }

    @Override
    public int getItemCount() {
        // With maxNumber 3 and 3 paths the count is 3 and no add cell shows; with 2 paths it is 3,
        // the last being the add cell; with maxNumber 0 the add cell is always counted.
        if (maxNumber > 0 && list.size() == maxNumber) {
            return list.size();
        } else {
            return (list.size() + 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int value = isAddItemPosition(position)
                ? TYPE_CAMERA : TYPE_PICTURE;
        return value;
    }

    /**
     * Only swaps the reference and does not notify observers, so the grid shows the new paths
     * after a notify call; later changes to the passed list are seen directly.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private OnItemClickListener mItemClickListener;

    /**
     * The item click listener is attached in onBindViewHolder only when this is non-null, so cells
     * bound before the call get none.
     */
    void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // 显示继续添加的图标
        if (getItemViewType(position) == TYPE_CAMERA) {
            viewHolder.mImg.setImageResource(R.drawable.icon_file);
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            if (isNeedDelete){
                // INVISIBLE keeps the delete area's space in the add cell, while GONE removes it
                // when deletion is off.
                viewHolder.ll_del.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.ll_del.setVisibility(View.GONE);
            }
        } else {
            if (isNeedDelete){
                viewHolder.ll_del.setVisibility(View.VISIBLE);
                //点击删除图片
                viewHolder.ll_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position when tapped rather than the bound one, so it stays
                        // right after earlier cells are removed without a rebind.
                        int index = viewHolder.getAdapterPosition();
                        mOnDelPicClickListener.onDelPicClick(index);
                    }
                });
            }else {
                viewHolder.ll_del.setVisibility(View.GONE);
            }
            LocalMedia media = new LocalMedia();
            // The LocalMedia is built here from the path alone, and the branch below picks which
            // of its paths Glide loads.
            media.setPath(list.get(position));

            String path = "";
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            if (media.isCompressed()) {
                // Integer division gives whole kilobytes, e.g. a 5000-byte file logs as 4k.
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }

            Log.i("原图地址::", "" + media.getPath());

            if (media.isCut()) {
                Log.i("裁剪地址::", "" + media.getCutPath());
            }

            // centerCrop fills the ImageView, white shows while loading, and ALL caches both the
            // source and the transformed image on disk.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.white)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(viewHolder.itemView.getContext())
                    .load(path)
                    .apply(options)
                    .into(viewHolder.mImg);

            //itemView 的点击事件
            if (mItemClickListener != null) {
                // Like the delete click, this reports the position at tap time.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = viewHolder.getAdapterPosition();
                        mItemClickListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        LinearLayout ll_del;

        ViewHolder(View view) {
            super(view);
            setIsRecyclable(true);
            mImg = view.findViewById(R.id.img_details);
            ll_del = view.findViewById(R.id.ll_del);
        }
    }
}
