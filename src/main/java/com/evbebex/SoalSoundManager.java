/*
 * Wraps a SoundPool stream. stop halts the current stream only once loaded is set, and release
 * frees the pool and clears the sound-id map, nulling both so that repeated release calls do
 * nothing.
 */
package com.evbebex;

import android.media.SoundPool;

import java.util.HashMap;

public class SoalSoundManager {
	
	private int streamId;
	
	 public SoundPool soundPool;
	 private HashMap<Integer, Integer> soundIds;
	 
	 private boolean playing;
	 private boolean loaded;
	 
	public void stop() {
		if (loaded) {
			playing = false;
			soundPool.stop(streamId);
		}
	}
	 
	 public void release(){
	        if(loaded){
	            playing = false;
	            if(soundPool!=null){
	                soundPool.release();
	                soundPool = null;
	            }
	        }
	       
	        if(soundPool!=null){
	            soundPool.release();
	            soundPool = null;
	        }
	       
	        if(soundIds!=null){
	            soundIds.clear();
	            soundIds = null;
	        }
	       
	        
	    }	 
	
}
