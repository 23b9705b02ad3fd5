package com.cyvaza.bbcat.widget.TimeDateSelectView.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * the count arr length
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Returns the wheel item by index
	 * @param index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * the  item's max length
	 * @return the maximum length of wheel item
	 */
	int getMaximumLength();
}
