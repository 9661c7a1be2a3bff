/*
 * Holds the fixed SQL of the journal and issue listing; the class has only static members, and its
 * private constructor prevents instances.
 */
package com.valronor.gmr.ajs.database;

/**
 * SQL statements that the provider runs as they are.
 */
public final class DatabaseQueries {

    private DatabaseQueries() {
    }

    /**
     * @return the SQL of every journal joined with its issues; a journal without issues has one
     * row with null issue columns.
     */
    public static String getQueryForJournalIssueJoin() {
        // Ordering by journal id, then issue id, lists journal 1's issues 7 and 8 before journal
        // 2, whatever order the rows were inserted in.
        return "SELECT journal.journal_id, journal.title AS journal_title, issue.issue_id,"
                + " issue.title AS issue_title FROM journal LEFT JOIN issue"
                + " ON issue.journal_id = journal.journal_id"
                + " ORDER BY journal.journal_id, issue.issue_id";
    }
}
