/*
 * Callback contract for a title bar, with one method for each side button.
 */
package com.cyvaza.bbcat.api;

/**
 * 标题栏点击监听
 */

public interface ActionBarClickListener {
    public void onLeftClick();

    public void onRightClick();
}
