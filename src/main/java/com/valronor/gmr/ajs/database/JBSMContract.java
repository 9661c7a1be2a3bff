/*
 * Names the content URIs of the journal, issue and article tables, each made of the provider
 * authority followed by the table name, so callers don't have to build them by hand.
 */
package com.valronor.gmr.ajs.database;

import android.net.Uri;

/**
 * Content URIs of the tables that {@link JBSMContentProvider} serves.
 */
public final class JBSMContract {

    private JBSMContract() {
    }

    public static final class JournalsTable {
        public static final Uri CONTENT_URI = Uri.parse("content://com.valronor.gmr.ajs.database.provider/journal");
    }

    public static final class IssueTable {
        public static final Uri CONTENT_URI = Uri.parse("content://com.valronor.gmr.ajs.database.provider/issue");
    }

    public static final class ArticleTable {
        public static final Uri CONTENT_URI = Uri.parse("content://com.valronor.gmr.ajs.database.provider/article");
    }
}
