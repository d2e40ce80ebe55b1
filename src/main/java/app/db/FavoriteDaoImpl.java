/*
 * Stores and reads Favorite rows through a Room database by binding entity fields to SQL
 * placeholders and rebuilding entities from cursor columns. Writes run inside a transaction that
 * commits only when setTransactionSuccessful is reached, so an exception rolls the write back.
 * Most public methods return through CoroutinesRoom.execute with a continuation. clearFavorites,
 * insertFavorites and replaceAllFavorites instead block the calling thread. The shared Converters
 * instance turns ObjectType into its stored text for both binds and reads. Shared statements and
 * pooled queries are released in finally blocks, so a failing call still returns them for reuse.
 */
package app.db;

import data.Converters;
import app.stop.ObjectType;
import transit.model.Favorite;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class FavoriteDaoImpl implements FavoriteDao {
   /**
    * Every statement, query and transaction in this class runs against this database.
    */
   public final RoomDatabase __db;
   /**
    * Turns ObjectType into the text kept in favorite_type and back again; it is used for inserts,
    * updates, filters and reads alike.
    */
   public final Converters converters = new Converters();
   public final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;
   /**
    * Deletes by favorite_id alone, so the other fields of the Favorite passed to deleteFavorite
    * have no effect on which row goes.
    */
   public final FavoriteDeleter __deletionAdapterOfFavorite;
   public final EntityDeletionOrUpdateAdapter<Favorite> __updateAdapterOfFavorite;
   /**
    * The four prepared statements below are compiled once and reused, and each acquire must be
    * matched by a release.
    */
   public final FavoriteDeleteByDataAndType __preparedStmtOfDeleteByDataAndType;
   public final FavoriteDeleteById __preparedStmtOfDeleteById;
   public final FavoritePositionUpdate __preparedStmtOfUpdatePosition;
   public final FavoriteClear __preparedStmtOfClear;

   public FavoriteDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
         @Override
         public String createQuery() {
            // The six columns are listed in the same order as bind positions 1 to 6 below. OR
            // ABORT makes a constraint conflict throw, which rolls back the surrounding
            // transaction.
            return "INSERT OR ABORT INTO `favorites` (`favorite_type`,`favorite_data`,`favorite_created_date`,`favorite_use`,`favorite_position`,`favorite_id`) VALUES (?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Favorite value) {
            Favorite entity = (Favorite) value;
            // When the converter yields null, the column receives NULL rather than text.
            String _tmp = FavoriteDaoImpl.this.converters.fromObjectType(entity.type);
            if (_tmp == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, _tmp);
            }

            if (entity.data == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.data);
            }

            // createdDate is a long, while use and position are ints widened to long for binding.
            statement.bindLong(3, entity.createdDate);
            statement.bindLong(4, (long)entity.use);
            statement.bindLong(5, (long)entity.position);
            // id is a nullable Integer, so an entity with no id binds NULL into favorite_id.
            if (entity.id == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, (long)entity.id);
            }

         }
      };
      this.__deletionAdapterOfFavorite = new FavoriteDeleter(__db);
      this.__updateAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
         @Override
         public String createQuery() {
            // Every column is rewritten, id included, for the row whose current favorite_id
            // matches the seventh placeholder.
            return "UPDATE OR ABORT `favorites` SET `favorite_type` = ?,`favorite_data` = ?,`favorite_created_date` = ?,`favorite_use` = ?,`favorite_position` = ?,`favorite_id` = ? WHERE `favorite_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Favorite value) {
            Favorite entity = (Favorite) value;
            String _tmp = FavoriteDaoImpl.this.converters.fromObjectType(entity.type);
            if (_tmp == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, _tmp);
            }

            if (entity.data == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.data);
            }

            statement.bindLong(3, entity.createdDate);
            statement.bindLong(4, (long)entity.use);
            statement.bindLong(5, (long)entity.position);
            // The id is bound twice: position 6 writes it back unchanged, and position 7 selects
            // the row to change.
            if (entity.id == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, (long)entity.id);
            }

            // A null id makes the WHERE clause compare against NULL, which in SQL matches no row,
            // so the update then changes nothing.
            if (entity.id == null) {
               statement.bindNull(7);
            } else {
               statement.bindLong(7, (long)entity.id);
            }

         }
      };
      this.__preparedStmtOfDeleteByDataAndType = new FavoriteDeleteByDataAndType(__db);
      this.__preparedStmtOfDeleteById = new FavoriteDeleteById(__db);
      this.__preparedStmtOfUpdatePosition = new FavoritePositionUpdate(__db);
      this.__preparedStmtOfClear = new FavoriteClear(__db);
   }

   @Override
   public Object insertFavorite(final Favorite favorite, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // If insert throws, for instance on an OR ABORT conflict, setTransactionSuccessful is
            // skipped and endTransaction rolls the insert back.
            FavoriteDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               FavoriteDaoImpl.this.__insertionAdapterOfFavorite.insert(favorite);
               FavoriteDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               FavoriteDaoImpl.this.__db.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public void replaceAllFavorites(List<Favorite> favorites) {
      this.__db.beginTransaction();

      try {
         // Clearing must come first; inserting first would have the new rows wiped by the DELETE.
         clearFavorites();
         insertFavorites(favorites);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * Deletes every favorite as a blocking call inside its own transaction, which nests when
    * replaceAllFavorites calls it.
    */
   public void clearFavorites() {
      // Room's check that this blocking call is not made from within a suspending transaction.
      this.__db.assertNotSuspendingTransaction();
      // The shared statement is taken before the transaction opens and handed back in the finally
      // block, even if the delete throws.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfClear.release(_stmt);
      }

   }

   /**
    * Inserts the list in one transaction, so a conflict on any row rolls back every row inserted
    * before it. An empty list opens and commits a transaction that writes nothing.
    */
   public void insertFavorites(List<Favorite> favorites) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfFavorite.insert(favorites);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public Object updateFavorite(final Favorite favorite, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            FavoriteDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               FavoriteDaoImpl.this.__updateAdapterOfFavorite.handle(favorite);
               FavoriteDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               FavoriteDaoImpl.this.__db.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteFavorite(final Favorite favorite, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            FavoriteDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               FavoriteDaoImpl.this.__deletionAdapterOfFavorite.handle(favorite);
               FavoriteDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               FavoriteDaoImpl.this.__db.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteByDataAndType(final String data, final ObjectType type, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = FavoriteDaoImpl.this.__preparedStmtOfDeleteByDataAndType.acquire();
            // A null argument binds NULL, and an = comparison against NULL matches no row, so
            // nothing is deleted in that case.
            if (data == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, data);
            }

            // The type goes through the same converter used on insert, so the stored and compared
            // text agree.
            String _tmp = FavoriteDaoImpl.this.converters.fromObjectType(type);
            if (_tmp == null) {
               _stmt.bindNull(2);
            } else {
               _stmt.bindString(2, _tmp);
            }

            FavoriteDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               _stmt.executeUpdateDelete();
               FavoriteDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               FavoriteDaoImpl.this.__db.endTransaction();
               // The statement is released only after the transaction ends, so it stays valid for
               // the whole execution.
               FavoriteDaoImpl.this.__preparedStmtOfDeleteByDataAndType.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object updatePosition(final int id, final int position, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = FavoriteDaoImpl.this.__preparedStmtOfUpdatePosition.acquire();
            _stmt.bindLong(1, (long)position);
            _stmt.bindLong(2, (long)id);
            FavoriteDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               _stmt.executeUpdateDelete();
               FavoriteDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               FavoriteDaoImpl.this.__db.endTransaction();
               FavoriteDaoImpl.this.__preparedStmtOfUpdatePosition.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteById(final int id, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = FavoriteDaoImpl.this.__preparedStmtOfDeleteById.acquire();
            _stmt.bindLong(1, (long)id);
            FavoriteDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               _stmt.executeUpdateDelete();
               FavoriteDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               FavoriteDaoImpl.this.__db.endTransaction();
               FavoriteDaoImpl.this.__preparedStmtOfDeleteById.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object getFavoriteById(int favoriteId, Continuation<? super Favorite> $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE favorite_id = ?", 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, (long)favoriteId);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<Favorite>() {
         @Override
         public Favorite call() {
            Cursor _cursor = FavoriteDaoImpl.this.__db.query(_statement);

            Favorite found;
            try {
               // Column positions are looked up by name once per query; a column missing from the
               // result makes getColumnIndexOrThrow throw.
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_type");
               int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_data");
               int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_created_date");
               int _cursorIndexOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_use");
               int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_position");
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_id");
               Favorite _result;
               // Only the first row is read. An empty result sets the returned value to null
               // instead of throwing.
               if (_cursor.moveToFirst()) {
                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfType)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfType);
                  }

                  // The converter receives the raw text, or null for a NULL column, and decides
                  // the resulting ObjectType.
                  ObjectType _tmpType = FavoriteDaoImpl.this.converters.toObjectType(_tmp);
                  String _tmpData;
                  if (_cursor.isNull(_cursorIndexOfData)) {
                     _tmpData = null;
                  } else {
                     _tmpData = _cursor.getString(_cursorIndexOfData);
                  }

                  // These three columns have primitive fields and no null check here, so they are
                  // read directly.
                  long _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                  int _tmpUse = _cursor.getInt(_cursorIndexOfUse);
                  int _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                  Integer _tmpId;
                  // The id stays a boxed Integer so that a NULL column maps to null.
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getInt(_cursorIndexOfId);
                  }

                  _result = new Favorite(_tmpType, _tmpData, _tmpCreatedDate, _tmpUse, _tmpPosition, _tmpId);
               } else {
                  _result = null;
               }

               found = _result;
            } finally {
               // The cursor is closed before the query is released, and both happen even when
               // reading throws.
               _cursor.close();
               _statement.release();
            }

            return found;
         }
      }, $completion);
   }

   @Override
   public Object getFavoriteByDataAndType(String data, ObjectType type, Continuation<? super Favorite> $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE favorite_data = ? AND favorite_type = ?", 2);
      int _argIndex = 1;
      _statement.bindString(_argIndex, data);

      _argIndex = 2;
      // A type that converts to null binds NULL, which matches no row, so the lookup then returns
      // null.
      String _tmp = this.converters.fromObjectType(type);
      if (_tmp == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, _tmp);
      }

      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<Favorite>() {
         @Override
         public Favorite call() {
            Cursor _cursor = FavoriteDaoImpl.this.__db.query(_statement);

            Favorite found;
            try {
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_type");
               int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_data");
               int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_created_date");
               int _cursorIndexOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_use");
               int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_position");
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_id");
               Favorite _result;
               if (_cursor.moveToFirst()) {
                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfType)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfType);
                  }

                  ObjectType _tmpType = FavoriteDaoImpl.this.converters.toObjectType(_tmp);
                  String _tmpData;
                  if (_cursor.isNull(_cursorIndexOfData)) {
                     _tmpData = null;
                  } else {
                     _tmpData = _cursor.getString(_cursorIndexOfData);
                  }

                  long _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                  int _tmpUse = _cursor.getInt(_cursorIndexOfUse);
                  int _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                  Integer _tmpId;
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getInt(_cursorIndexOfId);
                  }

                  _result = new Favorite(_tmpType, _tmpData, _tmpCreatedDate, _tmpUse, _tmpPosition, _tmpId);
               } else {
                  _result = null;
               }

               found = _result;
            } finally {
               _cursor.close();
               _statement.release();
            }

            return found;
         }
      }, $completion);
   }

   @Override
   public Object getAllFavorites(Continuation<? super List<Favorite>> $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites", 0);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<Favorite>>() {
         @Override
         public List<Favorite> call() {
            Cursor _cursor = FavoriteDaoImpl.this.__db.query(_statement);

            List<Favorite> favorites;
            try {
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_type");
               int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_data");
               int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_created_date");
               int _cursorIndexOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_use");
               int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_position");
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_id");
               // Capacity is taken from the row count so the list does not grow while rows are
               // added.
               List<Favorite> _result = new ArrayList<>(_cursor.getCount());

               // The cursor starts before the first row, so moveToNext visits each row once. An
               // empty table yields an empty list rather than null.
               while(_cursor.moveToNext()) {
                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfType)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfType);
                  }

                  ObjectType _tmpType = FavoriteDaoImpl.this.converters.toObjectType(_tmp);
                  String _tmpData;
                  if (_cursor.isNull(_cursorIndexOfData)) {
                     _tmpData = null;
                  } else {
                     _tmpData = _cursor.getString(_cursorIndexOfData);
                  }

                  long _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                  int _tmpUse = _cursor.getInt(_cursorIndexOfUse);
                  int _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                  Integer _tmpId;
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getInt(_cursorIndexOfId);
                  }

                  // Each row becomes a new Favorite built from the same six columns that the
                  // insert adapter writes.
                  Favorite _item = new Favorite(_tmpType, _tmpData, _tmpCreatedDate, _tmpUse, _tmpPosition, _tmpId);
                  _result.add(_item);
               }

               favorites = _result;
            } finally {
               _cursor.close();
               _statement.release();
            }

            return favorites;
         }
      }, $completion);
   }

   @Override
   public Object getFavoritesByType(ObjectType type, Continuation<? super List<Favorite>> $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE favorite_type = ?", 1);
      int _argIndex = 1;
      // The type is converted and bound before execute, so a converter failure surfaces on the
      // caller's side rather than inside the read.
      String _tmp = this.converters.fromObjectType(type);
      // A null conversion binds NULL, and favorite_type = NULL matches nothing, so the result is
      // an empty list.
      if (_tmp == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, _tmp);
      }

      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<Favorite>>() {
         @Override
         public List<Favorite> call() {
            Cursor _cursor = FavoriteDaoImpl.this.__db.query(_statement);

            List<Favorite> favorites;
            try {
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_type");
               int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_data");
               int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_created_date");
               int _cursorIndexOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_use");
               int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_position");
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_id");
               // Sized from the row count; the list stays empty when nothing matches.
               List<Favorite> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfType)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfType);
                  }

                  ObjectType _tmpType = FavoriteDaoImpl.this.converters.toObjectType(_tmp);
                  String _tmpData;
                  if (_cursor.isNull(_cursorIndexOfData)) {
                     _tmpData = null;
                  } else {
                     _tmpData = _cursor.getString(_cursorIndexOfData);
                  }

                  long _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                  int _tmpUse = _cursor.getInt(_cursorIndexOfUse);
                  int _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                  Integer _tmpId;
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getInt(_cursorIndexOfId);
                  }

                  Favorite _item = new Favorite(_tmpType, _tmpData, _tmpCreatedDate, _tmpUse, _tmpPosition, _tmpId);
                  _result.add(_item);
               }

               favorites = _result;
            } finally {
               // The cursor and the pooled query are both freed here, whether reading succeeded or
               // failed.
               _cursor.close();
               _statement.release();
            }

            return favorites;
         }
      }, $completion);
   }
}
