/*
 * A RecyclerView adapter for order rows whose count is fixed at 0, so the list shows nothing and
 * onBindViewHolder is never reached.
 */
package com.gc.savecert.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.savecert.R;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderHolder> {

    private Context context;

    public OrderListAdapter(Context context) {
    }

    @Override
    public int getItemCount() {
        // Returning 0 keeps RecyclerView from creating or binding any holder.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, @SuppressLint("RecyclerView") int position) {

    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder is inflated from item_order_list, and OrderHolder keeps no view references.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
        return new OrderHolder(view);
    }

    public class OrderHolder extends RecyclerView.ViewHolder {
        public OrderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
