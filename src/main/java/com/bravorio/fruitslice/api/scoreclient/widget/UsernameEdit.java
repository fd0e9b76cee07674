/*
 * Text field that shows and edits the local user name held by the ScoreClientManager singleton. It
 * stays read-only with the keyboard hidden until tapped; each edit saves the name, and losing
 * focus saves again, with a toast if the name is empty. When saveScore has recorded a score id,
 * every name change is also written to that score. An optional hint text stands in for the default
 * name "me" and maps back to it when saved.
 */
package com.bravorio.fruitslice.api.scoreclient.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManager;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton;

public class UsernameEdit extends EditText {
    private int _scoreId;
    private boolean _showHint = false;

    /**
     * Moves the caret to the end, enables the keyboard and clears a shown hint so typing starts
     * from empty.
     */
    public void startInput() {
        Editable e = getText();
        int len = e.length();
        setSelection(len);
        setCursorVisible(true);
        showIM(true);
        if(_showHint && e.toString().equals(CHANGE_HINT)) setText("");
    }

    public UsernameEdit(Context context) {
        this(context, null);
    }
    public UsernameEdit(Context context, boolean IsShowChangeHint) {
        super(context);
        init(IsShowChangeHint);
    }

    public UsernameEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    public UsernameEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(false);
    }

    /**
     * setText runs before the watcher is added, so loading the stored name does not write it back.
     */
    private void init(boolean IsShowChangeHint) {
        _showHint = IsShowChangeHint;
        ScoreClientManager manager = ScoreClientManagerSingleton.get();
        String username = manager.getLocalUserName();
        if(_showHint && username.equals("me")) username = CHANGE_HINT;
        setText(username);

        addTextChangedListener(_textWatcher);
        setOnFocusChangeListener(_onFocusChangeListener);
        setOnClickListener(_onClickListener);
        setCursorVisible(false);
        showIM(false);
    }

    /**
     * TYPE_NULL keeps the field from taking keyboard input while not editing; TYPE_CLASS_TEXT is
     * restored before the keyboard is requested.
     */
    private void showIM(boolean onOff) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(onOff) {
            setInputType(InputType.TYPE_CLASS_TEXT);
            if (imm != null) {
                imm.showSoftInput(this, 0);
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            setInputType(InputType.TYPE_NULL);
        }

    }

    // Every constructor's instance gets these listeners, set before init() registers them.
    private View.OnFocusChangeListener _onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Enter reaches here through clearFocus; this save may toast about an empty name.
            if(hasFocus == false) {
                setCursorVisible(false);
                showIM(false);
                storeUserName(true);
            }
        }
    };
    private View.OnClickListener _onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startInput();
        }
    };
    private TextWatcher _textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        // Saves without a toast, so an empty field while typing is silently skipped rather than
        // stored.
        @Override
        public void afterTextChanged(Editable s) {
            storeUserName(false);
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                showIM(false);
                clearFocus();
                setCursorVisible(false);
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }



    public void saveScore(double score, int gameId) {
        ScoreClientManager manager = ScoreClientManagerSingleton.get();
        _scoreId = manager.onGamePlayEnded(score, gameId);
    }

    /**
     * Returns false with a toast for a blank name; otherwise stores it and updates the recorded
     * score when _scoreId is not negative. The following setText triggers storeUserName(false),
     * which finds the name already stored.
     */
    public boolean changeUserName(String newUserName) {
        boolean ret = false;

        newUserName = newUserName.trim();
        if(newUserName.length() == 0) { // user name can't be empty
            Toast.makeText(getContext(), NAME_EMPTY, Toast.LENGTH_LONG).show();
        } else {
            ScoreClientManager manager = ScoreClientManagerSingleton.get();
            manager.setLocalUserName(newUserName);
            if(_scoreId >= 0) {
                manager.updateScoreUser(_scoreId, newUserName);
            }
            setText(newUserName);
            ret = true;
        }

        return ret;
    }

    /**
     * A name equal to the stored one is not written, so watcher and focus-loss calls cause one
     * store and score update per actual change.
     */
    private void storeUserName(boolean showToast) {
        ScoreClientManager manager = ScoreClientManagerSingleton.get();
        String newUserName = getText().toString().trim();
        if(_showHint && newUserName.equals(CHANGE_HINT)) {
            newUserName = "me";
        } else if(newUserName.length() == 0) { // user name can't be empty
            if(showToast) {
                Toast.makeText(getContext(), NAME_EMPTY, Toast.LENGTH_LONG).show();
            }
            return;
        }
        String localName = manager.getLocalUserName();
        if(!newUserName.equals(localName)) {
            manager.setLocalUserName(newUserName);
            if(_scoreId >= 0) {
                manager.updateScoreUser(_scoreId, newUserName);
            }
        }
    }

    /**
     * Turning hints on replaces a "me" name with the hint; turning them off leaves the current
     * text.
     */
    public void showHint(boolean show) {
        if(_showHint != show) {
            _showHint = show;
            ScoreClientManager manager = ScoreClientManagerSingleton.get();
            String username = manager.getLocalUserName();
            if(_showHint && username.equals("me")) setText(CHANGE_HINT);
        }
    }

    private static String CHANGE_HINT = "Tap here to input";
    private static String NAME_EMPTY = "Name can't be empty";
    /**
     * Fields already showing the old hint keep it, and startInput and storeUserName no longer
     * recognise it.
     */
    public static void setInputHint(String hint) {
        UsernameEdit.CHANGE_HINT = hint;
    }
    public static void setEmptyNameHint(String hint) {
        UsernameEdit.NAME_EMPTY = hint;
    }

}
