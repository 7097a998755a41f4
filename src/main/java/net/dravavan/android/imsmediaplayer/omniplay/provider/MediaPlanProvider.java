/*
 * Exposes the media plan SQLite table through a ContentProvider that accepts two URI shapes: the
 * whole table and a single row by media id. Every entry point first resolves its URI through a
 * static UriMatcher, which the UriType enum constructors fill, and then gets the shared writable
 * database lazily through getDatabase. Row URIs are narrowed by whereWithId and
 * addIdToSelectionArgs, which must stay in step so the id placeholder receives the id argument.
 * Each write notifies observers of the URI it was called with, and query registers that URI on the
 * cursors it returns.
 */
package net.dravavan.android.imsmediaplayer.omniplay.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.db.DBHelper;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public final class MediaPlanProvider extends ContentProvider {

    public final static String PROVIDER_AUTHORITY =
            "net.dravavan.android.imsmediaplayer.omniplay.provider.MediaPlanProvider";
    static final Uri INTEGRITY_CHECK_URI =
            Uri.parse("content://" + PROVIDER_AUTHORITY + "/integrityCheck");

    /**
     * Filled only as a side effect of UriType construction; it is declared before the static block
     * so it already exists when the enum constructors call addURI.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // registers all URI patterns with the matcher
        UriType.values();
    }

    /**
     * Each constant registers its path with the matcher using its own ordinal as the match code,
     * which is what lets matchUri index the constants array with that code; the table name and
     * MIME type travel with the constant.
     */
    private enum UriType {
        MEDIA_INFOS("media_plan", "media_plan",
                "vnd.android.cursor.item/ims-mediaplan"),
        MEDIA_INFO_ID("media_plan/#", "media_plan",
                "vnd.android.cursor.dir/ims-mediaplan");

        private String mTableName;
        private String mType;

        UriType(String path, String tableName, String type) {
            mTableName = tableName;
            mType = type;

            sUriMatcher.addURI(MediaPlanProvider.PROVIDER_AUTHORITY,
                    path,
                    this.ordinal());
        }

        String getTableName() {
            return mTableName;
        }

        String getType() {
            return mType;
        }
    }

    private SQLiteDatabase mDatabase;

    private static UriType matchUri(final Uri uri) {
        final int matchResult = sUriMatcher.match(uri);
        if (matchResult >= 0) {
            return UriType.class.getEnumConstants()[matchResult];
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Synchronized so concurrent callers share one connection; it reopens when the cached database
     * has been closed, and initialises DBHelper with the given context only if it is not yet
     * initialised.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        if (mDatabase == null || !mDatabase.isOpen()) {
            if (!DBHelper.isInited()) {
                DBHelper.init(context);
            }
            mDatabase = DBHelper.getInstance().getWritableDatabase();
        }
        return mDatabase;
    }

    @Override
    public boolean onCreate() {
        // The database is not opened here; the first query or write opens it through getDatabase.
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        return matchUri(uri).getType();
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final UriType type = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        Cursor c = null;
        switch (type) {
            case MEDIA_INFO_ID:
                // For media_plan/42 the path segments are media_plan and 42, so index 1 is the id
                // as a string.
                String identifier = uri.getPathSegments().get(1);
                c = db.query(type.getTableName(), projection, whereWithId(selection),
                        addIdToSelectionArgs(identifier, selectionArgs),
                        null, null, sortOrder);
                break;
            case MEDIA_INFOS:
                c = db.query(type.getTableName(), projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
        }

        // Observers of this URI are then told of changes when writes call notifyChange on it.
        if (c != null && !isTemporary()) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Puts the id test first and wraps any caller selection in parentheses so an OR inside it
     * cannot escape the id restriction, e.g. status = ? becomes <media id column> = ? AND (status
     * = ?).
     */
    private String whereWithId(String selection) {
        StringBuilder newSelection = new StringBuilder(256);
        newSelection.append(MediaInfo.Columns.MEDIA_ID);
        newSelection.append(" = ?");
        if (selection != null) {
            newSelection.append(" AND (");
            newSelection.append(selection);
            newSelection.append(')');
        }
        return newSelection.toString();
    }

    /**
     * The id goes at index 0 because the id placeholder is the first ? in whereWithId's clause; id
     * 42 with args {x} gives {42, x}, and null args give {42}.
     */
    private String[] addIdToSelectionArgs(String id, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[]{id};
        } else {
            int length = selectionArgs.length;
            String[] newSelectionArgs = new String[length + 1];
            newSelectionArgs[0] = id;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, length);
            return newSelectionArgs;
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final UriType type = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        long id;

        switch (type) {
            case MEDIA_INFOS:
                // Replace on conflict deletes a row with a clashing unique key and inserts the new
                // one instead of failing; a result of -1 is turned into a null URI.
                id = db.insertWithOnConflict(type.getTableName(), null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                final Uri insertedUri = id == -1 ? null : ContentUris.withAppendedId(uri, id);
                // Observers are notified even when the insert returned -1.
                getContext().getContentResolver().notifyChange(uri, null);
                return insertedUri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // All operations run inside one transaction, and each receives the results so far so it
        // can refer back to earlier ones; an exception skips setTransactionSuccessful, so
        // endTransaction rolls back the open transaction.
        final SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // Lets other threads waiting on the database run between operations.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        final UriType type = matchUri(uri);
        final Context context = getContext();
        final SQLiteDatabase db = getDatabase(context);

        int iNumValues = 0;

        db.beginTransaction();
        try {
            switch (type) {
                case MEDIA_INFOS:
                    // Compiled once and rebound for every row; MediaPlanTable supplies both the
                    // SQL and the binding, so the two must agree on column order.
                    final SQLiteStatement statement =
                            db.compileStatement(MediaPlanTable.getBulkInsertString());

                    // let's bulk insert
                    for (ContentValues cv : values) {
                        MediaPlanTable.bindValuesInBulkInsert(statement, cv);
                        statement.execute();
                        // Clears the previous row's bound values so none carries over into the
                        // next row.
                        statement.clearBindings();
                    }

                    statement.close();

                    db.setTransactionSuccessful();
                    // The count is set only after every row has executed; any exception, including
                    // the unknown-URI one below, is caught and logged, leaves the count at 0, and
                    // lets endTransaction roll back.
                    iNumValues = values.length;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (Exception exc) {
            L.e("Error bulk insert", exc);
        } finally {
            db.endTransaction();
        }

        // Sent whether or not the insert succeeded.
        context.getContentResolver().notifyChange(uri, null);

        return iNumValues;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final UriType type = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        int numRowsAffected = -1;

        switch (type) {
            case MEDIA_INFO_ID: {
                // getLastPathSegment gives the same id that query and delete read at index 1.
                final String id = uri.getLastPathSegment();
                numRowsAffected = db.update(type.getTableName(),
                        values,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
                break;
            }
            case MEDIA_INFOS:
                numRowsAffected = db.update(type.getTableName(), values, selection, selectionArgs);
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return numRowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final UriType type = matchUri(uri);
        int affectedRows = -1;
        final SQLiteDatabase db = getDatabase(getContext());
        switch (type) {
            case MEDIA_INFO_ID:
                final String id = uri.getPathSegments().get(1);
                affectedRows = db.delete(type.getTableName(), whereWithId(selection),
                        addIdToSelectionArgs(id, selectionArgs));
                break;
            case MEDIA_INFOS:
                affectedRows = db.delete(type.getTableName(), selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }
}
