/*
 * Builds a dialog for typing a favorite's name. The window is made focusable with the keyboard
 * shown, and the text field takes focus. The field shows a themed delete icon only while it holds
 * text. The OK button hands the fragment, field and dialog to FavoriteNameOkListener, which
 * delivers the name, and the dialog is sized through TransportViews.applyDialogLayout before it is
 * returned.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import app.ui.transport.TransportViews;
import by.braverel.transport.R;
import kotlin.jvm.internal.Intrinsics;
import ui.fragments.ClearTextTouchListener;

public final class FavoriteNameDialogFragment extends DialogFragment {

    public interface NameCallback {
        void onNameSelected(String name);
    }

    @Override
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        //let the dialog take focus and the input method
        Window window = dialog.getWindow();
        // Clearing both flags lets the dialog window take focus and use the input method, which
        // the visible soft input mode set next depends on.
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //show the keyboard
        Window window2 = dialog.getWindow();
        if (window2 != null)
            window2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //set the custom dialog layout
        dialog.setContentView(R.layout.popup_favorite_name);

        final TextInputEditText editText = dialog.findViewById(R.id.popup_favorite_name_value);
        // The view is made focusable in touch mode before requestFocus, because while the device
        // is in touch mode a focus request on a view without that flag is refused.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Null and zero-length text both count as empty and remove the icon.
                final boolean isEmpty = (s == null || s.length() == 0);
                if (!isEmpty) {
                    // show the delete icon at the end of the field
                    final Fragment fragment = FavoriteNameDialogFragment.this;
                    Intrinsics.checkNotNullExpressionValue(editText, "editText");
                    final TextView textView = editText;
                    final Context context = fragment.requireContext();
                    // The icon comes from the theme attribute icon_delete, so its resource can
                    // differ per theme. getResourceId returns -1 if the attribute is unset, and
                    // the TypedArray is recycled as soon as the id has been read.
                    final TypedArray array = fragment.requireContext().getTheme()
                            .obtainStyledAttributes(new int[]{R.attr.icon_delete});
                    Intrinsics.checkNotNullExpressionValue(array, "context.theme.obtainStyl\u2026es(intArrayOf(attribute))");
                    final int resourceId = array.getResourceId(0, -1);
                    array.recycle();
                    final Drawable drawable = ContextCompat.getDrawable(context, resourceId);
                    if (drawable != null) {
                        // setCompoundDrawables draws with the drawable's own bounds, so a square
                        // of search_sort_icon_size is set here; a null drawable just leaves the
                        // end slot empty.
                        drawable.setBounds(0, 0,
                                (int) fragment.getResources().getDimension(R.dimen.search_sort_icon_size),
                                (int) fragment.getResources().getDimension(R.dimen.search_sort_icon_size));
                    }
                    textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Intrinsics.checkNotNullExpressionValue(editText, "editText");
                    final TextView textView2 = editText;
                    textView2.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        editText.setOnTouchListener(ClearTextTouchListener.INSTANCE);
        final AppCompatButton okButton = dialog.findViewById(R.id.popup_favorite_name_ok_button);
        // The listener gets the dialog so it can hide the keyboard and dismiss the dialog after
        // reporting the name.
        okButton.setOnClickListener(new FavoriteNameOkListener(this, editText, dialog));

        TransportViews.applyDialogLayout(dialog, 0.85, 0.5, 8);

        return dialog;
    }

    public static final int DEFAULT_VALUE = 0;

}
