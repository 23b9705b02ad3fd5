/*
 * Tools home screen whose setup does nothing and whose layout resource id is 0.
 */
package com.cyvaza.bbcat.activity.tools;

import com.cyvaza.bbcat.SimpleActivity;

/*
   其他工具主页：
 */

public class ToolsMainActivity extends SimpleActivity {
    @Override
    public void initBusiness() {
    }

    @Override
    public int setLayoutResID() {
        return 0;
    }
}
