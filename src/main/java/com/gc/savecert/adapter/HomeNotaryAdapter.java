/*
 * Lists notary items as text rows, showing each item's notarial name in home_item_layout. The list
 * comes from the constructor and is held by reference, so changes to it show after a notify call.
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
import com.gc.savecert.bean.NotaryInfo;

import java.util.ArrayList;

public class HomeNotaryAdapter extends RecyclerView.Adapter<HomeNotaryAdapter.OrderHolder> {
    private Context context;
    private ArrayList<NotaryInfo.NotaryItem> list = new ArrayList<>();

    public HomeNotaryAdapter(Context context, ArrayList<NotaryInfo.NotaryItem> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeNotaryAdapter.OrderHolder holder, @SuppressLint("RecyclerView") int position) {
        // The text view is looked up on every bind, since OrderHolder keeps no view references.
        TextView item_text = holder.itemView.findViewById(R.id.home_item_text);
        // Uses the holder's adapter position rather than the bound parameter, which is why the
        // parameter carries the lint suppression.
        item_text.setText(list.get(holder.getAdapterPosition()).getNotarialName());
    }

    @NonNull
    @Override
    public HomeNotaryAdapter.OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_item_layout, parent, false);
        return new HomeNotaryAdapter.OrderHolder(view);
    }

    public class OrderHolder extends RecyclerView.ViewHolder {

        public OrderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
