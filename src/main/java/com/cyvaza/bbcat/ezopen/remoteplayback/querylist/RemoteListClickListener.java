/*
 * Receives clicks from the remote list: a tapped item, or a more button at a position, flagged
 * when that content is empty.
 */
package com.cyvaza.bbcat.ezopen.remoteplayback.querylist;

import com.cyvaza.bbcat.ezopen.remoteplayback.bean.ClickedListItem;

public interface RemoteListClickListener {
	public void onListItemClick(ClickedListItem clickedListItem);
	public void onMoreBtnClick(int position, boolean isContentEmpty);
}
