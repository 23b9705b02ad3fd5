// Stand-in for the Transferee image viewer library (com.hitomi.tilibrary): a plain full-screen
// dialog that shows the tapped picture of the config's list; a tap closes it, a long press goes
// to the config's long-click listener.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

public class Transferee {

    public interface OnTransfereeStateChangeListener {
        void onShow();

        void onDismiss();
    }

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int pos);
    }

    private final Context context;
    private TransferConfig config;
    private Dialog dialog;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Only the picture at the tapped index is shown, with no paging through the list and no zoom
     * from the thumbnail as in the library. A missing config or list, or an index past the list's
     * end, shows nothing.
     */
    public void show(final OnTransfereeStateChangeListener listener) {
        if (config == null || config.getSourceImageList() == null
                || config.getNowThumbnailIndex() >= config.getSourceImageList().size()) {
            return;
        }
        final int index = config.getNowThumbnailIndex();
        final ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (config.getLongClickListener() != null) {
                    config.getLongClickListener().onLongClick(imageView, index);
                }
                return true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        if (config.getImageLoader() != null) {
            config.getImageLoader().loadImage(config.getSourceImageList().get(index), imageView);
        }
        dialog.show();
        if (listener != null) {
            listener.onShow();
        }
    }

}
