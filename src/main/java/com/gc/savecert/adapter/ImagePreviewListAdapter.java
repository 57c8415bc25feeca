/*
 * Shows a row of image thumbnails from file path strings, marking the cell whose position equals
 * mCurrentIndex by showing its iv_bg overlay. Images load through GlideUtils.display from a File,
 * and taps report the bound position through OnItemClickListener. Both the list and the current
 * index are set from outside and neither setter refreshes the view, so a notify call must follow.
 */
package com.gc.savecert.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.savecert.R;
import com.gc.savecert.utils.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewListAdapter extends RecyclerView.Adapter<ImagePreviewListAdapter.ViewHolder> {
    private Context context;

    private List<String> list = new ArrayList<>();

    public ImagePreviewListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A list set to null counts as empty, so no bind happens.
        return list == null ? 0 : list.size();
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * 点击item跳转
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Defaults to 0, so the first cell is marked until this is set.
     */
    private int mCurrentIndex;

    public void setmCurrentIndex(int mCurrentIndex) {
        this.mCurrentIndex = mCurrentIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull ImagePreviewListAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Null entries bind with no image load but still get the marker and the click handler.
        if (list != null && list.size() > 0 && list.get(position) != null) {
            GlideUtils.display(holder.itemView.getContext(), holder.mImg, new File(list.get(position)));
        }
        // Every bind sets the overlay either way, so a recycled holder never keeps a stale mark.
        if (position == mCurrentIndex) {
            holder.ivBg.setVisibility(View.VISIBLE);
        } else {
            holder.ivBg.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time; a listener must be set before any
                // tap.
                mListener.onItemClick(position);
            }
        });

    }

    @NonNull
    @Override
    public ImagePreviewListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_picture, parent, false);
        return new ImagePreviewListAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView ivBg;

        ViewHolder(View view) {
            super(view);
            setIsRecyclable(true);
            mImg = view.findViewById(R.id.iv_image);
            ivBg = view.findViewById(R.id.iv_bg);
        }
    }
}
