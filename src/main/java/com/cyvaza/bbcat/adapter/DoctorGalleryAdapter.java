/*
 * Shows a list of hospital experts as cards with avatar, name, department and position. The cards
 * are backed by a list that the caller passes in and keeps. The constructor stores the list and an
 * inflater. RecyclerView then calls getItemCount, onCreateViewHolder and onBindViewHolder, and
 * each bound card forwards a tap to the optional listener with the card's adapter position.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.HospitalDetailVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

public class DoctorGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional; while it is null, taps on cards are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mInflater;
    private List<HospitalDetailVo.Expert> hospital_expert;
    private Context mContext;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public DoctorGalleryAdapter(Context context, List<HospitalDetailVo.Expert> list) {
        this.mContext = context;
        this.hospital_expert = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Callback for a tapped card; the int it receives is the adapter position captured in
     * onBindViewHolder, not a field of the expert.
     */
    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_hospital_doctor, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HospitalDetailVo.Expert expert = hospital_expert.get(position);
        // The avatar is loaded through the application context, so the request is not bound to the
        // Activity held in mContext, and centerCrop makes the image fill the view.
        DrawableRequestBuilder<String> requestBuilder = Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(expert.getAvatar())).centerCrop();
        // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        requestBuilder.into(itemHolder.iv_avatar);
        itemHolder.tv_name.setText(expert.getExport_name());
        itemHolder.tv_subject.setText(expert.getExport_depart());
        itemHolder.tv_job.setText(expert.getExport_position());
        // A new listener is set on every bind, so a recycled card reports the position it is bound
        // to now rather than one from an earlier binding.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        if (hospital_expert == null) {
            return 0;
        }
        return hospital_expert.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_subject;
        TextView tv_job;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_subject = (TextView) itemView.findViewById(R.id.tv_subject);
            tv_job = (TextView) itemView.findViewById(R.id.tv_job);
        }
    }
}
