/*
 * Reads and rewrites the address_data table through Room, pairing each coordinate row with the
 * address name of one language from the addresses table. The constructor builds the insert adapter
 * and the delete statement once, and updateAll reuses both inside a single write transaction.
 * getById runs a LEFT JOIN through CoroutinesRoom and builds one AddressWithCoordinate from the
 * first row. Coordinates pass through the same Converters instance in both directions:
 * latLngToString when binding an insert, toLatLng when reading.
 */
package app.db;

import data.Converters;
import app.transit.AddressWithCoordinate;
import transit.model.AddressData;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the address_data table. A coordinate is stored as the converter's
 * "lat,lng" text.
 */
public final class AddressDataDaoImpl implements AddressDataDao {
   public final RoomDatabase __db;
   /**
    * One converter instance serves both the insert binding and the read in getById.
    */
   public final Converters converters = new Converters();
   public final EntityInsertionAdapter<AddressData> __insertionAdapterOfAddressData;
   public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   public AddressDataDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfAddressData = new EntityInsertionAdapter<AddressData>(__db) {
         @Override
         public String createQuery() {
            // OR ABORT makes a constraint conflict throw; inside updateAll that exception skips
            // setTransactionSuccessful, so the earlier delete is rolled back with it.
            return "INSERT OR ABORT INTO `address_data` (`address_data_id`,`address_data_coordinate`) VALUES (?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, AddressData entity) {
            statement.bindLong(1, (long)entity.addressId);
            String _tmp = AddressDataDaoImpl.this.converters.latLngToString(entity.coordinate);
            // A null from the converter is bound as SQL NULL, since bindString does not accept
            // null.
            if (_tmp == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, _tmp);
            }
         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM address_data";
         }
      };
   }

   /**
    * The coordinate of one address with its name in the given language; the name is null when the
    * address has no row in that language. No row for the id yields null.
    */
   @Override
   public Object getById(int id, int languageId, Continuation<? super AddressWithCoordinate> $completion) {
      // The language test sits in the ON clause, not in WHERE: an address with no name in that
      // language still returns its coordinate row, with address_name NULL. Placeholder order is
      // languageId first, then id; for id 7 and language 2 the binds are (2, 7).
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT address_data_id, address_name, address_data_coordinate FROM address_data LEFT JOIN addresses ON address_id = address_data_id AND languageid = ? WHERE address_data_id = ?", 2);
      _statement.bindLong(1, (long)languageId);
      _statement.bindLong(2, (long)id);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<AddressWithCoordinate>() {
         @Override
         public AddressWithCoordinate call() {
            Cursor _cursor = AddressDataDaoImpl.this.__db.query(_statement);

            AddressWithCoordinate _result;
            try {
               // Only the first row is read, and the columns are taken by position in SELECT
               // order: id, name, coordinate.
               if (_cursor.moveToFirst()) {
                  int _tmpAddressId = _cursor.getInt(0);
                  String _tmpName = _cursor.isNull(1) ? null : _cursor.getString(1);
                  String _tmp = _cursor.isNull(2) ? null : _cursor.getString(2);
                  // A NULL coordinate column reaches toLatLng as null; the result then depends on
                  // the converter.
                  LatLng _tmpCoordinate = AddressDataDaoImpl.this.converters.toLatLng(_tmp);
                  _result = new AddressWithCoordinate(_tmpAddressId, _tmpName, _tmpCoordinate);
               } else {
                  _result = null;
               }
            } finally {
               // The cursor is closed and the query released in finally, so both happen even when
               // reading or conversion throws; the released statement must not be bound again.
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, $completion);
   }

   /**
    * Deletes every row and inserts the list in one transaction, so a failed insert keeps the old
    * rows.
    */
   @Override
   public Object updateAll(final List<AddressData> addresses, Continuation<? super Unit> $completion) {
      // The true flag runs the callable inside Room's transaction handling for writes.
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // The shared delete statement is acquired before the transaction opens and released in
            // finally after it ends.
            SupportSQLiteStatement _stmt = AddressDataDaoImpl.this.__preparedStmtOfDeleteAll.acquire();
            AddressDataDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               // The delete runs first in the same transaction, so afterwards the table holds
               // exactly the given list.
               _stmt.executeUpdateDelete();
               AddressDataDaoImpl.this.__insertionAdapterOfAddressData.insert(addresses);
               AddressDataDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               // Without setTransactionSuccessful having run, endTransaction rolls back both the
               // delete and any inserted rows.
               AddressDataDaoImpl.this.__db.endTransaction();
               AddressDataDaoImpl.this.__preparedStmtOfDeleteAll.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }
}
