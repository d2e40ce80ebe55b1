/*
 * Handles the OK click of the favorite-name dialog: it passes the typed text to the fragment
 * tagged point_address_fragment_tag, hides the keyboard and dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.internal.Intrinsics;

public final class FavoriteNameOkListener implements View.OnClickListener {

    public final FavoriteNameDialogFragment owner;
    public final TextInputEditText editText;
    public final Dialog dialog;

    public FavoriteNameOkListener(FavoriteNameDialogFragment owner, TextInputEditText editText, Dialog dialog) {
        this.owner = owner;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final FavoriteNameDialogFragment owner = this.owner;
        final TextInputEditText editText = this.editText;
        final Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // Whatever fragment holds that tag in the parent fragment manager is cast to NameCallback.
        // If none is attached, the name is dropped but the dialog still closes; a fragment of
        // another type raises ClassCastException.
        final FavoriteNameDialogFragment.NameCallback callback = (FavoriteNameDialogFragment.NameCallback) owner.getParentFragmentManager().findFragmentByTag("point_address_fragment_tag");
        if (callback != null) {
            final Editable text = editText.getText();
            // A null Editable is reported as a null name rather than an empty string.
            callback.onNameSelected(text != null ? text.toString() : null);
        }
        final Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard is set hidden before dismissal, matching the visible mode the dialog
            // set up when it was created.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        dialog.dismiss();
    }
}
