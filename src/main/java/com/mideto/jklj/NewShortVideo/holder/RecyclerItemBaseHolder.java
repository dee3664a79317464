/*
 * ViewHolder for a feed page that also carries a reference to the adapter that binds it, set
 * through setRecyclerBaseAdapter after construction.
 */
package com.mideto.jklj.NewShortVideo.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Page holder that keeps the adapter it is bound by.
 */
public class RecyclerItemBaseHolder extends RecyclerView.ViewHolder {
    private RecyclerView.Adapter recyclerBaseAdapter;

    public RecyclerItemBaseHolder(View itemView) {
        super(itemView);
    }

    public void setRecyclerBaseAdapter(RecyclerView.Adapter recyclerBaseAdapter) {
        this.recyclerBaseAdapter = recyclerBaseAdapter;
    }
}
