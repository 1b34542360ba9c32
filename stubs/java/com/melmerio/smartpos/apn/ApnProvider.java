/*
 * Stand-in for the terminal's APN store, another program of the terminal: the content providers
 * content://com.melmerio.smartpos.apnlist (the APN rows) and content://com.melmerio.smartpos.apnprefer
 * (the preferred APN) that com.melmerio.trans.api.ApnApiBY reaches through the ContentResolver. A
 * plain stand-in holding the rows in memory: an insert gives the row the next _id; query, update
 * and delete take a selection of one column compared with one argument ("name=?", "_id = ?") or
 * none (every row); an update of the preferred APN takes its "apn_id", and a query of it gives
 * that row.
 */
package com.melmerio.smartpos.apn;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ApnProvider extends ContentProvider {

    private static final String PREFER = "com.melmerio.smartpos.apnprefer";
    private static final String[] COLUMNS = {"_id", "name", "apn", "type", "numeric", "mcc", "mnc", "authtype",
            "proxy", "port", "mmsproxy", "mmsport", "user", "server", "password", "mmsc", "carrier_enabled"};

    private final List<ContentValues> rows = new ArrayList<>();
    private int nextId = 1;
    private Integer preferred;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            boolean pick = PREFER.equals(uri.getAuthority())
                    ? row.getAsInteger("_id").equals(preferred) : matches(row, selection, args);
            if (pick) {
                Object[] values = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    values[i] = row.get(COLUMNS[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (PREFER.equals(uri.getAuthority())) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        row.put("_id", nextId);
        rows.add(row);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = 0;
        if (PREFER.equals(uri.getAuthority())) {
            preferred = values.getAsInteger("apn_id");
            for (ContentValues row : rows) {
                n += row.getAsInteger("_id").equals(preferred) ? 1 : 0;
            }
            return n;
        }
        for (ContentValues row : rows) {
            if (matches(row, selection, args)) {
                row.putAll(values);
                n++;
            }
        }
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.removeIf(row -> matches(row, selection, args));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        return selection == null || String.valueOf(row.get(selection.split("=")[0].trim())).equals(args[0]);
    }
}
