package com.dev.beautydiary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dev.beautydiary.entity.DBEntity;
import com.dev.beautydiary.entity.FailureCardEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: a cache table of DBEntity rows (type 1 the first page of the home
 * feed, type 4 the pushed messages, read 1 while unread) and the diaries being sent or failed
 * (FailureCardEntity, stored serialized with its state).
 */
public class BeautyDiaryDB {

	private static final String DB_NAME = "beautydiary.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_CACHE = "cache";
	private static final String TABLE_FAILURE = "failure";

	private static BeautyDiaryDB instance = null;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private BeautyDiaryDB(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_CACHE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, read INTEGER,"
						+ " uid TEXT, json_str TEXT)");
				db.execSQL("CREATE TABLE " + TABLE_FAILURE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, state INTEGER, uid TEXT,"
						+ " data BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * One database per application context; a new Application gets a new instance.
	 */
	public static synchronized BeautyDiaryDB getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.helper.close();
			}
			instance = new BeautyDiaryDB(app);
		}
		return instance;
	}

	/*
	 * 缓存表
	 */

	/**
	 * Stores the entity in place of the rows of its type (the home feed keeps one page).
	 */
	public synchronized void addDBEntity(DBEntity entity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_CACHE, "type=?", new String[] { String.valueOf(entity.getType()) });
			db.insert(TABLE_CACHE, null, toValues(entity));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds a row; rows of the same type accumulate (pushed messages).
	 */
	public synchronized void insertDBEntity(DBEntity entity) {
		helper.getWritableDatabase().insert(TABLE_CACHE, null, toValues(entity));
	}

	/**
	 * @return the rows of the type, newest first
	 */
	public synchronized List<DBEntity> getDBListByType(int type) {
		return queryCache("type=?", new String[] { String.valueOf(type) });
	}

	/**
	 * @param where a where clause over the columns type, read, uid, json_str
	 * @return the matching rows, newest first
	 */
	public synchronized List<DBEntity> getDBList(String where) {
		return queryCache(where, null);
	}

	/**
	 * @param where a where clause over the cache table's columns
	 */
	public synchronized void deleteByArgs(String where) {
		helper.getWritableDatabase().delete(TABLE_CACHE, where, null);
	}

	private ContentValues toValues(DBEntity entity) {
		ContentValues values = new ContentValues();
		values.put("type", entity.getType());
		values.put("read", entity.getRead());
		values.put("uid", entity.getUid());
		values.put("json_str", entity.getJsonStr());
		return values;
	}

	private List<DBEntity> queryCache(String where, String[] args) {
		List<DBEntity> list = new ArrayList<DBEntity>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_CACHE, null, where, args, null,
				null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				DBEntity entity = new DBEntity();
				entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
				entity.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				entity.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				entity.setJsonStr(cursor.getString(cursor.getColumnIndex("json_str")));
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/*
	 * 发送中和发送失败的日记
	 */

	/**
	 * Inserts the entity, or updates its row when it already has an id. A new row's id is
	 * written back into the entity (HomeFragment matches it against the pending card's localId).
	 */
	public synchronized void addFailureEntity(FailureCardEntity entity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", entity.getState());
		values.put("uid", entity.getUid());
		values.put("data", serialize(entity));
		if (entity.getId() > 0) {
			int rows = db.update(TABLE_FAILURE, values, "_id=?",
					new String[] { String.valueOf(entity.getId()) });
			if (rows == 0) {
				// the row was deleted meanwhile: store it again under the same id
				values.put("_id", entity.getId());
				db.insert(TABLE_FAILURE, null, values);
			}
		} else {
			long id = db.insert(TABLE_FAILURE, null, values);
			if (id > 0) {
				entity.setId(id);
			}
		}
	}

	public synchronized void deleteFailureEntityById(long id) {
		helper.getWritableDatabase().delete(TABLE_FAILURE, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * @param state ReleaseJob.STATE_*, e.g. 4 failed
	 */
	public synchronized List<FailureCardEntity> getFailureDBListByState(int state) {
		return queryFailure("state=?", new String[] { String.valueOf(state) });
	}

	/**
	 * @return the diaries still being sent: every state but finished (3) and failed (4)
	 */
	public synchronized List<FailureCardEntity> getSendingDBListByState() {
		return queryFailure("state<>? AND state<>?", new String[] { "3", "4" });
	}

	private List<FailureCardEntity> queryFailure(String where, String[] args) {
		List<FailureCardEntity> list = new ArrayList<FailureCardEntity>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_FAILURE, null, where, args,
				null, null, "_id ASC");
		try {
			while (cursor.moveToNext()) {
				FailureCardEntity entity = deserialize(cursor.getBlob(cursor
						.getColumnIndex("data")));
				if (entity != null) {
					entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
					entity.setState(cursor.getInt(cursor.getColumnIndex("state")));
					list.add(entity);
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static byte[] serialize(FailureCardEntity entity) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(entity);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("FailureCardEntity is not serializable", e);
		}
	}

	private static FailureCardEntity deserialize(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return (FailureCardEntity) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
