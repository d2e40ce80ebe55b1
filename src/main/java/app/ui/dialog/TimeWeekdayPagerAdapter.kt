/*
 * Builds the two pages of a ViewPager: page 0 is a TimePicker and page 1 is a NumberPicker of
 * weekday names. Each page is inflated fresh in instantiateItem and preset from the constructor
 * values. Each picker's change listener is given the adapter itself, which exposes the public
 * PickerListener. Page count and titles both come from the titles list, so the pager has exactly
 * two pages.
 */
package app.ui.dialog

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import by.braverel.transport.R
import app.ui.transport.LocaleManager
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle

/**
 * selectedDay is 1-based: the picker index is selectedDay - 1 over DayOfWeek order, so 1 selects
 * Monday and 7 selects Sunday.
 */
class TimeWeekdayPagerAdapter(@JvmField val listener: PickerListener, titleTime: String, titleWeekday: String, private val hour: Int, private val minute: Int, private val selectedDay: Int) : PagerAdapter() {

    private val titles: MutableList<String> = mutableListOf(titleTime, titleWeekday)

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = collection.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Any position other than 0 gets the weekday page.
        val view = if (position == 0) {
            val timeView = inflater.inflate(R.layout.time_picker, null) as TimePicker
            // The 24-hour mode follows the device's time format setting and is applied before the
            // hour and minute are set.
            timeView.setIs24HourView(DateFormat.is24HourFormat(inflater.context))
            timeView.setOnTimeChangedListener(TimePickerChangeListener(this))
            timeView.hour = hour
            timeView.minute = minute
            timeView
        } else {
            val weekdayView = inflater.inflate(R.layout.weekday_picker, null)
            val weekdayPicker = weekdayView.findViewById(R.id.weekday_picker) as NumberPicker
            // Full weekday names in the LocaleManager locale, Monday first, giving seven entries
            // and so the index range 0..6.
            val values: Array<String> = DayOfWeek.values().map { it.getDisplayName(TextStyle.FULL, LocaleManager.currentLocale) }.toTypedArray()
            weekdayPicker.minValue = 0
            weekdayPicker.maxValue = values.size - 1
            // minValue and maxValue are set first, so the seven names exactly cover the picker's
            // range.
            weekdayPicker.displayedValues = values
            weekdayPicker.value = selectedDay - 1
            weekdayPicker.setOnValueChangedListener(WeekdayPickerChangeListener(this))
            weekdayView
        }
        (collection as ViewPager).addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) container.removeView(obj)
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key object returned by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == `object`
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are upper-cased with the current LocaleManager locale.
        return titles[position].uppercase(LocaleManager.getCurrentLocale())
    }

    interface PickerListener {
        fun onTimeChanged(hour: Int, minute: Int)
        fun onDayChanged(day: Int)
    }

}
