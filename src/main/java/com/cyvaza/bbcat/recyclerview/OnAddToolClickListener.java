/*
 * Callback that receives the MenuItem whose add-tool control was clicked.
 */
package com.cyvaza.bbcat.recyclerview;

import com.cyvaza.bbcat.bean.MenuItem;

public interface OnAddToolClickListener
{
    void ItemAddToolClick(MenuItem menuItem);
}
