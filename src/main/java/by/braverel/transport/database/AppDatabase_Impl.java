/*
 * Sets up the app's Room database on Android by supplying the SQLite open helper, the change
 * tracker, a routine that empties the tables, and lazily built DAO objects. Room calls
 * createOpenHelper, whose RoomOpenHelper delegate creates the eleven entity tables on a fresh
 * file, checks every table against the expected shape after migrations, and on each open enables
 * foreign keys and starts invalidation tracking. createInvalidationTracker names the same tables
 * so that writes made through the DAOs can notify observers. Each DAO getter builds its object on
 * first use and caches it in a volatile field under a lock on this database, handing the database
 * itself to the DAO's constructor. clearAllTables empties every table in one transaction and then
 * compacts the file.
 */
package by.braverel.transport.database;

import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.AddressDao;
import app.db.AddressDaoImpl;
import app.db.AddressDataDao;
import app.db.AddressDataDaoImpl;
import app.db.FavoriteDao;
import app.db.FavoriteDaoImpl;
import app.db.HolidayDao;
import app.db.HolidayDaoImpl;
import app.db.LastUpdateDao;
import app.db.LastUpdateDaoImpl;
import app.db.LookupDao;
import app.db.RouteDao;
import app.db.RouteDao2;
import app.db.RouteDaoImpl;
import app.db.RouteDao_Impl;
import app.db.SettingDao;
import app.db.SettingDao_Impl;
import app.db.ShapeDao;
import app.db.ShapeDao_Impl;
import app.db.StopDaoImpl;
import app.db.StopRouteDao;
import app.db.ScheduleDao_Impl;
import app.db.TransferDao;
import app.db.TransferDaoImpl;

import app.transit.db.RegionEntityDao;
import app.transit.db.TransitDaoImpl2;
import app.transit.db.TransitDao;
import app.transit.db.TransitDaoImpl;
import app.transit.db.UrbanEntityDao;
import app.transit.db.TransitDao2;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the TransitDao2 that urbanEntityDao() returns. It stays null until that first call. Like
   * the other DAO fields below, it is volatile so that the lock-free read in its getter sees a
   * fully built object.
   */
  public volatile TransitDao2 _urbanEntityDao;

  public volatile TransitDaoImpl _transitDao;

  public volatile TransitDaoImpl2 _regionEntityDao;

  public volatile RouteDaoImpl _routeDao;

  /**
   * Cached by routeDao2(). stopDao() keeps its own StopDaoImpl in _stopDao, so the two getters
   * cache their instances separately.
   */
  public volatile StopDaoImpl _routeDao2;

  /**
   * Holds the ScheduleDao_Impl that stopRouteDao() returns under the StopRouteDao type.
   */
  public volatile ScheduleDao_Impl _stopRouteDao;

  public volatile ShapeDao_Impl _shapeDao;

  public volatile SettingDao_Impl _settingDao;

  /**
   * Backs addressDao(), the addresses FTS table.
   */
  public volatile AddressDaoImpl _addressDao;

  public volatile AddressDataDaoImpl _addressDataDao;

  public volatile LastUpdateDaoImpl _lastUpdateDao;

  public volatile FavoriteDaoImpl _favoriteDao;

  public volatile HolidayDaoImpl _holidayDao;

  public volatile TransferDaoImpl _transferDao;

  /**
   * Holds the RouteDao_Impl that routeLinkDao() returns under the LookupDao type.
   */
  public volatile RouteDao_Impl _routeLinkDao;

  public volatile StopDaoImpl _stopDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 30 passed to the Delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file to decide whether to create the tables, run migrations or
    // validate the schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(30) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // Each route keeps its name in three language columns and points to its departure and
        // destination stops by integer id. No foreign key backs those two stop columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `routes` (`route_id` INTEGER NOT NULL, `route_num` TEXT NOT NULL, `route_name_en` TEXT NOT NULL, `route_name_ru` TEXT NOT NULL, `route_name_be` TEXT NOT NULL, `route_transport` TEXT NOT NULL, `route_type` TEXT NOT NULL, `route_depart_stop` INTEGER NOT NULL, `route_dest_stop` INTEGER NOT NULL, `route_weekdays` TEXT NOT NULL, PRIMARY KEY(`route_id`))");
        // Both routes indexes are non-unique, so several routes may share a transport type or a
        // route number.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_routes_route_transport` ON `routes` (`route_transport`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_routes_route_num` ON `routes` (`route_num`)");
        // stop_type and stop_filtered_routes are the only nullable stop columns, and
        // onValidateSchema expects them that way, with notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stops` (`stop_id` INTEGER NOT NULL, `stop_name_en` TEXT NOT NULL, `stop_name_ru` TEXT NOT NULL, `stop_name_be` TEXT NOT NULL, `stop_lat` INTEGER NOT NULL, `stop_lng` INTEGER NOT NULL, `stop_type` TEXT, `with_minibus` INTEGER NOT NULL, `with_region` INTEGER NOT NULL, `is_regional` INTEGER NOT NULL, `stop_filtered_routes` TEXT, PRIMARY KEY(`stop_id`))");
        // The unique index is on (stop_lat, stop_lng) in that order, so inserting a second stop at
        // an identical coordinate pair breaks the constraint. Because stop_lat leads, lookups that
        // filter on stop_lat alone can also use this index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stops_stop_lng_lat` ON `stops` (`stop_lat`, `stop_lng`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_stop_name_en` ON `stops` (`stop_name_en`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_stop_name_ru` ON `stops` (`stop_name_ru`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_stop_name_be` ON `stops` (`stop_name_be`)");
        // schedule_id is an AUTOINCREMENT key without NOT NULL, so a row inserted with a null id
        // receives the next id. The route foreign key is checked per statement. The stop foreign
        // key is DEFERRABLE INITIALLY DEFERRED, so it is checked only at commit, which lets a
        // schedule be written before its stop within one transaction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedules` (`schedule_route_id` INTEGER NOT NULL, `schedule_stop_id` INTEGER NOT NULL, `schedule_order` INTEGER NOT NULL, `schedule_weekdays` TEXT NOT NULL, `schedule_time` TEXT NOT NULL, `schedule_id` INTEGER PRIMARY KEY AUTOINCREMENT, FOREIGN KEY(`schedule_route_id`) REFERENCES `routes`(`route_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`schedule_stop_id`) REFERENCES `stops`(`stop_id`) ON UPDATE NO ACTION ON DELETE NO ACTION DEFERRABLE INITIALLY DEFERRED)");
        // Indexes on both foreign-key columns keep parent-key checks and schedule lookups by route
        // or by stop from scanning the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_schedules_schedule_route_id` ON `schedules` (`schedule_route_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_schedules_schedule_stop_id` ON `schedules` (`schedule_stop_id`)");
        // A route has at most one shape because shape_route_id is the primary key. ON DELETE
        // CASCADE removes the shape when its route is deleted, but only on connections where
        // onOpen has switched foreign_keys on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shapes` (`shape_route_id` INTEGER NOT NULL, `shape_route_transport` TEXT NOT NULL, `shape_coordinates` TEXT NOT NULL, PRIMARY KEY(`shape_route_id`), FOREIGN KEY(`shape_route_id`) REFERENCES `routes`(`route_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Settings are keyed by their text code. A second row with the same setting_code breaks
        // the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`setting_code` TEXT NOT NULL, `setting_value` TEXT NOT NULL, `setting_type` TEXT NOT NULL, `setting_possible_values` TEXT, `setting_group` TEXT NOT NULL, `setting_position` INTEGER NOT NULL, PRIMARY KEY(`setting_code`))");
        // Both date columns are nullable TEXT, so a row may exist before any update or check has
        // been recorded.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`last_update_id` INTEGER NOT NULL, `last_update_update_date` TEXT, `last_update_check_date` TEXT, PRIMARY KEY(`last_update_id`))");
        // favorite_created_date, favorite_use and favorite_position are stored as integers, while
        // favorite_id is filled by AUTOINCREMENT when it is inserted as null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`favorite_type` TEXT NOT NULL, `favorite_data` TEXT NOT NULL, `favorite_created_date` INTEGER NOT NULL, `favorite_use` INTEGER NOT NULL, `favorite_position` INTEGER NOT NULL, `favorite_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Unlike schedules and favorites, holiday_id is declared NOT NULL together with
        // AUTOINCREMENT, and onValidateSchema expects notNull true for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `holidays` (`holiday_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `holiday_transport` TEXT NOT NULL, `holiday_date` TEXT NOT NULL, `holiday_transfer_day` INTEGER NOT NULL)");
        // One row per route id. The related routes are kept in a single TEXT column rather than in
        // a join table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transfers` (`transfer_route_id` INTEGER NOT NULL, `transfer_routes` TEXT NOT NULL, PRIMARY KEY(`transfer_route_id`))");
        // The addresses table is an FTS4 virtual table, so address_name is searched by tokens,
        // which the unicode61 tokenizer splits on Unicode word boundaries. SQLite also creates
        // shadow tables for it, such as addresses_content, which createInvalidationTracker maps
        // back to addresses.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `addresses` USING FTS4(`address_id` INTEGER NOT NULL, `address_name` TEXT NOT NULL, `languageid` INTEGER NOT NULL, tokenize=unicode61)");
        // address_data holds one coordinate text per address_data_id and has no foreign key to
        // addresses.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `address_data` (`address_data_id` INTEGER NOT NULL, `address_data_coordinate` TEXT NOT NULL, PRIMARY KEY(`address_data_id`))");
        // room_master_table is Room's bookkeeping table and is not one of the entities.
        // dropAllTables does not drop it, and INSERT OR REPLACE overwrites its single row when
        // tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash. On later opens RoomOpenHelper compares it with the
        // first hash passed at the end of this delegate, so the two literals must stay identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9f50edba27c36d8535cd2a80794d30d2')");
      }

      // Drops the eleven entity tables, including the FTS table and, with it, its shadow tables.
      // Room calls this when it recreates the database instead of migrating it; createAllTables
      // then builds the tables again.
      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `routes`");
        _db.execSQL("DROP TABLE IF EXISTS `stops`");
        _db.execSQL("DROP TABLE IF EXISTS `schedules`");
        _db.execSQL("DROP TABLE IF EXISTS `shapes`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `last_update`");
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
        _db.execSQL("DROP TABLE IF EXISTS `holidays`");
        _db.execSQL("DROP TABLE IF EXISTS `transfers`");
        _db.execSQL("DROP TABLE IF EXISTS `addresses`");
        _db.execSQL("DROP TABLE IF EXISTS `address_data`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      // Runs only when the file was just created, after createAllTables. It forwards the event to
      // each callback registered on the builder, in list order.
      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished.
      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so that the invalidation tracker and the callbacks below work on
        // the connection that is now open.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Installs the tracking used by the InvalidationTracker from createInvalidationTracker on
        // this connection. This must happen before callbacks or DAOs write, or those writes would
        // not notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs preparing before migrations in this schema.
      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      // After migrations, removes any FTS content-sync triggers Room finds in the file.
      // createAllTables here creates no triggers, so none are meant to remain.
      @Override
      public final void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the tables one after another in a fixed order and returns at the first mismatch.
      // The failure message names the table and entity class and prints the expected and found
      // descriptions, so a maintainer can diff them. Each Column takes a name, an affinity, a
      // not-null flag, a primary-key position, a default value and a created-from marker. Position
      // 1 marks the first primary-key column, and 0 means the column is not part of the key.
      @Override
      public final ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, Column> _columnsRoutes = new HashMap<String, Column>(10);
        _columnsRoutes.put("route_id", new Column("route_id", "INTEGER", true, 1, null, 1));
        _columnsRoutes.put("route_num", new Column("route_num", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("route_name_en", new Column("route_name_en", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("route_name_ru", new Column("route_name_ru", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("route_name_be", new Column("route_name_be", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("route_transport", new Column("route_transport", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("route_type", new Column("route_type", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("route_depart_stop", new Column("route_depart_stop", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("route_dest_stop", new Column("route_dest_stop", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("route_weekdays", new Column("route_weekdays", "TEXT", true, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysRoutes = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesRoutes = new HashSet<Index>(2);
        _indicesRoutes.add(new Index("index_routes_route_transport", false, Arrays.asList("route_transport"), Arrays.asList("ASC")));
        _indicesRoutes.add(new Index("index_routes_route_num", false, Arrays.asList("route_num"), Arrays.asList("ASC")));
        // Room's TableInfo compares by table name, columns, foreign keys and indices. Any column,
        // key or index added to the CREATE statement in createAllTables must therefore be added
        // here too, or opening fails.
        final TableInfo _infoRoutes = new TableInfo("routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes);
        final TableInfo _existingRoutes = TableInfo.read(_db, "routes");
        // For example, if the file lacked index_routes_route_num, the read TableInfo would hold
        // one index instead of two, equals would be false, and the open fails with this message.
        if (! _infoRoutes.equals(_existingRoutes)) {
          return new ValidationResult(false, "routes(by.braverel.transport.entity.Route).\n"
                  + " Expected:\n" + _infoRoutes + "\n"
                  + " Found:\n" + _existingRoutes);
        }
        // The 11 expected stop columns match the CREATE statement, including the two nullable TEXT
        // columns.
        final HashMap<String, Column> _columnsStops = new HashMap<String, Column>(11);
        _columnsStops.put("stop_id", new Column("stop_id", "INTEGER", true, 1, null, 1));
        _columnsStops.put("stop_name_en", new Column("stop_name_en", "TEXT", true, 0, null, 1));
        _columnsStops.put("stop_name_ru", new Column("stop_name_ru", "TEXT", true, 0, null, 1));
        _columnsStops.put("stop_name_be", new Column("stop_name_be", "TEXT", true, 0, null, 1));
        _columnsStops.put("stop_lat", new Column("stop_lat", "INTEGER", true, 0, null, 1));
        _columnsStops.put("stop_lng", new Column("stop_lng", "INTEGER", true, 0, null, 1));
        _columnsStops.put("stop_type", new Column("stop_type", "TEXT", false, 0, null, 1));
        _columnsStops.put("with_minibus", new Column("with_minibus", "INTEGER", true, 0, null, 1));
        _columnsStops.put("with_region", new Column("with_region", "INTEGER", true, 0, null, 1));
        _columnsStops.put("is_regional", new Column("is_regional", "INTEGER", true, 0, null, 1));
        _columnsStops.put("stop_filtered_routes", new Column("stop_filtered_routes", "TEXT", false, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysStops = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesStops = new HashSet<Index>(4);
        // true marks the index as unique, and the column order lat then lng must match the CREATE
        // INDEX statement for the comparison to succeed.
        _indicesStops.add(new Index("index_stops_stop_lng_lat", true, Arrays.asList("stop_lat", "stop_lng"), Arrays.asList("ASC", "ASC")));
        _indicesStops.add(new Index("index_stops_stop_name_en", false, Arrays.asList("stop_name_en"), Arrays.asList("ASC")));
        _indicesStops.add(new Index("index_stops_stop_name_ru", false, Arrays.asList("stop_name_ru"), Arrays.asList("ASC")));
        _indicesStops.add(new Index("index_stops_stop_name_be", false, Arrays.asList("stop_name_be"), Arrays.asList("ASC")));
        final TableInfo _infoStops = new TableInfo("stops", _columnsStops, _foreignKeysStops, _indicesStops);
        final TableInfo _existingStops = TableInfo.read(_db, "stops");
        if (! _infoStops.equals(_existingStops)) {
          return new ValidationResult(false, "stops(by.braverel.transport.entity.Stop).\n"
                  + " Expected:\n" + _infoStops + "\n"
                  + " Found:\n" + _existingStops);
        }
        final HashMap<String, Column> _columnsSchedules = new HashMap<String, Column>(6);
        _columnsSchedules.put("schedule_route_id", new Column("schedule_route_id", "INTEGER", true, 0, null, 1));
        _columnsSchedules.put("schedule_stop_id", new Column("schedule_stop_id", "INTEGER", true, 0, null, 1));
        _columnsSchedules.put("schedule_order", new Column("schedule_order", "INTEGER", true, 0, null, 1));
        _columnsSchedules.put("schedule_weekdays", new Column("schedule_weekdays", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("schedule_time", new Column("schedule_time", "TEXT", true, 0, null, 1));
        // notNull false with primary-key position 1 matches the schedule_id declaration, which has
        // AUTOINCREMENT but no NOT NULL.
        _columnsSchedules.put("schedule_id", new Column("schedule_id", "INTEGER", false, 1, null, 1));
        final HashSet<ForeignKey> _foreignKeysSchedules = new HashSet<ForeignKey>(2);
        // The ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns.
        _foreignKeysSchedules.add(new ForeignKey("routes", "NO ACTION", "NO ACTION", Arrays.asList("schedule_route_id"), Arrays.asList("route_id")));
        _foreignKeysSchedules.add(new ForeignKey("stops", "NO ACTION", "NO ACTION", Arrays.asList("schedule_stop_id"), Arrays.asList("stop_id")));
        final HashSet<Index> _indicesSchedules = new HashSet<Index>(2);
        _indicesSchedules.add(new Index("index_schedules_schedule_route_id", false, Arrays.asList("schedule_route_id"), Arrays.asList("ASC")));
        _indicesSchedules.add(new Index("index_schedules_schedule_stop_id", false, Arrays.asList("schedule_stop_id"), Arrays.asList("ASC")));
        final TableInfo _infoSchedules = new TableInfo("schedules", _columnsSchedules, _foreignKeysSchedules, _indicesSchedules);
        final TableInfo _existingSchedules = TableInfo.read(_db, "schedules");
        if (! _infoSchedules.equals(_existingSchedules)) {
          return new ValidationResult(false, "schedules(by.braverel.transport.entity.Schedule).\n"
                  + " Expected:\n" + _infoSchedules + "\n"
                  + " Found:\n" + _existingSchedules);
        }
        final HashMap<String, Column> _columnsShapes = new HashMap<String, Column>(3);
        _columnsShapes.put("shape_route_id", new Column("shape_route_id", "INTEGER", true, 1, null, 1));
        _columnsShapes.put("shape_route_transport", new Column("shape_route_transport", "TEXT", true, 0, null, 1));
        _columnsShapes.put("shape_coordinates", new Column("shape_coordinates", "TEXT", true, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysShapes = new HashSet<ForeignKey>(1);
        // "CASCADE" is the ON DELETE action, mirroring the shapes CREATE statement, and "NO
        // ACTION" is the ON UPDATE action.
        _foreignKeysShapes.add(new ForeignKey("routes", "CASCADE", "NO ACTION", Arrays.asList("shape_route_id"), Arrays.asList("route_id")));
        final HashSet<Index> _indicesShapes = new HashSet<Index>(0);
        final TableInfo _infoShapes = new TableInfo("shapes", _columnsShapes, _foreignKeysShapes, _indicesShapes);
        final TableInfo _existingShapes = TableInfo.read(_db, "shapes");
        if (! _infoShapes.equals(_existingShapes)) {
          return new ValidationResult(false, "shapes(by.braverel.transport.entity.Shape).\n"
                  + " Expected:\n" + _infoShapes + "\n"
                  + " Found:\n" + _existingShapes);
        }
        final HashMap<String, Column> _columnsSettings = new HashMap<String, Column>(6);
        _columnsSettings.put("setting_code", new Column("setting_code", "TEXT", true, 1, null, 1));
        _columnsSettings.put("setting_value", new Column("setting_value", "TEXT", true, 0, null, 1));
        _columnsSettings.put("setting_type", new Column("setting_type", "TEXT", true, 0, null, 1));
        _columnsSettings.put("setting_possible_values", new Column("setting_possible_values", "TEXT", false, 0, null, 1));
        _columnsSettings.put("setting_group", new Column("setting_group", "TEXT", true, 0, null, 1));
        _columnsSettings.put("setting_position", new Column("setting_position", "INTEGER", true, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysSettings = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesSettings = new HashSet<Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (! _infoSettings.equals(_existingSettings)) {
          return new ValidationResult(false, "settings(by.braverel.transport.entity.Setting).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        final HashMap<String, Column> _columnsLastUpdate = new HashMap<String, Column>(3);
        _columnsLastUpdate.put("last_update_id", new Column("last_update_id", "INTEGER", true, 1, null, 1));
        _columnsLastUpdate.put("last_update_update_date", new Column("last_update_update_date", "TEXT", false, 0, null, 1));
        _columnsLastUpdate.put("last_update_check_date", new Column("last_update_check_date", "TEXT", false, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysLastUpdate = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesLastUpdate = new HashSet<Index>(0);
        final TableInfo _infoLastUpdate = new TableInfo("last_update", _columnsLastUpdate, _foreignKeysLastUpdate, _indicesLastUpdate);
        final TableInfo _existingLastUpdate = TableInfo.read(_db, "last_update");
        if (! _infoLastUpdate.equals(_existingLastUpdate)) {
          return new ValidationResult(false, "last_update(by.braverel.transport.entity.LastUpdate).\n"
                  + " Expected:\n" + _infoLastUpdate + "\n"
                  + " Found:\n" + _existingLastUpdate);
        }
        final HashMap<String, Column> _columnsFavorites = new HashMap<String, Column>(6);
        _columnsFavorites.put("favorite_type", new Column("favorite_type", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("favorite_data", new Column("favorite_data", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("favorite_created_date", new Column("favorite_created_date", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("favorite_use", new Column("favorite_use", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("favorite_position", new Column("favorite_position", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("favorite_id", new Column("favorite_id", "INTEGER", false, 1, null, 1));
        final HashSet<ForeignKey> _foreignKeysFavorites = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesFavorites = new HashSet<Index>(0);
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final TableInfo _existingFavorites = TableInfo.read(_db, "favorites");
        if (! _infoFavorites.equals(_existingFavorites)) {
          return new ValidationResult(false, "favorites(by.braverel.transport.entity.Favorite).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        final HashMap<String, Column> _columnsHolidays = new HashMap<String, Column>(4);
        // holiday_id is expected as not null with primary-key position 1, matching its NOT NULL
        // AUTOINCREMENT declaration.
        _columnsHolidays.put("holiday_id", new Column("holiday_id", "INTEGER", true, 1, null, 1));
        _columnsHolidays.put("holiday_transport", new Column("holiday_transport", "TEXT", true, 0, null, 1));
        _columnsHolidays.put("holiday_date", new Column("holiday_date", "TEXT", true, 0, null, 1));
        _columnsHolidays.put("holiday_transfer_day", new Column("holiday_transfer_day", "INTEGER", true, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysHolidays = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesHolidays = new HashSet<Index>(0);
        final TableInfo _infoHolidays = new TableInfo("holidays", _columnsHolidays, _foreignKeysHolidays, _indicesHolidays);
        final TableInfo _existingHolidays = TableInfo.read(_db, "holidays");
        if (! _infoHolidays.equals(_existingHolidays)) {
          return new ValidationResult(false, "holidays(by.braverel.transport.entity.Holiday).\n"
                  + " Expected:\n" + _infoHolidays + "\n"
                  + " Found:\n" + _existingHolidays);
        }
        final HashMap<String, Column> _columnsTransfers = new HashMap<String, Column>(2);
        _columnsTransfers.put("transfer_route_id", new Column("transfer_route_id", "INTEGER", true, 1, null, 1));
        _columnsTransfers.put("transfer_routes", new Column("transfer_routes", "TEXT", true, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysTransfers = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesTransfers = new HashSet<Index>(0);
        final TableInfo _infoTransfers = new TableInfo("transfers", _columnsTransfers, _foreignKeysTransfers, _indicesTransfers);
        final TableInfo _existingTransfers = TableInfo.read(_db, "transfers");
        if (! _infoTransfers.equals(_existingTransfers)) {
          return new ValidationResult(false, "transfers(by.braverel.transport.entity.Transfer).\n"
                  + " Expected:\n" + _infoTransfers + "\n"
                  + " Found:\n" + _existingTransfers);
        }
        // FTS tables are checked only by the names of their columns and by their creation options.
        // Column types and constraints take no part in this comparison.
        final HashSet<String> _columnsAddresses = new HashSet<String>(4);
        _columnsAddresses.add("address_id");
        _columnsAddresses.add("address_name");
        _columnsAddresses.add("languageid");
        final HashSet<String> _optionsAddresses = new HashSet<String>(1);
        _optionsAddresses.add("tokenize=unicode61");
        final FtsTableInfo _infoAddresses = new FtsTableInfo("addresses", _columnsAddresses, _optionsAddresses);
        // Read the existing FTS table's columns and its creation options
        final Cursor _columnsCursor = _db.query("PRAGMA table_info(`addresses`)");
        final HashSet<String> _existingColumnsAddresses = new HashSet<String>();
        try {
          if (_columnsCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            while (_columnsCursor.moveToNext()) {
              _existingColumnsAddresses.add(_columnsCursor.getString(_nameIndex));
            }
          }
        } finally {
          _columnsCursor.close();
        }
        // If sqlite_master has no row named addresses, the creation SQL is taken as empty text
        // instead of failing here. The missing table is then reported through the column mismatch
        // above.
        final Cursor _sqlCursor = _db.query("SELECT * FROM sqlite_master WHERE `name` = 'addresses'");
        String _createSqlAddresses;
        try {
          _createSqlAddresses = _sqlCursor.moveToFirst() ? _sqlCursor.getString(_sqlCursor.getColumnIndexOrThrow("sql")) : "";
        } finally {
          _sqlCursor.close();
        }
        // Room's parseOptions pulls options such as tokenize=unicode61 out of the stored CREATE
        // VIRTUAL TABLE statement. A different tokenizer in the file therefore fails the
        // comparison below.
        final Set<String> _existingOptionsAddresses = FtsTableInfo.parseOptions(_createSqlAddresses);
        final FtsTableInfo _existingAddresses = new FtsTableInfo("addresses", _existingColumnsAddresses, _existingOptionsAddresses);
        if (!_infoAddresses.equals(_existingAddresses)) {
          return new ValidationResult(false, "addresses(by.braverel.transport.entity.Address).\n"
                  + " Expected:\n" + _infoAddresses + "\n"
                  + " Found:\n" + _existingAddresses);
        }
        final HashMap<String, Column> _columnsAddressData = new HashMap<String, Column>(2);
        _columnsAddressData.put("address_data_id", new Column("address_data_id", "INTEGER", true, 1, null, 1));
        _columnsAddressData.put("address_data_coordinate", new Column("address_data_coordinate", "TEXT", true, 0, null, 1));
        final HashSet<ForeignKey> _foreignKeysAddressData = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesAddressData = new HashSet<Index>(0);
        final TableInfo _infoAddressData = new TableInfo("address_data", _columnsAddressData, _foreignKeysAddressData, _indicesAddressData);
        final TableInfo _existingAddressData = TableInfo.read(_db, "address_data");
        if (! _infoAddressData.equals(_existingAddressData)) {
          return new ValidationResult(false, "address_data(by.braverel.transport.entity.AddressData).\n"
                  + " Expected:\n" + _infoAddressData + "\n"
                  + " Found:\n" + _existingAddressData);
        }
        // Reached only when all eleven tables matched. Null is passed because there is no failure
        // message.
        return new ValidationResult(true, null);
      }
    }, "9f50edba27c36d8535cd2a80794d30d2", "132797f05360e2e2a9cf2dc0d4c8b298");
    final Context _context = config.context;
    final String _name = config.name;
    // The context is checked before the SQLite configuration is built, because that configuration
    // needs the context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The two false arguments turn off the no-backup-directory placement and data loss on
    // recovery. The name and the RoomOpenHelper callback are passed through unchanged.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
    // The factory from the Room configuration chooses the SQLiteOpenHelper implementation. The
    // delegate above runs only when that helper first opens the database.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Writes that SQLite makes to the FTS shadow table addresses_content are reported as changes
    // to addresses, so observers of addresses are notified.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("addresses", "addresses_content");
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // This list of observed tables must use the same names as createAllTables. A table left out
    // here would never trigger observer notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "routes","stops","schedules","shapes","settings","last_update","favorites","holidays","transfers","addresses","address_data");
  }

  @Override
  public final void clearAllTables() {
    // Room's assertNotMainThread throws when this runs on the main thread, unless the builder
    // allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failure part-way rolls every table back, because
      // setTransactionSuccessful is never reached.
      super.beginTransaction();
      // Foreign keys are checked at commit, so the tables may be emptied in any order.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With enforcement deferred, deleting routes before schedules and shapes does not fail
      // midway. Only the state at commit counts, and by then every table is empty.
      _db.execSQL("DELETE FROM `routes`");
      _db.execSQL("DELETE FROM `stops`");
      _db.execSQL("DELETE FROM `schedules`");
      _db.execSQL("DELETE FROM `shapes`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `last_update`");
      _db.execSQL("DELETE FROM `favorites`");
      _db.execSQL("DELETE FROM `holidays`");
      _db.execSQL("DELETE FROM `transfers`");
      // Deleting from the FTS table also clears its index and shadow content, so later searches
      // return nothing.
      _db.execSQL("DELETE FROM `addresses`");
      _db.execSQL("DELETE FROM `address_data`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits when setTransactionSuccessful ran and rolls back otherwise,
      // including when a DELETE threw.
      super.endTransaction();
      // A full write-ahead-log checkpoint copies committed pages back into the main file before
      // VACUUM rebuilds it. The returned cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had its own transaction open,
      // endTransaction above only closed the inner level, and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns an empty list, so no version step is migrated automatically. Upgrades rely on
   * migrations given to the builder or on a destructive fallback that calls dropAllTables.
   */
  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = Arrays.asList();
    return _autoMigrations;
  }

  /**
   * Maps each DAO interface to the type-converter classes it needs. Every list is empty, so the
   * builder has no converters to supply and Room has none to check at build time.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UrbanEntityDao.class, Collections.emptyList());
    _typeConvertersMap.put(TransitDao.class, Collections.emptyList());
    _typeConvertersMap.put(RegionEntityDao.class, Collections.emptyList());
    _typeConvertersMap.put(RouteDao.class, Collections.emptyList());
    _typeConvertersMap.put(RouteDao2.class, Collections.emptyList());
    _typeConvertersMap.put(StopRouteDao.class, Collections.emptyList());
    _typeConvertersMap.put(ShapeDao.class, Collections.emptyList());
    _typeConvertersMap.put(SettingDao.class, Collections.emptyList());
    _typeConvertersMap.put(AddressDao.class, Collections.emptyList());
    _typeConvertersMap.put(AddressDataDao.class, Collections.emptyList());
    _typeConvertersMap.put(LastUpdateDao.class, Collections.emptyList());
    _typeConvertersMap.put(FavoriteDao.class, Collections.emptyList());
    _typeConvertersMap.put(HolidayDao.class, Collections.emptyList());
    _typeConvertersMap.put(TransferDao.class, Collections.emptyList());
    _typeConvertersMap.put(LookupDao.class, Collections.emptyList());
    _typeConvertersMap.put(RouteDao2.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * No automatic migration needs a spec object, so the set stays empty.
   */
  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Uses double-checked locking. The unlocked read returns quickly once the field is set. The
   * second null check inside synchronized(this) ensures that two threads arriving together build
   * only one TransitDao2.
   */
  @Override
  public final UrbanEntityDao urbanEntityDao() {
    if (_urbanEntityDao != null) {
      return _urbanEntityDao;
    } else {
      // The lock is the database object itself. First calls to different DAO getters therefore
      // wait on each other briefly, but calls after the field is set never take the lock.
      synchronized(this) {
        if(_urbanEntityDao == null) {
          _urbanEntityDao = new TransitDao2(this);
        }
        return _urbanEntityDao;
      }
    }
  }

  /**
   * Builds the TransitDaoImpl once and returns it under the TransitDao interface, in the same way
   * as urbanEntityDao().
   */
  @Override
  public final TransitDao transitDao() {
    if (_transitDao != null) {
      return _transitDao;
    } else {
      synchronized(this) {
        if(_transitDao == null) {
          _transitDao = new TransitDaoImpl(this);
        }
        return _transitDao;
      }
    }
  }

  /**
   * Returns a TransitDaoImpl2 through the RegionEntityDao interface and caches it in
   * _regionEntityDao.
   */
  @Override
  public final RegionEntityDao regionEntityDao() {
    if (_regionEntityDao != null) {
      return _regionEntityDao;
    } else {
      synchronized(this) {
        if(_regionEntityDao == null) {
          _regionEntityDao = new TransitDaoImpl2(this);
        }
        return _regionEntityDao;
      }
    }
  }

  /**
   * Caches a RouteDaoImpl as the RouteDao, built with this database so that its queries go through
   * the open helper created above.
   */
  @Override
  public final RouteDao routeDao() {
    if (_routeDao != null) {
      return _routeDao;
    } else {
      synchronized(this) {
        if(_routeDao == null) {
          _routeDao = new RouteDaoImpl(this);
        }
        return _routeDao;
      }
    }
  }

  /**
   * Returns a StopDaoImpl typed as RouteDao2. This instance lives in _routeDao2, apart from the
   * one stopDao() keeps.
   */
  @Override
  public final RouteDao2 routeDao2() {
    if (_routeDao2 != null) {
      return _routeDao2;
    } else {
      synchronized(this) {
        if(_routeDao2 == null) {
          _routeDao2 = new StopDaoImpl(this);
        }
        return _routeDao2;
      }
    }
  }

  /**
   * Returns the ScheduleDao_Impl held in _stopRouteDao through the StopRouteDao interface.
   */
  @Override
  public final StopRouteDao stopRouteDao() {
    if (_stopRouteDao != null) {
      return _stopRouteDao;
    } else {
      synchronized(this) {
        if(_stopRouteDao == null) {
          _stopRouteDao = new ScheduleDao_Impl(this);
        }
        return _stopRouteDao;
      }
    }
  }

  /**
   * Caches the ShapeDao_Impl. Shape rows it writes depend on their route existing while foreign
   * keys are on.
   */
  @Override
  public final ShapeDao shapeDao() {
    if (_shapeDao != null) {
      return _shapeDao;
    } else {
      synchronized(this) {
        if(_shapeDao == null) {
          _shapeDao = new ShapeDao_Impl(this);
        }
        return _shapeDao;
      }
    }
  }

  /**
   * The method is settingsDao, but it fills the field _settingDao, and there is no other path to
   * that field in this class.
   */
  @Override
  public final SettingDao settingsDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  /**
   * The same lock-then-recheck pattern, returning the object kept in the field documented above.
   */
  @Override
  public final AddressDao addressDao() {
    if (_addressDao != null) {
      return _addressDao;
    } else {
      synchronized(this) {
        if(_addressDao == null) {
          _addressDao = new AddressDaoImpl(this);
        }
        return _addressDao;
      }
    }
  }

  /**
   * Caches the AddressDataDaoImpl in _addressDataDao on first use.
   */
  @Override
  public final AddressDataDao addressDataDao() {
    if (_addressDataDao != null) {
      return _addressDataDao;
    } else {
      synchronized(this) {
        if(_addressDataDao == null) {
          _addressDataDao = new AddressDataDaoImpl(this);
        }
        return _addressDataDao;
      }
    }
  }

  /**
   * Builds the LastUpdateDaoImpl once and returns the same object on later calls.
   */
  @Override
  public final LastUpdateDao lastUpdateDao() {
    if (_lastUpdateDao != null) {
      return _lastUpdateDao;
    } else {
      synchronized(this) {
        if(_lastUpdateDao == null) {
          _lastUpdateDao = new LastUpdateDaoImpl(this);
        }
        return _lastUpdateDao;
      }
    }
  }

  /**
   * Caches the FavoriteDaoImpl under the lock on this database.
   */
  @Override
  public final FavoriteDao favoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDaoImpl(this);
        }
        return _favoriteDao;
      }
    }
  }

  /**
   * Caches the HolidayDaoImpl under the same lock.
   */
  @Override
  public final HolidayDao holidayDao() {
    if (_holidayDao != null) {
      return _holidayDao;
    } else {
      synchronized(this) {
        if(_holidayDao == null) {
          _holidayDao = new HolidayDaoImpl(this);
        }
        return _holidayDao;
      }
    }
  }

  /**
   * Caches the TransferDaoImpl under the same lock.
   */
  @Override
  public final TransferDao transferDao() {
    if (_transferDao != null) {
      return _transferDao;
    } else {
      synchronized(this) {
        if(_transferDao == null) {
          _transferDao = new TransferDaoImpl(this);
        }
        return _transferDao;
      }
    }
  }

  /**
   * Returns a RouteDao_Impl through the LookupDao interface, cached in _routeLinkDao.
   */
  @Override
  public final LookupDao routeLinkDao() {
    if (_routeLinkDao != null) {
      return _routeLinkDao;
    } else {
      synchronized(this) {
        if(_routeLinkDao == null) {
          _routeLinkDao = new RouteDao_Impl(this);
        }
        return _routeLinkDao;
      }
    }
  }

  /**
   * Also builds a StopDaoImpl typed as RouteDao2, but stores it in _stopDao. Calling stopDao() and
   * routeDao2() therefore yields two different objects of the same class.
   */
  @Override
  public final RouteDao2 stopDao() {
    if (_stopDao != null) {
      return _stopDao;
    } else {
      synchronized(this) {
        if(_stopDao == null) {
          _stopDao = new StopDaoImpl(this);
        }
        return _stopDao;
      }
    }
  }
}
