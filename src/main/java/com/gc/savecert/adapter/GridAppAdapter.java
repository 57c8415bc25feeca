/*
 * Shows a grid of AppConfigBean entries, each with its name, a selected or unselected mark taken
 * from isChoose, and an icon. The icon is loaded from its URL string with rounded corners or, when
 * that string is empty, taken from a local resource. Clicks report the bound position to an
 * optional listener, and the list is replaced as a whole through setList.
 */
package com.gc.savecert.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gc.savecert.R;
import com.gc.savecert.bean.AppConfigBean;
import com.gc.savecert.utils.GlideRoundedCornersTransform;

import java.util.ArrayList;
import java.util.List;

public class GridAppAdapter extends RecyclerView.Adapter<GridAppAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<AppConfigBean> list = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mListener;

    public GridAppAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    private boolean isLastPosition(int position) {
        return position == list.size();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the reference without calling any notify method, so the caller refreshes the grid.
     */
    public void setList(List<AppConfigBean> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Binding stops early for an empty list or a null entry, which leaves a recycled row
        // showing its previous content.
        if (list == null || list.size() <= 0 || list.get(position) == null) {
            return;
        }
        holder.tvName.setText(list.get(position).getAppName());

        if(list.get(position).isChoose()){
            holder.mImgChoose.setImageResource(R.mipmap.icon_app_selected);
        }else{
            holder.mImgChoose.setImageResource(R.mipmap.icon_app_noselect);
        }

        holder.ll_del.setVisibility(View.VISIBLE);
        // The listener is read at click time, but the position is the one captured when the row
        // was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(position);
                }
            }
        });
        // The transform gets 6 and CornerType.ALL, so all four corners of the loaded icon are
        // rounded.
        RequestOptions options = new RequestOptions()
                .transform(new GlideRoundedCornersTransform(mContext, 6, GlideRoundedCornersTransform.CornerType.ALL));
        if (!TextUtils.isEmpty(list.get(position).getAppIcon())) {
            // A non-empty icon string is loaded by Glide with the rounding; otherwise getImgSource
            // has to supply a drawable resource id, which is shown unrounded.
            Glide.with(holder.itemView.getContext()).load(list.get(position).getAppIcon()).apply(options).into(holder.mImg);
        } else {
            holder.mImg.setImageResource(list.get(position).getImgSource());
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_app_logo, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mImgChoose;
        LinearLayout ll_del;
        TextView tvName;

        ViewHolder(View rootView) {
            super(rootView);
            setIsRecyclable(true);
            mImg = rootView.findViewById(R.id.img_details);
            ll_del = rootView.findViewById(R.id.ll_del);
            mImgChoose=rootView.findViewById(R.id.img_back);
            tvName = rootView.findViewById(R.id.tv_name);
        }
    }


    public interface onDelPicClickListener {
        public void onDelPicClick(int position);
    }

    public interface onAddPicClickListener {
        public void onAddPicClick();
    }

    /**
     * Receives the index captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
