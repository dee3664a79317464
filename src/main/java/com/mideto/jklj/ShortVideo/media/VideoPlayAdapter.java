/*
 * Base adapter for VideoPlayRecyclerView, which calls onPageSelected with the position and view of
 * the page the list has snapped to.
 */
package com.mideto.jklj.ShortVideo.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a VideoPlayRecyclerView, told which page the user has settled on.
 */
public abstract class VideoPlayAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void onPageSelected(int position, View view);
}
