package by.braverel.transport.database

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.AddressDao
import app.db.AddressDataDao
import app.db.FavoriteDao
import app.db.HolidayDao
import app.db.LastUpdateDao
import app.db.LookupDao
import app.db.RouteDao
import app.db.RouteDao2
import app.db.SettingDao
import app.db.ShapeDao
import app.db.StopRouteDao
import app.db.TransferDao
import app.stop.Category
import app.stop.Setting as SettingCode
import app.stop.ValueType
import app.transit.db.RegionEntityDao
import app.transit.db.TransitDao
import app.transit.db.UrbanEntityDao
import by.braverel.transport.app.App
import transit.model.Setting

/**
 * The app's Room database (schema version 30, implemented by the hand-kept [AppDatabase_Impl]).
 * One instance serves the process; it is built on the application context when first used.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun urbanEntityDao(): UrbanEntityDao

    abstract fun transitDao(): TransitDao

    abstract fun regionEntityDao(): RegionEntityDao

    abstract fun routeDao(): RouteDao

    /** The stop DAO. */
    abstract fun routeDao2(): RouteDao2

    abstract fun stopRouteDao(): StopRouteDao

    abstract fun shapeDao(): ShapeDao

    abstract fun settingsDao(): SettingDao

    abstract fun addressDao(): AddressDao

    abstract fun addressDataDao(): AddressDataDao

    abstract fun lastUpdateDao(): LastUpdateDao

    abstract fun favoriteDao(): FavoriteDao

    abstract fun holidayDao(): HolidayDao

    abstract fun transferDao(): TransferDao

    /** The trip "route links" lookups. */
    abstract fun routeLinkDao(): LookupDao

    /** A second stop DAO instance. */
    abstract fun stopDao(): RouteDao2

    companion object SettingsSeeder {

        const val NAME = "transport.db"

        /**
         * The database of the process. A newly created file gets the default settings before any
         * query reads it.
         */
        @JvmField
        val instance: AppDatabase = Room.databaseBuilder(App.instance, AppDatabase::class.java, NAME)
            .addCallback(object : RoomDatabase.Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Runs inside the open, so it writes through db rather than the DAO.
                    for (setting in defaultSettings()) {
                        db.execSQL(
                            "INSERT INTO settings (setting_code, setting_value, setting_type, setting_possible_values, setting_group, setting_position) VALUES (?,?,?,?,?,?)",
                            arrayOf<Any?>(
                                setting.code.name, setting.value, setting.type.name,
                                setting.values?.joinToString(";"), setting.group.name, setting.position
                            )
                        )
                    }
                }
            })
            // the screens read cursors and run blocking queries on the main thread
            .allowMainThreadQueries()
            .build()

        /** Replaces every stored setting with its default. */
        @JvmStatic
        fun seedDefaultSettings() {
            instance.settingsDao().replaceSettings(defaultSettings())
        }

        /**
         * One row per setting code. The position is the code's ordinal, which orders the rows of
         * each group on the settings screen. Numbers are metres (distances), metres per minute
         * (walking speed) and minutes (times).
         */
        fun defaultSettings(): List<Setting> = listOf(
            row(SettingCode.SETTING_DISTANCE, "500", ValueType.NUMBER, "300;500;700;1000;1500", Category.TRIP),
            row(SettingCode.SETTING_SPEED, "80", ValueType.NUMBER, "60;70;80;90;100", Category.TRIP),
            row(SettingCode.SETTING_TRANSFER_DISTANCE, "300", ValueType.NUMBER, "100;200;300;500", Category.TRIP),
            row(SettingCode.SETTING_MIN_TRANSFER_DISTANCE, "false", ValueType.BOOLEAN, null, Category.TRIP),
            row(SettingCode.SETTING_TRANSFER_QTY, "2", ValueType.NUMBER, "0;1;2", Category.TRIP),
            row(SettingCode.SETTING_DIRECT_TRIP, "false", ValueType.BOOLEAN, null, Category.TRIP),
            row(SettingCode.SETTING_TRANSFER_TIME, "3", ValueType.NUMBER, "1;2;3;5;10", Category.TRIP),
            row(SettingCode.SETTING_IGNORE_WAITING_TIME, "false", ValueType.BOOLEAN, null, Category.TRIP),
            row(SettingCode.SETTING_WAITING_TIME, "30", ValueType.NUMBER, "10;15;20;30;45;60", Category.TRIP),
            row(SettingCode.SETTING_TRANSPORT, "BUS;EXPRESS;TROL;TRAM;METRO;MINIBUS;REGION", ValueType.ENUM,
                "BUS;EXPRESS;TROL;TRAM;METRO;MINIBUS;REGION", Category.TRIP),
            row(SettingCode.SETTING_ONLINE_SCOREBOARD, "true", ValueType.BOOLEAN, null, Category.DATA),
            row(SettingCode.SETTING_SHIFT_SCHEDULE, "auto", ValueType.STRING, "auto;1;2;3;4;5;6;7", Category.DATA),
            row(SettingCode.SETTING_SHOWN_TRANSPORT, "BUS;TROL;TRAM;METRO;MINIBUS;REGION", ValueType.ENUM,
                "BUS;TROL;TRAM;METRO;MINIBUS;REGION", Category.DATA),
            // minutes before and after the reference time, each after a one-letter prefix
            row(SettingCode.SETTING_TIME_INTERVAL, "x10;x30", ValueType.ARRAY, null, Category.DATA),
            row(SettingCode.SETTING_SHOW_FAVORITE_ON_MAP, "true", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_SHOW_TRIP_SEARCHING, "true", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_LANGUAGE, "auto", ValueType.STRING, "auto;en;ru;be", Category.GENERAL),
            row(SettingCode.SETTING_TIME_ZONE, "false", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_THEME, "false", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_FULL_SCREEN, "false", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_LOCK_MAP_ROTATION, "false", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_ZOOM_CONTROLS, "false", ValueType.BOOLEAN, null, Category.GENERAL),
            row(SettingCode.SETTING_ACTIVE_MAP, "true", ValueType.BOOLEAN, null, Category.GENERAL),
            // SETTING_USE_WIFI must stay the last row of its group: the update row dims it as the
            // group's last child.
            row(SettingCode.SETTING_NOTIFICATION, "true", ValueType.BOOLEAN, null, Category.DATA),
            row(SettingCode.SETTING_UPDATE, "true", ValueType.BOOLEAN, null, Category.DATA),
            row(SettingCode.SETTING_USE_WIFI, "false", ValueType.BOOLEAN, null, Category.DATA),
            // index into the favourites sort spinner
            row(SettingCode.SETTING_FAVORITE_SORT, "0", ValueType.NUMBER, "0;1;2;3;4;5;6", Category.OTHER),
            // true = map view, false = list view
            row(SettingCode.SETTING_VIEW_TYPE, "true", ValueType.BOOLEAN, null, Category.OTHER)
        )

        private fun row(code: SettingCode, value: String, type: ValueType, values: String?, group: Category) =
            Setting(code, value, type, values?.split(";"), group, code.ordinal)
    }
}
