/*
 * Builds the screen that prompts the user to download transit data. It blocks while checking
 * whether the last update is stale, and shows either the first-update text or the
 * long-time-no-update text. It pushes the view below the action bar, shows a top border only in
 * the dark theme, and wires the button to schedule an update. The nested helper removes this
 * fragment from a manager by its tag.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;
import by.braverel.transport.app.App;
import app.repository.LastUpdateStaleCheck;
import app.repository.SettingRepository;
import app.stop.Setting;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import theme.ThemeCache;

public final class UpdateFragment extends Fragment {

    public static final UpdateFragmentHelper HELPER = new UpdateFragmentHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);

        Boolean updateIsLong;
        try {
            // runBlocking halts view creation until the staleness check returns, so the right text
            // is chosen before the view is returned.
            updateIsLong = (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> new LastUpdateStaleCheck().isNotUpdatedLongTime(cont));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Exactly one of the two messages stays visible: the long-time text when the data is
        // stale, and the initial text otherwise.
        if (updateIsLong) {
            ((TextView) view.findViewById(R.id.init_update_text)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.long_time_update_text)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.init_update_text)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.long_time_update_text)).setVisibility(View.GONE);
        }

        // keep the view below the action bar
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Layout params come from the container passed to inflate. When the container is null,
        // none are set, the check fails, and no margin is added.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            TypedValue typedValue = new TypedValue();
            App.Accessors accessors = App.accessors;
            // The action bar height resolves to a dimension, which is converted to pixels for the
            // current display. When the theme lacks the attribute, the margin is 0.
            int topMargin = accessors.getApp().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
                    ? TypedValue.complexToDimensionPixelSize(typedValue.data, accessors.getApp().getResources().getDisplayMetrics())
                    : 0;
            marginLayoutParams.setMargins(0, topMargin, 0, 0);
            view.requestLayout();
        }
        // The theme flag is read from settings once and cached in ThemeCache. Any exception while
        // reading it falls back to the light theme.
        if (ThemeCache.darkTheme == null) {
            Boolean darkTheme;
            try {
                darkTheme = SettingRepository.INSTANCE.getSettingByCode(Setting.SETTING_THEME).getBoolean();
            } catch (Exception ignored) {
                darkTheme = false;
            }
            ThemeCache.darkTheme = darkTheme;
        }
        Boolean isDarkTheme = ThemeCache.darkTheme;
        View topBorder = view.findViewById(R.id.top_border);
        // The border is made visible only for the dark theme; otherwise it keeps whatever
        // visibility the layout gives it.
        if (isDarkTheme)
            topBorder.setVisibility(View.VISIBLE);

        AppCompatButton button = view.findViewById(R.id.button_update);
        button.setOnClickListener(UpdateButtonListener.INSTANCE);

        return view;
    }

    /**
     * Removes the fragment added under "update_fragment_tag", and does nothing when no fragment
     * has that tag.
     */
    public static final class UpdateFragmentHelper {
        public final void removeUpdateFragment(FragmentManager fragmentManager) {
            Fragment fragment = fragmentManager.findFragmentByTag("update_fragment_tag");
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }
}
