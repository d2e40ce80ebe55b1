/*
 * Stateless shared touch listener that makes the trailing drawable area of a TextInputEditText act
 * as a clear button.
 */
package ui.fragments;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class ClearTextTouchListener implements View.OnTouchListener {

    public static final ClearTextTouchListener INSTANCE = new ClearTextTouchListener();

    // A touch on the right-hand drawable area clears the text when the finger is lifted
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (v instanceof TextInputEditText
                && event.getX() >= ((TextInputEditText) v).getWidth() - ((TextInputEditText) v).getTotalPaddingRight()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Editable text = ((TextInputEditText) v).getText();
                if (text == null) {
                    return true;
                }
                text.clear();
            }
            // Every event in that strip is consumed, down and move included, so the field itself
            // never reacts to it.
            return true;
        }
        return false;
    }
}
