/*
 * Plain holder of a video's ID, title, file path, size and duration.
 */
package com.cyvaza.bbcat.hx;

public class VideoEntity {

	public int ID;
	public String title;
	public String filePath;
	public int size;
	public int duration;

}
