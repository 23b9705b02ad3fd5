/*
 * Stand-in for UltimateRecyclerView's row holder (the library's old 0.3.x form, which Maven
 * Central does not serve): a plain RecyclerView holder.
 */
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UltimateRecyclerviewViewHolder extends RecyclerView.ViewHolder {

    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }
}
