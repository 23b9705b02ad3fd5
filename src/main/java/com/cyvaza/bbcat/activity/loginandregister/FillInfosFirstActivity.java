package com.cyvaza.bbcat.activity.loginandregister;

import com.cyvaza.bbcat.MainActivity;

/**
 * The personal info filled in right after registration; once saved the app's main screen opens.
 */
public class FillInfosFirstActivity extends PersonInfosActivity {

    @Override
    protected void onSaved() {
        skip(MainActivity.class);
        finish();
    }
}
