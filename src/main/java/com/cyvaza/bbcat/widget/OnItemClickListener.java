/*
 * Callbacks for tapping an item view and for deleting at a position.
 */
package com.cyvaza.bbcat.widget;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View v , int position);

	void onDeleteClick(int p);
}
