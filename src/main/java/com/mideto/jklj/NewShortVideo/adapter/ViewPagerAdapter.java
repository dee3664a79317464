/*
 * Shows a list of ShortVideoInfo entries in a RecyclerView, one item view per video.
 * onCreateViewHolder inflates layout_viewpager2_item and wraps it in a RecyclerItemNormalHolder.
 * onBindViewHolder gives that holder this adapter and the entry at the bound position. It then
 * keeps the player the holder returns, so gsyVideoPlayer and getgsyVideoPlayer always reflect the
 * most recent bind.
 */
package com.mideto.jklj.NewShortVideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.jklj.NewShortVideo.entity.ShortVideoInfo;
import com.mideto.jklj.NewShortVideo.holder.RecyclerItemNormalHolder;
import com.mideto.jklj.NewShortVideo.video.SampleCoverVideo;
import com.mideto.jklj.R;

import java.util.List;

public class ViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "ViewPagerAdapter";//标识
    private List<ShortVideoInfo> itemDataList = null;//数据列表
    private Context context = null;//上下文


    /**
     * Replaced on every onBindViewHolder, so it holds the player of whichever item was bound last.
     * That is not necessarily the item on screen.
     */
    public SampleCoverVideo gsyVideoPlayer;//当前视频播放器

    public SampleCoverVideo getgsyVideoPlayer() {
        return gsyVideoPlayer;
    }


    /**
     * 视频列表构造器
     *
     * @param context      上下文
     * @param itemDataList 视频数据
     */
    public ViewPagerAdapter(Context context, List<ShortVideoInfo> itemDataList) {
        // The list reference is kept as given, so getItemCount and onBindViewHolder read its
        // current contents on each call.
        this.itemDataList = itemDataList;
        this.context = context;
    }

    /**
     * 创建列表
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_viewpager2_item, parent, false);
        return new RecyclerItemNormalHolder(context, view);
    }

    /**
     * 绑定视频信息
     *
     * @param holder   面板
     * @param position 当前索引
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is safe only because onCreateViewHolder creates this holder type for every view
        // type.
        RecyclerItemNormalHolder recyclerItemNormalHolder = (RecyclerItemNormalHolder) holder;
        recyclerItemNormalHolder.setRecyclerBaseAdapter(ViewPagerAdapter.this);//绑定数据适配器
        // onBind fills the item from the entry, restores any locally stored like, favorite and
        // follow state for this position, and returns the configured player.
        gsyVideoPlayer = recyclerItemNormalHolder.onBind(position, itemDataList.get(position));
    }

    //列表长度信息
    @Override
    public int getItemCount() {
        return itemDataList.size();
    }

    //item类型
    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so all items share one holder pool. onCreateViewHolder
        // ignores viewType.
        return 1;
    }
}
