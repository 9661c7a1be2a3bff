/*
 * Exposes the app's SQLite tables to Android content resolvers under the authority
 * com.valronor.gmr.ajs.database.provider. A static UriMatcher turns each request path into an
 * integer code, and insert, query, update and delete each switch on that code to pick a table.
 * They then forward the call to the SQLiteDatabase obtained from the DBHelper fetched in onCreate.
 * Writes notify observers of the request Uri, while query attaches a notification Uri to each
 * cursor so those notifications refresh it; several join and search codes skip tables and run SQL
 * the caller supplies. applyBatch wraps a list of operations, which call back into these methods,
 * in one transaction, and each write logs a stack trace when it takes longer than LONG_TIME
 * milliseconds.
 */
package com.valronor.gmr.ajs.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class JBSMContentProvider extends ContentProvider {

    /**
     * With NO_MATCH as the root code, match returns UriMatcher.NO_MATCH (-1) for any unregistered
     * path. No case label equals -1, so every operation reaches its default branch for such a
     * path.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The codes are only compared for equality, in the switch statements and in query's
     * notification mapping. Each registered path therefore needs a distinct value, and the numbers
     * imply no ordering.
     */
    private static final int JOURNALS = 10;
    private static final int ARTICLES = 20;
    private static final int ISSUES = 30;
    private static final int JOURNALS_LINK = 40;
    private static final int CONFIG = 50;
    private static final int SOCIETY_LINK = 60;
    private static final int ARTICLES_REFERENCE = 70;
    private static final int ARTICLES_MEDIA = 80;
    private static final int ARTICLES_AUTHORS = 90;
    private static final int JOURNALS_JOIN_ISSUES = 100;
    private static final int ARTICLES_JOIN_ISSUES = 110;
    private static final int ISSUE_JOIN_ARTICLE = 120;
    private static final int ARTICLE_DATE = 130;
    /**
     * AIP_DATE and ISSUE_DATE are registered in sURIMatcher, but no switch has a case for them.
     * Their paths throw IllegalArgumentException in insert, update and delete, and make query
     * return null.
     */
    private static final int AIP_DATE=150;
    private static final int ISSUE_DATE=140;
    private static final int AIM_AND_SCOPE=160;
    private static final int EDITORS=170;
    private static final int FILE_SIZE=180;
    /**
     * ARTICLE_SEARCH_INFO, ARTICLE_SEARCH_ID and ARTICLE_JOIN_MEDIA appear only in query, as raw
     * SQL; insert, update and delete reject them in their default branch.
     */
    private static final int ARTICLE_SEARCH_INFO = 210;
    private static final int ARTICLE_SEARCH_ID=220;
    private static final int ARTICLE_JOIN_MEDIA=230;

    private static final int NEW_AIP_COUNT=240;
    private static final int HIGHLIGHT=260;
    private static final int ANNOUNCEMENT=270;
    /**
     * NOTES and ACCESS_CONTROLLER also appear only in query, so write operations on their paths
     * throw.
     */
    private static final int NOTES=271;
    private static final int ACCESS_CONTROLLER=272;
    private static final int LICENSE=280;
    private static final int ARTICLES_JOIN_FILE_SIZE=290;
    private static final int AUTHENTICATION = 281;
    private static final int TOP_ARTICLES = 300;
    private static final int DATES = 301;
    private static final int OPEN_ACCESS = 302;
    private static final int FEED_CENTRAL_APP = 303;
    private static final int FEED_ENTERIES = 304;
    private static final int FEED_CENTRAL_JOURNAL = 305;
    private static final int JOURNAL_THEMES = 306;
    private static final int APP_THEME = 307;
    private static final int SEARCH_HISTORY = 308;

    private static final int ARTICLE_JOIN_JOURNAL = 309;
    private static final int ARTICLE_JOIN_MEDIA_JOURNAL = 310;
    private static final int USERS = 311;
    private static final int JOURNAL_USER = 312;
    private static final int SEQUENTIAL_DOWNLOAD_TABLE = 313;
    private static final int PARALLEL_DOWNLOAD_TABLE = 314;
    private static final int PUSH_SEGMENT_TABLE = 315;
    private static final int PUSH_SECTION_TABLE = 316;


    static {
        // The matcher checks this authority as well as the path, so a Uri with any other authority
        // gets NO_MATCH. Every path is a single segment without wildcards, so only an exact path
        // such as /journal matches.
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "journal", JOURNALS);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "article", ARTICLES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "issue", ISSUES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "journal_link", JOURNALS_LINK);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "config", CONFIG);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "society_link", SOCIETY_LINK);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "section", ARTICLES_REFERENCE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "article_media_type", ARTICLES_MEDIA);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "author", ARTICLES_AUTHORS);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "JournalJoinIssuesTbl", JOURNALS_JOIN_ISSUES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "ArticleJoinIssuesTbl", ARTICLES_JOIN_ISSUES);

        // The path is a whole SQL join clause used as one literal segment, so the Uri must carry
        // exactly this text. query then ignores the path and executes the caller's selection
        // instead.
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider",
                "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", ISSUE_JOIN_ARTICLE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "article_date", ARTICLE_DATE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "aip_date", AIP_DATE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "issue_date", ISSUE_DATE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "aim_and_scope", AIM_AND_SCOPE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "editors_and_board", EDITORS);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "file_size", FILE_SIZE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "article_search_info", ARTICLE_SEARCH_INFO);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "article_search_id", ARTICLE_SEARCH_ID);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "article_count_media", ARTICLE_JOIN_MEDIA);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "ArticleJoinJournalTbl", ARTICLE_JOIN_JOURNAL);
        // This repeats the path registered on the line above, and UriMatcher reuses the existing
        // node and overwrites its code, so matching it yields ARTICLE_JOIN_MEDIA_JOURNAL. query
        // handles both codes in the same raw-SQL branch, so the result is the same.
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "ArticleJoinJournalTbl", ARTICLE_JOIN_MEDIA_JOURNAL);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "new_aip_table", NEW_AIP_COUNT);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "highlight_object", HIGHLIGHT);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "announcements", ANNOUNCEMENT);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "notes_additional_info", NOTES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "access_controller", ACCESS_CONTROLLER);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "license", LICENSE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "ArticleJoinFileSizeTbl", ARTICLES_JOIN_FILE_SIZE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "AuthenticationTbl", AUTHENTICATION);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "top_articles", TOP_ARTICLES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "dates", DATES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "open_access", OPEN_ACCESS);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "feed_central_app", FEED_CENTRAL_APP);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "feed_entries", FEED_ENTERIES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "feed_central_journal", FEED_CENTRAL_JOURNAL);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "journal_themes", JOURNAL_THEMES);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "app_theme", APP_THEME);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "search_history", SEARCH_HISTORY);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "users", USERS);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "journal_user", JOURNAL_USER);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "sequential_download", SEQUENTIAL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "parallel_download", PARALLEL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "push_segment", PUSH_SEGMENT_TABLE);
        sURIMatcher.addURI("com.valronor.gmr.ajs.database.provider", "push_section", PUSH_SECTION_TABLE);
    }

    /**
     * Set in onCreate and used by every operation, including the calls made during applyBatch, to
     * obtain the database.
     */
    private DBHelper mDbHelper;
    /**
     * Threshold in milliseconds for the write methods. A delete taking 1500 ms, for example,
     * exceeds 1000 and logs its duration plus a stack trace under the tag DbDebug. query never
     * checks it.
     */
    private final static long LONG_TIME = 1000;


    /**
     * Runs all operations inside one transaction on the writable database. Each apply call
     * dispatches back into this provider's insert, update or delete. If any operation throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back the writes, and the exception
     * reaches the caller instead of the results array.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // One slot per operation; slot i is filled when operation i completes. apply receives this
        // array and its index, so an operation can refer back only to earlier entries.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
          final int size = operations.size();
        db.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                // The nested provider call fetches its database from the same mDbHelper. A Uri
                // that does not match makes that call throw, which ends the batch and rolls back
                // the earlier operations.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // This is reached only when every operation has returned normally; without it,
            // endTransaction would discard all the writes.
            db.setTransactionSuccessful();
        } finally {
            // In finally so that the transaction is always closed on this thread, whether it
            // committed or an operation threw.
            db.endTransaction();
        }
        return results;
    }


    /**
     * Maps the code to one table and deletes the rows that match selection with selectionArgs; a
     * null selection deletes every row in that table. Returns the number removed, for example 3
     * for three matching rows. Observers of uri are notified even when that count is 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Start time for the slow-operation check after the delete and its notification.
        long t = System.currentTimeMillis();
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String table = null;
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case JOURNALS:
                table = "journal";
                break;

            case ISSUES:
                table = "issue";
                break;

            case ARTICLES:
                table = "article";
                break;

            case JOURNALS_LINK:
                table = "journal_link";
                break;

            case SOCIETY_LINK:
                table = "society_link";
                break;

            case ARTICLES_REFERENCE:
                table = "section";
                break;

            case ARTICLES_MEDIA:
                table = "article_media_type";
                break;

            case ARTICLES_AUTHORS:
                table = "author";
                break;

            case CONFIG:
                table = "config";
                break;

            case ARTICLE_DATE:
                table= "article_date";
                break;
            case AIM_AND_SCOPE:
                table="aim_and_scope";
                break;
            case EDITORS:
                table="editors_and_board";
                break;

            case FILE_SIZE:
                table="file_size";
                break;

            case NEW_AIP_COUNT:
                table="new_aip_table";
                break;
            case HIGHLIGHT:
                table="highlight_object";
                break;
            case ANNOUNCEMENT:
                table= "announcements";
                break;
            case LICENSE:
                table="license";
                break;
            case AUTHENTICATION:
                table = "AuthenticationTbl";
                break;
            case TOP_ARTICLES:
                table = "top_articles";
                break;
            case DATES:
                table = "dates";
                break;
            case OPEN_ACCESS:
                table = "open_access";
                break;
            case FEED_CENTRAL_APP:
                table = "feed_central_app";
                break;
            case FEED_ENTERIES:
                table = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                table = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                table = "journal_themes";
                break;
            case APP_THEME:
                table = "app_theme";
                break;
            case SEARCH_HISTORY:
                table = "search_history";
                break;
            case USERS:
                table = "users";
                break;
            case JOURNAL_USER:
                table = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                table = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                table = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                table = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                table = "push_section";
                break;


            // Covers NO_MATCH and every registered code that has no table here, such as
            // ARTICLE_SEARCH_ID or ISSUE_JOIN_ARTICLE. Unlike in query, the exception reaches the
            // caller.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
        // Tells observers of this uri, including the table cursors that query tagged with the same
        // Uri, to reload. It fires before the timing check, whatever number of rows was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        // The elapsed time is computed again for the log message, so the figure logged can be
        // slightly larger than the one compared here.
        if ((System.currentTimeMillis() - t) > LONG_TIME) {
            // Created only so the log call records the caller's stack; it is never thrown.
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing delete, took " + (System.currentTimeMillis() - t) + " ms");
            Log.d("DbDebug", "Delete: uri:" + uri + ", uritype: " + uriType, e);
        }
        return rowsDeleted;
    }

    /**
     * Reports no MIME type for any Uri, so resolvers asking for one always receive null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts values with a conflict policy chosen per table and returns the request uri with the
     * new row id appended. For example, /journal with id 42 becomes /journal/42. Most tables use
     * CONFLICT_REPLACE, which deletes any row that violates a unique or primary key before
     * inserting the new one. article, file_size, announcements and license use CONFLICT_IGNORE,
     * which keeps the stored row and returns -1, giving a Uri that ends in /-1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long t = System.currentTimeMillis();

        // Every case overwrites this value and the default branch throws, so the initial 0 is
        // never returned.
        long id = 0;
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        switch (uriType) {
            case JOURNALS:
                id = sqlDB.insertWithOnConflict("journal", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ISSUES:
                id = sqlDB.insertWithOnConflict("issue", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES:
                // Ignoring conflicts means re-inserting an article that is already stored leaves
                // its columns unchanged and raises no error.
                id = sqlDB.insertWithOnConflict("article", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case JOURNALS_LINK:
                id = sqlDB.insertWithOnConflict("journal_link", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case CONFIG:
                id = sqlDB.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SOCIETY_LINK:
                id = sqlDB.insertWithOnConflict("society_link", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_REFERENCE:
                id = sqlDB.insertWithOnConflict("section", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_MEDIA:
                id = sqlDB.insertWithOnConflict("article_media_type", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_AUTHORS:
                id = sqlDB.insertWithOnConflict("author", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLE_DATE:
                id=sqlDB.insertWithOnConflict("article_date",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case AIM_AND_SCOPE:
                id=sqlDB.insertWithOnConflict("aim_and_scope",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case EDITORS:
                id=sqlDB.insertWithOnConflict("editors_and_board",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FILE_SIZE:
                // Like article, a file_size row that already exists is kept; the same applies to
                // announcements and license below.
                id=sqlDB.insertWithOnConflict("file_size",null,values,SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case NEW_AIP_COUNT:
                id=sqlDB.insertWithOnConflict("new_aip_table",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case HIGHLIGHT:
                id=sqlDB.insertWithOnConflict("highlight_object",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ANNOUNCEMENT:
                id=sqlDB.insertWithOnConflict("announcements",null,values,SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case LICENSE:
                id=sqlDB.insertWithOnConflict("license",null,values,SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case AUTHENTICATION:
                id=sqlDB.insertWithOnConflict("AuthenticationTbl",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case TOP_ARTICLES:
                id=sqlDB.insertWithOnConflict("top_articles",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case DATES:
                id=sqlDB.insertWithOnConflict("dates",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case OPEN_ACCESS:
                id=sqlDB.insertWithOnConflict("open_access",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_APP:
                id=sqlDB.insertWithOnConflict("feed_central_app",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_ENTERIES:
                id=sqlDB.insertWithOnConflict("feed_entries",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_JOURNAL:
                id=sqlDB.insertWithOnConflict("feed_central_journal",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_THEMES:
                id=sqlDB.insertWithOnConflict("journal_themes",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case APP_THEME:
                id=sqlDB.insertWithOnConflict("app_theme",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEARCH_HISTORY:
                id=sqlDB.insertWithOnConflict("search_history",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case USERS:
                id=sqlDB.insertWithOnConflict("users",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_USER:
                id=sqlDB.insertWithOnConflict("journal_user",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                id=sqlDB.insertWithOnConflict("sequential_download",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                id=sqlDB.insertWithOnConflict("parallel_download",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SEGMENT_TABLE:
                id=sqlDB.insertWithOnConflict("push_segment",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SECTION_TABLE:
                id=sqlDB.insertWithOnConflict("push_section",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                break;


            // Read-only codes such as NOTES, the join paths and AIP_DATE land here as well as
            // unregistered paths.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Fires even when the insert was ignored or returned -1, so observers may reload although
        // no data changed.
        getContext().getContentResolver().notifyChange(uri, null);

        if ((System.currentTimeMillis() - t) > LONG_TIME) {
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing insert, took " +
                    (System.currentTimeMillis() - t) + " ms");
            Log.d("DbDebug", "INSERT: uri:" + uri + ", uritype: " + uriType, e);
        }
        // The result has two path segments, and sURIMatcher has no pattern for that shape. Passing
        // it back to query therefore returns null, and passing it to update or delete throws.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Android calls this before the other methods, so mDbHelper is set before any of them run. No
     * table is touched here, because each operation asks for the database itself.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = DBHelper.getInstance(this.getContext());
        return false;
    }

    /**
     * Returns a cursor for the matched code, or null when anything throws, including an unknown
     * Uri, because the catch below swallows the error. Table codes pass projection, selection,
     * selectionArgs and sortOrder to SQLiteDatabase.query. The raw codes execute selection as a
     * complete SQL statement, and JOURNALS_JOIN_ISSUES runs a fixed statement that ignores every
     * argument.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try {
            int uriType = sURIMatcher.match(uri);

            // A writable handle is used even for reads, taken from the same DBHelper that serves
            // the write methods.
            SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
            Cursor cursor;
            switch (uriType) {
                case JOURNALS:
                    cursor = sqlDB.query("journal", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;


            case JOURNALS_LINK:
                cursor = sqlDB.query("journal_link", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ISSUES:
                cursor = sqlDB.query("issue", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case ARTICLES:
                cursor = sqlDB.query("article", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case CONFIG:
                cursor = sqlDB.query("config", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case SOCIETY_LINK:
                cursor = sqlDB.query("society_link", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ARTICLES_REFERENCE:
                cursor = sqlDB.query("section", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ARTICLES_MEDIA:
                cursor = sqlDB.query("article_media_type", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ARTICLES_AUTHORS:
                cursor = sqlDB.query("author", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ARTICLES_JOIN_ISSUES:
                // Projection, selectionArgs and sortOrder are dropped and nothing is bound, so any
                // filter values must be written into the SQL text itself.
                cursor= sqlDB.rawQuery(selection,null);
                break;
            case JOURNALS_JOIN_ISSUES:
                // The statement comes from DatabaseQueries, so all arguments of this call are
                // ignored. Its cursor is set to watch JournalsTable.CONTENT_URI after the switch.
                cursor= sqlDB.rawQuery(DatabaseQueries.getQueryForJournalIssueJoin(),null);
                break;
            case ISSUE_JOIN_ARTICLE:
                cursor = sqlDB.rawQuery(selection, null);
                // Set here because this case returns at once and skips the mapping after the
                // switch. A change notified on IssueTable.CONTENT_URI refreshes this cursor.
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.IssueTable.CONTENT_URI);
                return cursor;

            case ARTICLE_DATE:
                cursor=sqlDB.query("article_date",projection,selection,selectionArgs,null,null,sortOrder);
                break;

            case AIM_AND_SCOPE:
                cursor=sqlDB.query("aim_and_scope",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case EDITORS:
                cursor=sqlDB.query("editors_and_board",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            // these URIs run the selection as a raw SQL statement
            case FILE_SIZE:
            case ARTICLE_SEARCH_INFO:
            case ARTICLE_SEARCH_ID:
            case ARTICLE_JOIN_MEDIA:
            case ARTICLE_JOIN_JOURNAL:
            case ARTICLE_JOIN_MEDIA_JOURNAL:
            case ACCESS_CONTROLLER:
            case ARTICLES_JOIN_FILE_SIZE:
                // Nothing is bound and sortOrder is ignored. FILE_SIZE reads through raw SQL here,
                // even though the write methods treat its path as the file_size table. Apart from
                // FILE_SIZE, none of these paths is ever notified by this provider's writes, so
                // their cursors that watch the request uri do not refresh on their own.
                cursor = sqlDB.rawQuery(selection, null);
                break;
            case NEW_AIP_COUNT:
                cursor=sqlDB.query("new_aip_table",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case HIGHLIGHT:
                cursor=sqlDB.query("highlight_object",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case ANNOUNCEMENT:
                cursor=sqlDB.query("announcements",projection,selection,selectionArgs,null,null,sortOrder);
                break;

            case NOTES:
                cursor=sqlDB.rawQuery(selection,null);
                // Returns before the notification mapping, so this cursor has no notification Uri
                // and never refreshes when data changes.
                return cursor;
            case LICENSE:
                cursor=sqlDB.query("license",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case AUTHENTICATION:
                cursor = sqlDB.query("AuthenticationTbl",projection,selection,selectionArgs,null,null,sortOrder);
                break;

            case TOP_ARTICLES:
                cursor = sqlDB.query("top_articles",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case DATES:
                cursor = sqlDB.query("dates",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case OPEN_ACCESS:
                cursor = sqlDB.query("open_access",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case FEED_CENTRAL_APP:
                cursor = sqlDB.query("feed_central_app",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case FEED_ENTERIES:
                // Passing true for distinct collapses identical rows, so two feed entries with
                // equal projected columns come back once. The trailing null means there is no row
                // limit.
                cursor = sqlDB.query(true, "feed_entries", projection, selection, selectionArgs, null, null,
                        sortOrder, null);
                break;
            case FEED_CENTRAL_JOURNAL:
                cursor = sqlDB.query("feed_central_journal",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case JOURNAL_THEMES:
                cursor = sqlDB.query("journal_themes",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case APP_THEME:
                cursor = sqlDB.query("app_theme",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case SEARCH_HISTORY:
                cursor = sqlDB.query("search_history",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case USERS:
                cursor = sqlDB.query("users",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case JOURNAL_USER:
                cursor = sqlDB.query("journal_user",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                cursor = sqlDB.query("sequential_download",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                cursor = sqlDB.query("parallel_download",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case PUSH_SEGMENT_TABLE:
                cursor = sqlDB.query("push_segment",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case PUSH_SECTION_TABLE:
                cursor = sqlDB.query("push_section",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Join and search cursors watch a contract table Uri instead of their own path, which no
        // write in this provider notifies. They reload when a change is notified on that contract
        // Uri.
        if (uriType == ARTICLE_JOIN_MEDIA) {
            cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
        } else if (uriType == ARTICLES_JOIN_ISSUES || uriType==ARTICLE_SEARCH_INFO) {
            cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
        } else if (uriType == JOURNALS_JOIN_ISSUES) {
            cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.JournalsTable.CONTENT_URI);
        } else {
            // Plain table cursors watch the request uri, which is the same Uri the write methods
            // pass to notifyChange for that table.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
        }
        catch (Exception e)
        {
            // Catches every failure, from an unmatched Uri to a syntax error in a raw selection;
            // only this stack trace records it before the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies values to the rows of the matched table that satisfy selection and returns how many
     * changed; 0 means none matched, and a null selection updates every row. Codes handled only by
     * query have no case here and throw. Observers of uri are notified whatever the count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        long t = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        // Empty rather than null, but every case either sets a table name or throws before the
        // name is used.
        String table = "";
        switch (uriType) {
            case JOURNALS:
                table = "journal";
                break;
            case ISSUES:
                table = "issue";
                break;
            case ARTICLES:
                table = "article";
                break;
            case JOURNALS_LINK:
                table = "journal_link";
                break;
            case CONFIG:
                table = "config";
                break;
            case SOCIETY_LINK:
                table = "society_link";
                break;
            case ARTICLES_REFERENCE:
                table = "section";
                break;
            case ARTICLES_MEDIA:
                table = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                table = "author";
                break;
            case ARTICLE_DATE:
                table="article_date";
                break;
            case AIM_AND_SCOPE:
                table="aim_and_scope";
                // selectionArgs is not passed here, so the caller must write filter values into
                // the selection text rather than supply them as arguments.
                rowsUpdated=sqlDB.update(table,values,selection,null);
                break;
            case EDITORS:
                table="editors_and_board";
                // Same rule as for aim_and_scope: only the selection text filters the rows.
                rowsUpdated=sqlDB.update(table,values,selection,null);
                break;
            case FILE_SIZE:
                table="file_size";
                break;
            case NEW_AIP_COUNT:
                table="new_aip_table";
                break;
            case HIGHLIGHT:
                table="highlight_object";
                break;
            case ANNOUNCEMENT:
                table="announcements";
                break;
            case LICENSE:
                table="license";
                break;
            case AUTHENTICATION:
                table="AuthenticationTbl";
                break;
            case TOP_ARTICLES:
                table="top_articles";
                break;
            case DATES:
                table="dates";
                break;
            case OPEN_ACCESS:
                table="open_access";
                break;
            case FEED_CENTRAL_APP:
                table = "feed_central_app";
                break;
            case FEED_ENTERIES:
                table = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                table = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                table = "journal_themes";
                break;
            case APP_THEME:
                table = "app_theme";
                break;
            case SEARCH_HISTORY:
                table = "search_history";
                break;
            case USERS:
                table = "users";
                break;
            case JOURNAL_USER:
                table = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                table = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                table = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                table = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                table = "push_section";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // aim and scope and editors were already updated without selection arguments
        if (uriType != AIM_AND_SCOPE && uriType != EDITORS) {
            // Normal path for every other code: selectionArgs are bound in order to the '?'
            // placeholders in selection.
            rowsUpdated = sqlDB.update(table, values,
                    selection, selectionArgs);
        }
        // Fires whatever rowsUpdated is, including 0, and also for the two codes updated inside
        // the switch.
        getContext().getContentResolver().notifyChange(uri, null);
        if ((System.currentTimeMillis() - t) > LONG_TIME) {
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing update, took " +
                    (System.currentTimeMillis() - t) + " ms");
            // Unlike delete and insert, this log line records the selection text rather than the
            // code.
            Log.d("DbDebug", "Update: uri:" + uri + ", selection: " + selection, e);
        }
        return rowsUpdated;
    }

}
