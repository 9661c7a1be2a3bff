/*
 * Checks the content provider end to end through the application's ContentResolver: plain CRUD on
 * journal, the conflict rule each table applies to a repeated id, refusal of unknown paths,
 * all-or-nothing batches, the journal and issue join, paths that run their selection as raw SQL,
 * and change notification to a join cursor. Each test starts from empty journal, issue and article
 * tables. It builds rows with values and reads them back with rows, which joins each row's columns
 * with a vertical bar.
 */
package com.valronor.gmr.ajs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest {

    private static final String AUTHORITY = "com.valronor.gmr.ajs.database.provider";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    // DBHelper is a singleton that outlives each test's application: start from empty tables.
    @Before
    public void clearTables() {
        // These three tables are the only ones the tests touch, so clearing them is enough; a null
        // selection deletes every row.
        for (String table : new String[]{"journal", "issue", "article"}) {
            resolver.delete(uri(table), null, null);
        }
    }

    private static Uri uri(String path) {
        // appendPath encodes the segment, so a path with spaces, as in
        // rawSqlUrisRunTheirSelection, stays one segment rather than being split.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(path).build();
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments come as name, value pairs, so values("journal_id", 1, "title", "Cell")
            // gives journal_id "1" and title "Cell"; the INTEGER column affinity stores the "1" as
            // a number.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A null column prints as null, which the join test relies on for a journal
                // without issues.
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        // The cursor is closed here, so each call needs a fresh query.
        cursor.close();
        return rows;
    }

    @Test
    public void storesReadsUpdatesAndDeletesRecords() {
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", 1, "title", "Cell"));
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", 2, "title", "Brain"));
        // update returns the number of matched rows, which is one here because journal_id is the
        // primary key.
        assertEquals(1, resolver.update(JBSMContract.JournalsTable.CONTENT_URI, values("title", "Heart"),
                "journal_id = ?", new String[]{"2"}));
        assertEquals(Arrays.asList("1|Cell", "2|Heart"),
                rows(resolver.query(JBSMContract.JournalsTable.CONTENT_URI, null, null, null, "journal_id")));

        assertEquals(1, resolver.delete(JBSMContract.JournalsTable.CONTENT_URI, "journal_id = ?", new String[]{"1"}));
        assertEquals(Arrays.asList("2|Heart"),
                rows(resolver.query(JBSMContract.JournalsTable.CONTENT_URI, null, null, null, null)));
    }

    @Test
    public void repeatedIdReplacesJournalButIsIgnoredForArticle() {
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", 1, "title", "old"));
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", 1, "title", "new"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", 5, "issue_id", 1, "title", "old"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", 5, "issue_id", 1, "title", "new"));

        // Two inserts with journal id 1 leave one row titled new, while two with article id 5 keep
        // the first title, old: the test expects REPLACE on journal and IGNORE on article.
        assertEquals(Arrays.asList("1|new"), rows(resolver.query(JBSMContract.JournalsTable.CONTENT_URI, null, null, null, null)));
        assertEquals(Arrays.asList("5|1|old"), rows(resolver.query(JBSMContract.ArticleTable.CONTENT_URI, null, null, null, null)));
    }

    @Test
    public void unknownUriIsRefused() {
        // For an unknown path the test expects query to return null rather than throw, while
        // insert throws IllegalArgumentException.
        assertNull(resolver.query(uri("nothing"), null, null, null, null));
        try {
            resolver.insert(uri("nothing"), values("title", "x"));
            fail("insert into an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void batchIsAppliedWholeOrNotAtAll() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(JBSMContract.JournalsTable.CONTENT_URI)
                .withValues(values("journal_id", 1, "title", "Cell")).build());
        operations.add(ContentProviderOperation.newInsert(uri("nothing")).withValues(values("title", "x")).build());
        try {
            // The unknown path in the second operation fails the batch, and the count of zero that
            // follows shows the first insert was rolled back as well.
            resolver.applyBatch(AUTHORITY, operations);
            fail("a batch with an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, rows(resolver.query(JBSMContract.JournalsTable.CONTENT_URI, null, null, null, null)).size());

        // Dropping the failing operation and adding issue 7 for journal 1 leaves a batch of two,
        // so applyBatch returns two results and the join shows journal 1 with issue 7.
        operations.remove(1);
        operations.add(ContentProviderOperation.newInsert(JBSMContract.IssueTable.CONTENT_URI)
                .withValues(values("issue_id", 7, "journal_id", 1, "title", "Vol 1")).build());
        assertEquals(2, resolver.applyBatch(AUTHORITY, operations).length);
        assertEquals(Arrays.asList("1|Cell|7|Vol 1"),
                rows(resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null)));
    }

    @Test
    public void listsJournalsWithTheirIssues() {
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", 1, "title", "Cell"));
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", 2, "title", "Brain"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", 8, "journal_id", 1, "title", "Vol 2"));
        // Issue 8 goes in before issue 7 to show that the join orders by issue id; journal 2 has
        // no issues, so it appears once with null issue columns.
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", 7, "journal_id", 1, "title", "Vol 1"));

        assertEquals(Arrays.asList("1|Cell|7|Vol 1", "1|Cell|8|Vol 2", "2|Brain|null|null"),
                rows(resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null)));
    }

    @Test
    public void rawSqlUrisRunTheirSelection() {
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", 7, "journal_id", 1, "title", "Vol 1"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", 5, "issue_id", 7, "title", "Mice"));
        String sql = "SELECT article.title, issue.title FROM article JOIN issue ON article.issue_id = issue.issue_id";
        // Each path is expected to run the selection as a whole SQL statement, whatever table the
        // path names, so every one returns the same single row.
        for (String path : new String[]{"ArticleJoinIssuesTbl", "article_search_info", "notes_additional_info",
                "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", "ArticleJoinJournalTbl"}) {
            assertEquals(path, Arrays.asList("Mice|Vol 1"), rows(resolver.query(uri(path), null, sql, null, null)));
        }
    }

    @Test
    public void joinCursorIsToldOfArticleChanges() {
        String sql = "SELECT article.title, issue.title FROM article JOIN issue ON article.issue_id = issue.issue_id";
        Cursor cursor = resolver.query(uri("ArticleJoinIssuesTbl"), null, sql, null, null);
        final boolean[] changed = {false};
        // A null Handler makes the observer run without posting to a looper, so the flag can be
        // checked right after each insert.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", 7, "journal_id", 1, "title", "Vol 1"));
        // An issue insert must not notify this cursor and an article insert must, so the cursor is
        // expected to follow changes to the article table only.
        assertFalse(changed[0]);
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", 5, "issue_id", 7, "title", "Mice"));
        assertTrue(changed[0]);
        cursor.close();
    }
}
