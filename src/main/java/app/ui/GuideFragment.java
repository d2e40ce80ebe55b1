/*
 * Shows the step-by-step guide as overlay fragments over the main activity. GuideLauncher puts
 * page 1 on screen and records in preferences that the guide for the current view type was seen.
 * Each page picks its layout by number and view type, wires its skip and next buttons, and moves
 * some blocks below the action bar. NextGuideClickListener then replaces one page with the next
 * under the same tag.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.repository.SettingRepository;
import app.stop.Setting;
import app.ui.click.SettingClickListener;
import by.braverel.transport.R;
import by.braverel.transport.app.App;

public final class GuideFragment extends Fragment {

    /**
     * Shared entry point for showing and dismissing the guide; it holds no state.
     */
    public static final GuideLauncher launcher = new GuideLauncher();

    /**
     * Page number, starting at 1; saved with the instance state and read back in onCreateView.
     */
    public int guideIndex = 1;

    public static final class GuideLauncher {
        public final void showGuide(FragmentManager fragmentManager) {
            // Any guide already shown is removed first, so only one page carries the tag.
            dismissGuide(fragmentManager);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("index", 1);
            fragment.setArguments(args);
            fragmentTransaction.add(R.id.main_activity, fragment, "guide_fragment_tag");
            fragmentTransaction.commit();
            SharedPreferences.Editor editor;
            // The view type setting's boolean selects which viewed flag is set, both in App and in
            // preferences; true selects the map guide.
            if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
                App.mapGuideViewed = true;
                editor = App.accessors.getPreferences().edit();
                editor.putBoolean("is_map_guide_viewed", true);
            } else {
                App.listGuideViewed = true;
                editor = App.accessors.getPreferences().edit();
                editor.putBoolean("is_list_guide_viewed", true);
            }
            editor.apply();
        }

        public final void dismissGuide(FragmentManager fragmentManager) {
            // Lookup is by tag, so pages added by NextGuideClickListener under the same tag are
            // found too; with no guide shown nothing happens.
            Fragment fragment = fragmentManager.findFragmentByTag("guide_fragment_tag");
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Sets the block's top margin to the action bar height in pixels, 0 if the theme does not
     * resolve actionBarSize; layouts without margin params are left as they are.
     */
    public final void applyActionBarMargin(View toolbar) {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if (App.accessors.getApp().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                App.accessors.getApp().getResources().getDisplayMetrics());
        }
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams stdLayoutParams)  {
            stdLayoutParams.setMargins(0, actionBarHeight, 0, 0);
            toolbar.requestLayout();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page number comes from saved state first, then from the arguments, then from the
        // field.
        Integer index = savedInstanceState == null ? null : savedInstanceState.getInt("index");
        if (index == null) {
            BaseBundle arguments = getArguments();
            if (arguments == null) {
                index = null;
            } else {
                index = arguments.getInt("index");
            }
            if (index == null) {
                index = guideIndex;
            }
        }
        guideIndex = index;
        boolean mapView = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean();
        Resources resources = getResources();
        // Page 1 always uses the map guide layout; later pages use list layouts only in list mode,
        // so list page 3 resolves fragment_list_guide_3 and map page 3 fragment_map_guide_3. A
        // layout must exist for every page up to the last.
        String layoutName = (guideIndex == 1) || mapView ? "fragment_map_guide_" : "fragment_list_guide_";
        layoutName += guideIndex;
        Context context = getActivity();
        int id = resources.getIdentifier(layoutName, "layout",
            context == null ? null : context.getPackageName());
        View view = inflater.inflate(id, container, false);
        AppCompatButton skipButton = view.findViewById(R.id.skip_button);
        // The map guide has 7 pages and the list guide 5; the last page has nothing left to skip,
        // so its skip button is hidden.
        int count = mapView ? 7 : 5;
        if (guideIndex == count) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setOnClickListener(new SettingClickListener(this, 2));
        }
        AppCompatButton nextButton = view.findViewById(R.id.next_button);
        // The same count bounds the next button, which ends the guide on the last page.
        nextButton.setOnClickListener(new NextGuideClickListener(this, count));
        LinearLayout guideNearest = view.findViewById(R.id.guide_nearest_routes);
        LinearLayout guideTrip = view.findViewById(R.id.guide_trip_buttons);
        // Only some page layouts contain these blocks, hence the null checks.
        if (guideNearest != null) {
            applyActionBarMargin(guideNearest);
        }
        if (guideTrip != null) {
            applyActionBarMargin(guideTrip);
        }
        LinearLayout guideMenu = view.findViewById(R.id.guide_menu);
        // The menu strip is resized to the action bar height rather than pushed below it.
        if (guideMenu != null) {
            int actionBarHeight = 0;
            TypedValue typedValue = new TypedValue();
            if (App.accessors.getApp().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    App.accessors.getApp().getResources().getDisplayMetrics());
            }
            ViewGroup.LayoutParams layoutParams = guideMenu.getLayoutParams();
            layoutParams.height = actionBarHeight;
            guideMenu.setLayoutParams(layoutParams);
        }
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreateView reads first, so a recreated page keeps its number.
        outState.putSerializable("index", guideIndex);
    }
}
