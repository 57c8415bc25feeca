/*
 * A RecyclerView adapter that shows one row per BlockChainBean with its name, creation date and a
 * file-type label mapped from annexType. The list is supplied from outside through setBeanList.
 * Taps on a row are passed to the registered OnItemClickListener as the row's adapter position.
 */
package com.gc.savecert.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.savecert.R;
import com.gc.savecert.bean.BlockChainBean;

import java.util.ArrayList;

/**
 * 记录Adapter
 */

public class BlockChainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "BlockChainAdapter";
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Held by reference and null until setBeanList is called; getItemCount reports zero in that
     * case, so binding is not reached.
     */
    private ArrayList<BlockChainBean> beanList;

    public BlockChainAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        if(beanList==null||beanList.size()==0){
            return 0;
        }
        return beanList.size();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final NormalHolder normalHolder = (NormalHolder) holder;
        // The holder's adapter position, not the position argument, picks the bean.
        final int label = normalHolder.getAdapterPosition();
        final BlockChainBean bean = beanList.get(label);
        if (bean == null) return;
        normalHolder.mTvFileName.setText(bean.getName());
        normalHolder.mTvTime.setText(bean.getCreateDate());
        // The raw code is shown first, then replaced by the switch below. A null annexType
        // is switched on as an empty code.
        normalHolder.mTvFileType.setText(bean.getAnnexType());
        // For example, "2" shows 被证明文件, while any code other than "1", "2" or "3" shows 其他.
        switch (bean.getAnnexType() == null ? "" : bean.getAnnexType()) {
            case "1":
                normalHolder.mTvFileType.setText("公证书");
                break;
            case "2":
                normalHolder.mTvFileType.setText("被证明文件");
                break;
            case "3":
                normalHolder.mTvFileType.setText("公证书附件");
                break;
            default:
                normalHolder.mTvFileType.setText("其他");
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_block_chain, parent, false);
        return new NormalHolder(view);
    }

    /**
     * Only stores the list and does not notify the adapter, so the caller must trigger a refresh
     * such as notifyDataSetChanged after setting or changing it.
     */
    public void setBeanList(ArrayList<BlockChainBean> beanList){
        this.beanList = beanList;
    }

    public class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTvFileName;
        private TextView mTvTime;
        private TextView mTvFileType;

        @SuppressLint("StringFormatMatches")
        public NormalHolder(View view) {
            super(view);
            // A non-recyclable holder is not put back into the pool for reuse by other rows.
            setIsRecyclable(false);
            mTvFileName = view.findViewById(R.id.tv_filename);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvFileType = view.findViewById(R.id.tv_filetype);
            view.setOnClickListener(this);
        }



        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder is
                // not bound to data, and that value is passed on unchanged.
                int position = getAdapterPosition();
                mListener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

}
