/*
 * Reads dictionary records from the lingoes.db file through one shared SQLiteOpenHelper, mapping
 * each row of lingoes_data onto a LingoesObj by reflection. onCreate and onUpgrade run no SQL, so
 * this class never creates or migrates the table; it expects it to be in the file already.
 * getDictById looks up one record and, on an SQLiteException, starts a DatabaseCopyTask for
 * lingoes.db. searchDicts returns a filtered, sorted page. Both query methods open the database
 * and close it again before returning.
 */
package com.telritra.dict.lingoes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.tasks.DatabaseCopyTask;
import com.telritra.dict.lingoes.models.LingoesObj;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LingoesDatabase2 extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance under the class lock and reused for the life of the process.
     */
    private static LingoesDatabase2 instance;

    private LingoesDatabase2(Context context) {
        // With version 7 and an empty onUpgrade, a version change runs no schema code.
        super(context, "lingoes.db", null, 7);
    }

    /**
     * The context is read only on the first call, and later calls ignore it. A null context falls
     * back to LingoesApplication.getInstance().
     */
    public static synchronized LingoesDatabase2 getInstance(Context context) {
        if (instance != null) return instance;
        if (context == null) {
            context = LingoesApplication.getInstance();
        }
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to a short-lived component such as an Activity.
        instance = new LingoesDatabase2(context.getApplicationContext());
        return instance;
    }

    // Fills every field that has a matching column through its setter.
    private LingoesObj fromCursor(Cursor cursor) {
        LingoesObj obj = new LingoesObj();
        // getDeclaredFields returns only fields declared in LingoesObj itself, not inherited ones,
        // so inherited fields are never filled.
        Field[] fields = LingoesObj.class.getDeclaredFields();
        Method[] methods = LingoesObj.class.getDeclaredMethods();
        for (Field field : fields) {
            String fieldName = field.getName();
            int columnIndex = cursor.getColumnIndex(fieldName);
            // The column is looked up by the exact field name. -1 means no such column, and that
            // field keeps its default value.
            if (columnIndex == -1) continue;
            Object value;
            // Any field that is not a String is read with getInt, so its setter must accept an int
            // or Integer for invoke to succeed.
            if (field.getType().equals(String.class)) {
                value = cursor.getString(columnIndex);
            } else {
                value = cursor.getInt(columnIndex);
            }
            String methodName = "set" + fieldName;
            for (Method method : methods) {
                // The setter is matched ignoring case. For example, field dictId gives
                // "setdictId", which matches setDictId. Only the first match is used.
                if (methodName.equalsIgnoreCase(method.getName())) {
                    try {
                        method.invoke(obj, value);
                    }catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return obj;
    }

    /**
     * Returns null when no row has this dictId or when the query throws an SQLiteException.
     */
    public LingoesObj getDictById(String dictId) {
        String query = "Select * from lingoes_data where dictId=?";
        SQLiteDatabase database = getReadableDatabase();
        LingoesObj obj = null;
        Cursor cursor = null;
        try {
            // String.valueOf turns a null dictId into the text "null", so that lookup simply finds
            // no row.
            cursor = database.rawQuery(query, new String[]{String.valueOf(dictId)});
            if (cursor.moveToFirst()) {
                obj = fromCursor(cursor);
            }
            cursor.close();
        }catch (SQLiteException e) {
            if (cursor != null) cursor.close();
            // The failed lookup still returns null, and the DatabaseCopyTask is started with
            // lingoes.db and a true flag.
            new DatabaseCopyTask(LingoesApplication.getInstance(), "lingoes.db", true)
                    .execute();
        }
        database.close();
        return obj;
    }

    public List<LingoesObj> searchDicts(String fromLang, String toLang,
                                        String dictName, String sort, int offset, int limit) {
        // Only four exact ORDER BY clauses are accepted, compared ignoring case. Anything else,
        // including null, becomes an empty string, so the query has no ORDER BY.
        if (!"order by grade desc".equalsIgnoreCase(sort) && !"order by name".equalsIgnoreCase(sort)
                && !"order by size desc".equalsIgnoreCase(sort)
                && !"order by totalWord desc".equalsIgnoreCase(sort)) {
            sort = "";
        }
        // Each filter is a LIKE with % on both sides, and single quotes are doubled, so O'Brien
        // becomes O''Brien inside the literal. For example, limit 10 and offset 20 return rows 21
        // to 30. A null filter argument throws a NullPointerException here.
        String query = "select * from 'lingoes_data' where fromLanguage like '%"
                + fromLang.replace("'", "''")
                + "%' and toLanguage like '%" + toLang.replace("'", "''")
                + "%' and name like '%" + dictName.replace("'", "''")
                + "%' " + sort
                + " limit " + limit + " offset " + offset;
        List<LingoesObj> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // There is no try here, so an SQLiteException reaches the caller instead of starting a
        // copy task.
        Cursor cursor = database.rawQuery(query, null);
        // With no matching rows the returned list is empty, not null.
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
