/*
 * Creates and opens the app's single SQLite database file, with one table for each entry of
 * TABLES. getInstance hands every caller one shared helper built on the application context, so
 * all of them work on the same open database; the platform calls onCreate on the first open, when
 * the file doesn't exist yet, and onUpgrade only when DATABASE_VERSION is above the version stored
 * in the file.
 */
package com.valronor.gmr.ajs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single {@link SQLiteOpenHelper} of the app's database, behind {@link JBSMContentProvider}.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory; a different name starts a new, empty database and
     * leaves the old file in place.
     */
    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * Stored in the file by SQLiteOpenHelper, and onCreate runs only once per file, so a table
     * added to TABLES reaches an existing database only through onUpgrade after this number is
     * raised.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every table that the provider serves. Each has its id as primary key, so that the
     * provider's REPLACE and IGNORE conflict rules act on a repeated id.
     */
    private static final String[] TABLES = {
            "journal (journal_id INTEGER PRIMARY KEY, title TEXT)",
            "issue (issue_id INTEGER PRIMARY KEY, journal_id INTEGER, title TEXT)",
            "article (article_id INTEGER PRIMARY KEY, issue_id INTEGER, title TEXT)",
            "journal_link (_id INTEGER PRIMARY KEY, journal_id INTEGER, url TEXT)",
            "config (_id INTEGER PRIMARY KEY, config_key TEXT, config_value TEXT)",
            "society_link (_id INTEGER PRIMARY KEY, journal_id INTEGER, url TEXT)",
            "section (_id INTEGER PRIMARY KEY, issue_id INTEGER, title TEXT)",
            "article_media_type (_id INTEGER PRIMARY KEY, article_id INTEGER, media_type TEXT)",
            "author (_id INTEGER PRIMARY KEY, article_id INTEGER, name TEXT)",
            "article_date (_id INTEGER PRIMARY KEY, article_id INTEGER, date_value TEXT)",
            "aim_and_scope (_id INTEGER PRIMARY KEY, journal_id INTEGER, content TEXT)",
            "editors_and_board (_id INTEGER PRIMARY KEY, journal_id INTEGER, content TEXT)",
            "file_size (_id INTEGER PRIMARY KEY, article_id INTEGER, size INTEGER)",
            "new_aip_table (_id INTEGER PRIMARY KEY, journal_id INTEGER, aip_count INTEGER)",
            "highlight_object (_id INTEGER PRIMARY KEY, article_id INTEGER, content TEXT)",
            "announcements (_id INTEGER PRIMARY KEY, journal_id INTEGER, title TEXT, content TEXT)",
            "license (_id INTEGER PRIMARY KEY, content TEXT)",
            "AuthenticationTbl (auth_type TEXT PRIMARY KEY, is_authenticated INTEGER)",
            "top_articles (_id INTEGER PRIMARY KEY, journal_id INTEGER, article_id INTEGER)",
            "dates (_id INTEGER PRIMARY KEY, name TEXT, date_value TEXT)",
            "open_access (_id INTEGER PRIMARY KEY, journal_id INTEGER, is_open_access INTEGER)",
            "feed_central_app (_id INTEGER PRIMARY KEY, title TEXT, url TEXT)",
            "feed_entries (_id INTEGER PRIMARY KEY, feed_id INTEGER, title TEXT, url TEXT)",
            "feed_central_journal (_id INTEGER PRIMARY KEY, journal_id INTEGER, title TEXT, url TEXT)",
            "journal_themes (_id INTEGER PRIMARY KEY, journal_id INTEGER, color TEXT)",
            "app_theme (_id INTEGER PRIMARY KEY, color TEXT)",
            "search_history (_id INTEGER PRIMARY KEY, search_text TEXT, date_value TEXT)",
            "users (_id INTEGER PRIMARY KEY, name TEXT)",
            "journal_user (_id INTEGER PRIMARY KEY, journal_id INTEGER, user_id INTEGER)",
            "sequential_download (_id INTEGER PRIMARY KEY, url TEXT, file_path TEXT, status INTEGER)",
            "parallel_download (_id INTEGER PRIMARY KEY, url TEXT, file_path TEXT, status INTEGER)",
            "push_segment (_id INTEGER PRIMARY KEY, name TEXT)",
            "push_section (_id INTEGER PRIMARY KEY, name TEXT)",
    };

    /**
     * Created on first use by getInstance and kept for the life of the process; it is only read
     * and written under getInstance's class lock.
     */
    private static DBHelper sInstance;

    /**
     * Private, so getInstance is the only way to get a helper; the null CursorFactory gives the
     * default cursors.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Method to get the single instance of the database helper.
     *
     * @param context {@link Context} instance to use; its application context is kept.
     * @return Reference to object of this class.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Checked under the class lock, so two threads calling at once still get one helper;
        // keeping the application context rather than the caller's avoids holding an activity for
        // the life of the process.
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Each entry already holds a table name and its column list, so the prefix makes a
            // whole statement, for example CREATE TABLE journal (journal_id INTEGER PRIMARY KEY,
            // title TEXT); SQLiteOpenHelper runs onCreate inside a transaction, so a failing
            // statement leaves no half-made schema.
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version: there is nothing to upgrade yet.
    }
}
