/*
 * Binds one avatar image per string in a list the caller owns. Each string is turned into a full
 * image URL and loaded with Glide into a holder that finds its ImageView once at creation. The
 * item count always follows the list's current size.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

/**
 * The row of viewers' avatars on the live screen. It shows the caller's list, which the caller
 * fills and refreshes.
 */
public class LiveHeadAdapter extends RecyclerView.Adapter<LiveHeadAdapter.HeadViewHolder> {

    private final Context context;
    /**
     * Stored by reference and never changed here. After changing it, the caller must call a notify
     * method for the row to update.
     */
    private final List<String> heads;

    public LiveHeadAdapter(Context context, List<String> heads) {
        this.context = context;
        this.heads = heads;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_head, parent, false));
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        // Each entry is an image path that SimpleUtils turns into a URL.
        Glide.with(context).load(SimpleUtils.getImageUrl(heads.get(position))).into(holder.head);
    }

    @Override
    public int getItemCount() {
        return heads.size();
    }

    static class HeadViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;

        HeadViewHolder(View view) {
            super(view);
            // The view is looked up once per holder rather than on every bind.
            head = (ImageView) view.findViewById(R.id.iv_head);
        }
    }
}
