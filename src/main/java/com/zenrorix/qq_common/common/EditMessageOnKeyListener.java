package com.zenrorix.qq_common.common;

import android.view.KeyEvent;
import android.view.View;

public class EditMessageOnKeyListener implements View.OnKeyListener {
    private final String LOG_TAG = EditMessageOnKeyListener.class.getSimpleName();

    // Consumes the Enter key so it does not insert a line break
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // True for Enter on both key down and key up, so the view never handles Enter; other keys
        // pass through.
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
