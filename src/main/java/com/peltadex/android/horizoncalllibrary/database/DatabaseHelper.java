package com.peltadex.android.horizoncalllibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * The app's database: Messages (one row a message, Channel being the conversation), Adverts (the
 * adverts of advert messages), Conversations (the unread count of a channel) and
 * SyncContacts (the sync state of a number).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String NAME = "horizoncall.db";
	private static final int VERSION = 1;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper(Session.getContext());
		}
		return instance;
	}

	/**
	 * Forgets the open database, so that the next getInstance opens the current context's one.
	 */
	public static synchronized void reset() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public static String qualify(String table, String column) {
		return table + "." + column;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, Channel TEXT, Number TEXT,"
				+ " Direction INTEGER, Message TEXT, Type INTEGER, Date TEXT, Data2 TEXT, Status INTEGER,"
				+ " Is_New INTEGER, Reference TEXT, Reference2 TEXT, MessageId INTEGER, HeaderId INTEGER,"
				+ " Is_CarbonCopy INTEGER, AckCount INTEGER DEFAULT 0, GroupAction TEXT)");
		db.execSQL("CREATE TABLE Adverts (_id INTEGER PRIMARY KEY AUTOINCREMENT, fMessageID INTEGER, AdvertID INTEGER,"
				+ " Duration INTEGER, TotalBalance INTEGER, CurrentBalance INTEGER, AdvertBanner TEXT,"
				+ " ExpirationDate TEXT, Is_New INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE Conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, Channel TEXT UNIQUE,"
				+ " UnreadCount INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE SyncContacts (Number TEXT PRIMARY KEY, SyncState INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
