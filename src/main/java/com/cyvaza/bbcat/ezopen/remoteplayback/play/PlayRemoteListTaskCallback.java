/*
 * Receives results from a remote playback task: playback started, an exception with codes, a
 * password failure for a cloud or local file, task end, and snapshot or recording outcomes.
 */
package com.cyvaza.bbcat.ezopen.remoteplayback.play;

import com.videogo.openapi.bean.resp.CloudFile;
import com.videogo.remoteplayback.RemoteFileInfo;

public interface PlayRemoteListTaskCallback {
	void playSucess();
	void playException(int player,int responseCode,String errorCode);
	void playCloudPasswordError(CloudFile cloudFile);
	void playLocalPasswordError(RemoteFileInfo remoteFileInfo);
	void playTaskOver(int player);
	void capturePictureSuccess(String Path);
	void capturePictureFail(int responseCode);
	void startRecordSuccess(String Path);
	void startRecordFail(int responseCode);
}
