package app.db;

import transit.model.Address;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the addresses FTS4 table. The finders hand back open cursors, which the
 * caller closes; the search text is always bound, never pasted into the SQL.
 */
public final class AddressDaoImpl implements AddressDao {
   public final RoomDatabase __db;
   public final EntityInsertionAdapter<Address> __insertionAdapterOfAddress;
   public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   public AddressDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfAddress = new EntityInsertionAdapter<Address>(__db) {
         @Override
         public String createQuery() {
            // A null rowid lets the FTS table assign one.
            return "INSERT OR ABORT INTO `addresses` (`rowid`,`address_id`,`address_name`,`languageid`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Address entity) {
            if (entity.rowId == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, (long)entity.rowId);
            }

            statement.bindLong(2, (long)entity.addressId);
            if (entity.name == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.name);
            }

            statement.bindLong(4, (long)entity.languageId);
         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM addresses";
         }
      };
   }

   /**
    * Deletes every address and inserts the list in one transaction, so a failed insert keeps the
    * old rows.
    */
   @Override
   public Object updateAll(final List<Address> addresses, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = AddressDaoImpl.this.__preparedStmtOfDeleteAll.acquire();
            AddressDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               _stmt.executeUpdateDelete();
               AddressDaoImpl.this.__insertionAdapterOfAddress.insert(addresses);
               AddressDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               AddressDaoImpl.this.__db.endTransaction();
               AddressDaoImpl.this.__preparedStmtOfDeleteAll.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * FTS prefix match: the text gets a trailing '*', so every name with a word starting with it
    * matches.
    */
   @Override
   public Cursor findByName(String name, int languageId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT address_id AS _id, address_id, address_name FROM addresses WHERE address_name MATCH ? AND languageid = ?", 2);
      _statement.bindString(1, name + "*");
      _statement.bindLong(2, (long)languageId);
      return this.__db.query(_statement);
   }

   /**
    * Substring match: names containing the text anywhere.
    */
   @Override
   public Cursor findByNameLike(String name, int languageId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT address_id AS _id, address_id, address_name FROM addresses WHERE address_name LIKE ? AND languageid = ?", 2);
      _statement.bindString(1, "%" + name + "%");
      _statement.bindLong(2, (long)languageId);
      return this.__db.query(_statement);
   }
}
