/*
 * Keeps the right compound drawable in step with the text: a TextWatcher re-runs updateClearButton
 * after every edit. onTouchEvent treats a finger lifted over that drawable's area as a request to
 * empty the field, and emptying it hides the button through the same watcher.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button: while it holds text, an "x" is shown as the right compound
 * drawable, and tapping it empties the field.
 */
public class ClearableEditText extends EditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds must be set by hand because setCompoundDrawables uses them as given; a 40 px text
        // size gives a 48 px square icon.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // switched.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test runs on ACTION_UP only. With width 500, right padding 20 and a 48 px icon,
        // x at or beyond 432 clears the field; every other event goes to EditText.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Emptying the text fires afterTextChanged, which removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
