/*
 * Shows VideoEntry items as RecyclerView rows, each with a thumbnail that Picasso loads and a play
 * overlay. Binding stores each row's position as the row view's tag. The adapter is the click
 * listener for every row, so onClick reads that tag and passes the view and position to the
 * registered OnItemClickListener.
 */
package com.app.videoapp.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.videoapp.help.VideoEntry;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.enjoy.newyearstatus.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    Context context;
    public ArrayList<VideoEntry> items;
    int columns;

    public VideoAdapter(Context context, ArrayList<VideoEntry> categoryList) {
        this.context = context;
        this.items = categoryList;
        // Masking screenLayout leaves only the size class, one of the
        // Configuration.SCREENLAYOUT_SIZE_* values; it is read once here and never recomputed.
        columns = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        return inflateViewHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        loadThumbnail((ViewHolder) holder,i);
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called; onClick drops clicks while it is null.
     */
    private OnItemClickListener listener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The image loads asynchronously, showing the loading drawable meanwhile and the novideo
     * drawable on failure, and the overlay is visible only after a successful load. The position
     * tag is set at once, before the image arrives, and onClick depends on it.
     */
    public void loadThumbnail(final ViewHolder holder, int postion) {
        Picasso.with(context)
                .load(items.get(postion).getVideoThumb())
                .placeholder(R.drawable.loading)
                .error(R.drawable.novideo)
                .into(holder.thumbnail, new Callback() {


                    @Override
                    public void onSuccess() {
                        holder.playOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.playOverlay.setVisibility(View.INVISIBLE);
                    }
                });
        holder.itemView.setTag(postion);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, playOverlay;
        RelativeLayout background;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            playOverlay = (ImageView) itemView.findViewById(R.id.playtransparant_thumb);
            background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View thumbnail;
        // After the mask, 3 equals Configuration.SCREENLAYOUT_SIZE_LARGE, so only large screens
        // get row_collection_large; small, normal, xlarge and undefined all use row_collection.
        switch (columns) {
            case 3:
                thumbnail = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_collection_large, viewGroup, false);
                break;
            default:
                thumbnail = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_collection, viewGroup, false);
                break;
        }
        ViewHolder thumbnailViewHolder = new ViewHolder(thumbnail);
        thumbnail.setOnClickListener(this);
        return thumbnailViewHolder;
    }

    @Override
    public void onClick(View view) {
        // The tag is the position boxed by loadThumbnail, so the reported position comes from the
        // row's latest bind.
        if (listener != null)
            listener.onItemClick(view, (int) view.getTag());
    }
}
