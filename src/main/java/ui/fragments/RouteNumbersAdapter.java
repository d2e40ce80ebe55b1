/*
 * Pager adapter with one page per transport type that is enabled in the shown-transport setting
 * and has a schedule, as long as a last update is recorded. The constructor fills the parallel
 * routes and labels lists, then widens itemWidth by the widest label. getItem builds a
 * TransportResultsFragment for the transport at a position, and getPageTitle returns the matching
 * label. configureItemView styles a tab view with fixed icon size, bold text and a shadow whose
 * color depends on the theme.
 */
package ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import by.braverel.transport.R;

import app.stop.Setting;
import app.stop.TransportType;

import app.repository.LastUpdateRepository;
import app.repository.ScheduleRepository;
import app.repository.SettingRepository;

import theme.ThemeCache;

import app.ui.transport.LocaleManager;
import app.ui.transport.TransportViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RouteNumbersAdapter extends FragmentPagerAdapter {

    /**
     * routes and labels are parallel: labels at index i is the title for the TransportType at
     * index i of routes, so both must always be added to together.
     */
    public final ArrayList routes;
    public final ArrayList<String> labels;
    public final Context context;
    /**
     * Pixel width of one tab item: icon width plus triple margin, plus the widest label when any
     * exist.
     */
    public int itemWidth;

    public RouteNumbersAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.routes = new ArrayList();
        this.labels = new ArrayList<>();
        int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.image_width);
        itemWidth = iconWidth + context.getResources().getDimensionPixelSize(R.dimen.image_triple_margin);

        routes.clear();
        labels.clear();
        for (TransportType transport : SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT).getTransportTypes()) {
            // The last-update check does not depend on the transport, so with no recorded update
            // the adapter has no pages at all.
            if (ScheduleRepository.isTransportExists(transport) && LastUpdateRepository.getLastUpdate() != null) {
                this.routes.add(transport);
                // Each transport needs a string resource named after its lowercased enum name;
                // getIdentifier returns 0 when no such resource exists, and getString would then
                // throw. The found text is uppercased in the current locale.
                this.labels.add(context.getString(context.getResources().getIdentifier(transport.name().toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()), "string", context.getPackageName())).toUpperCase(LocaleManager.INSTANCE.getCurrentLocale()));
            }
        }

        // Widen the item by the widest label
        if (!labels.isEmpty()) {
            int tabWidth = itemWidth;

            Iterator iterator = labels.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            // The first label's width seeds the running maximum. For example, labels measuring 40,
            // 72 and 55 pixels at size 16 leave 72, so itemWidth grows by 72.
            int width = TransportViews.INSTANCE.measureTextWidth(context, (String) iterator.next(), (float) 16);
            while (iterator.hasNext()) {
                int newWidth = TransportViews.INSTANCE.measureTextWidth(context, (String) iterator.next(), (float) 16);
                if (width < newWidth) {
                    width = newWidth;
                }
            }
            itemWidth = tabWidth + width;
        }
    }

    public void configureItemView(View view) {
        TextView textView = null;
        ImageView imageView = view.findViewById(R.id.route_image);
        ViewGroup.LayoutParams params = null;
        // Both the image and the text view are optional; each styling step is skipped when its
        // view or layout params are absent.
        if(imageView != null) {
            params = imageView.getLayoutParams();
        }

        if (params != null) {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.image_width);
        }

        if (params != null) {
            params.height = context.getResources().getDimensionPixelSize(R.dimen.image_height);
        }

        if (imageView != null) {
            imageView.setLayoutParams(params);
        }

        textView = view.findViewById(R.id.route_numbers);
        if(textView != null) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        view.setAlpha(1);

        if(textView != null) {
            // The theme setting is read once and cached; a failed read counts as false
            if (ThemeCache.darkTheme == null) {
                Boolean value;
                try {
                    value = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                } catch (Exception e) {
                    value = Boolean.FALSE;
                }
                // ThemeCache.darkTheme is shared with TransportTabsAdapter, so whichever adapter
                // styles a view first fills it for both.
                ThemeCache.darkTheme = value;
            }
            Boolean theme = ThemeCache.darkTheme;
            // Dark theme gives the light primary color, otherwise the dark color, drawn as a
            // shadow with radius 1 and no offset.
            textView.setShadowLayer(1, 0, 0, ContextCompat.getColor(context, theme.booleanValue() ? R.color.colorPrimary_Light : R.color.colorDark));
        }
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid positions run from 0 to getCount() - 1, because labels has the same size as
        // routes.
        return (CharSequence) labels.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // The page fragment gets its transport as a Serializable argument under the key
        // "transport".
        TransportType transport = (TransportType) routes.get(position);
        Fragment fragment = new TransportResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("transport", transport);
        fragment.setArguments(bundle);
        return fragment;
    }
}
