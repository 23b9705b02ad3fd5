package com.cyvaza.bbcat.ezopen.remoteplayback.bean;

/**
 * A tapped recording of the playback list, handed to RemoteListClickListener.
 */
public class ClickedListItem {
}
