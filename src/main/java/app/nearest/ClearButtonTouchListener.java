/*
 * Turns touches on the right-hand drawable of a text field into a clear action. When the finger
 * lifts there, the text is emptied and the stored field's compound drawables are removed. Touches
 * elsewhere return false and are left to the view's normal handling.
 */
package app.nearest;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class ClearButtonTouchListener implements View.OnTouchListener {

    public final SearchFragment fragment;
    public final TextInputEditText editText;

    public ClearButtonTouchListener(final SearchFragment fragment, final TextInputEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        if (view instanceof TextInputEditText) {
            TextInputEditText editText_ = (TextInputEditText) view;
            // A touch inside the trailing drawable area acts as the clear button
            if (event.getX() >= (editText_.getWidth() - editText_.getTotalPaddingRight())) {
                // Down and move events in that zone are still consumed by returning true, so only
                // the lift clears the text.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    final Editable text = editText_.getText();
                    if (text != null) {
                        text.clear();
                    }
                    this.editText.setCompoundDrawables(null,
                            null, null, null);
                }
                return true;
            }
        }
        return false;
    }
}
