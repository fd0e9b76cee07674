/*
 * Untitled dialog showing the name-input layout; callers attach the submit button's handler after
 * construction, and an optional listener is told when the back key is released.
 */
package com.bravorio.fruitslice.api.scoreclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.bravorio.fruitslice.R;

public class InputNameDialog extends Dialog {
    private OnBackPressedListener _listener;

    public InputNameDialog(Context context) {
        super(context, R.style.Theme_Dialog_NoTitle);
        init();
    }

    public InputNameDialog(Context context, OnBackPressedListener listener) {
        this(context);
        _listener = listener;
    }

    private void init() {
        setContentView(R.layout.dialog_input_name);
    }

    /**
     * Looks the button up in the content view set by init(), so the layout must hold
     * dialog_submit_btn.
     */
    public void setOnSubmitBtnClickListener(View.OnClickListener listener) {
        ImageButton submitBtn = (ImageButton) findViewById(R.id.dialog_submit_btn);
        submitBtn.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // After the listener runs, normal dialog key-up handling still follows.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (_listener != null) {
                    _listener.OnBackPressed();
                }
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

}
