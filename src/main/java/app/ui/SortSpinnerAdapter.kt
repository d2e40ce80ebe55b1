package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.repository.SettingRepository
import app.stop.Setting
import theme.ThemeCache
import by.braverel.transport.R

/**
 * Each sort name appears twice, ascending then descending, except the last, which appears once, so
 * the count is 2n - 1.
 */
class SortSpinnerAdapter(
        private val context: Context,
        private val sortNames: Array<String>,
        private val selectedIndex: Int // индекс выбранного пункта
) : BaseAdapter() {

	/**
	 * Изменение цвета выбранного пункта спиннера.
	 *
	 * @param position    position
	 * @param convertView convertView
	 * @param viewGroup   viewGroup
	 * @return Spinner
	 */
	override fun getDropDownView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
		// BaseAdapter's drop-down view comes from getView, so only the selected row's background
		// is changed here.
		val v = super.getDropDownView(position, convertView, viewGroup)
		if (position == selectedIndex) {
			// значение темы читается из настроек один раз и кэшируется
			if (ThemeCache.isDarkTheme == null) {
				ThemeCache.isDarkTheme = try {
					SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean()
				} catch (e: Exception) {
					false
				}
			}
			// Non-null here because it was assigned just above when missing.
			val darkTheme = ThemeCache.isDarkTheme!!
			v.setBackgroundResource(if (darkTheme) R.color.colorWalk_Light else R.color.colorPrimaryDark_Light)
		}
		return v
	}

	/**
	 * Заполняем элемент спиннера содержимым.
	 *
	 * @param pos         позиция
	 * @param convertView convertView
	 * @param parent      parent
	 * @return Spinner
	 */
	@SuppressLint("InflateParams", "ViewHolder")
	override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
		val view = LayoutInflater.from(context).inflate(R.layout.item_spinner_favorite_sort, null, false) as LinearLayout
		// название
		val textView = view.findViewById<TextView>(R.id.sort_name)
		// pos / 2 maps both entries of a pair to one name; for example, positions 4 and 5 both
		// show sortNames[2].
		textView.text = sortNames[pos / 2]
		// изображение
		if (pos != 6) {
			val imageView = view.findViewById<ImageView>(R.id.sort_image)
			// Even positions are ascending and odd positions are descending.
			val icon = context.theme.obtainStyledAttributes(intArrayOf(if (pos % 2 == 0) R.attr.icon_sort_asc else R.attr.icon_sort_desc)).getResourceId(0, -1)
			imageView.setImageResource(icon)
		} else {
			val imageView = view.findViewById<ImageView>(R.id.sort_image)
			imageView.visibility = View.GONE
		}
		return view
	}

	/**
	 * Получение количества пунктов спиннера.
	 *
	 * @return количество пунктов
	 */
	override fun getCount(): Int {
		return sortNames.size * 2 - 1
	}

	/**
	 * Получение пустого объекта для пункта спиннера.
	 *
	 * @param pos позиция
	 * @return пустой объект
	 */
	override fun getItem(pos: Int): Any {
		// A new placeholder is returned each call; nothing here reads items.
		val dummy = Any()
		return dummy
	}

	/**
	 * Получение идентификатора элемента.
	 *
	 * @param arg0 arg0
	 * @return позиция
	 */
	override fun getItemId(arg0: Int): Long {
		// The id equals the position.
		return arg0.toLong()
	}
}

// First-commit spellings of members, kept through file-private aliases.
private var ThemeCache.isDarkTheme: Boolean?
	get() = darkTheme
	set(value) { darkTheme = value }
