/*
 * Keeps one dictionary's words in its own SQLite file, in a single "dictionary" table keyed by
 * word, with each definition stored as the bytes returned by DefinitionCodec.compress. getInstance
 * caches one helper per DictionaryItem. An import calls beginTransaction, then addEntry
 * repeatedly, then endTransaction, and all three share the transactionDatabase handle. The lookup
 * methods lock the instance, open a readable database and close it afterwards only when no import
 * transaction is holding that handle, so a read during an import leaves the import's connection
 * open.
 */
package com.telritra.dict.lingoes.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.tasks.DefinitionCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DictionaryDatabase extends SQLiteOpenHelper {
    /**
     * Keyed by DictionaryItem, so reuse depends on that class's equals and hashCode; it is created
     * lazily and read and written only under the class lock.
     */
    private static HashMap<DictionaryItem,DictionaryDatabase> instances;
    private DictionaryItem item;
    /**
     * Set only by beginTransaction and cleared only by endTransaction; while it is non-null,
     * readers skip closing the database because it is the connection the import writes through.
     */
    private volatile SQLiteDatabase transactionDatabase;

    /**
     * Equal items get the same helper until removeInstance drops it; the next call then builds a
     * fresh helper for that item.
     */
    public static DictionaryDatabase getInstance(DictionaryItem item){
        synchronized (DictionaryDatabase.class) {
            if (instances == null) {
                instances = new HashMap<>();
            }
            DictionaryDatabase db = instances.get(item);
            if (db == null) {
                db = new DictionaryDatabase(item);
                instances.put(item, db);
            }
            return db;
        }
    }
    public static synchronized void removeInstance(DictionaryItem item){
        if(instances!=null){
            instances.remove(item);
        }
    }

    private DictionaryDatabase(DictionaryItem item){
        // Nothing is opened here; the file named by item.getDbName() is created or opened on the
        // first get*Database call, at schema version 7.
        super(LingoesApplication.getInstance().getApplicationContext(),item.getDbName(),null,7);
        this.item = item;
    }
    /**
     * Drops and recreates the table with the same schema as onCreate, discarding every row, then
     * closes the database it opened.
     */
    public void resetTable(){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS 'dictionary'";
        db.execSQL(sql);
        sql = "CREATE TABLE dictionary (\n" +
                "\tword\tTEXT NOT NULL,\n" +
                "\tdefinition\tTEXT,\n" +
                "\tPRIMARY KEY(word));";
        db.execSQL(sql);
        db.close();
    }
    public void addEntry(String word,String definition){
        // If compression throws IOException, data stays null and the word is stored with a null
        // definition.
        byte[] data = null;
        try{
            data = DefinitionCodec.compress(definition);
        }catch (IOException ex){

        }
        ContentValues values = new ContentValues();
        values.put("word",word);
        values.put("definition",data);
        SQLiteDatabase db = this.transactionDatabase;
        // addEntry needs a prior beginTransaction; without it this throws instead of writing
        // outside a transaction.
        if(db==null)throw new NullPointerException("Database did not open when add an entry");
        // A word already present breaks the primary key; insert then returns -1 and no row is
        // added.
        db.insert("dictionary",null,values);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE dictionary (\n" +
                "\tword\tTEXT NOT NULL,\n" +
                "\tdefinition\tTEXT,\n" +
                "\tPRIMARY KEY(word));";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public String findWord(String w){
        synchronized (this) {
            String word = null;
            try {
                // Exact match, ignoring case; single quotes are doubled, so "o'clock" becomes
                // 'o''clock' in the literal, and the stored spelling is returned, e.g. "apple" for
                // "Apple".
                String sql = "Select word from 'dictionary' where word='"
                        + w.replace("'", "''") + "' collate nocase";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                }
                cursor.close();
                if(transactionDatabase==null)db.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return word;
        }
    }

    /**
     * Reuses an already open handle and starts a transaction only if none is active, so a second
     * call before endTransaction adds no nesting.
     */
    public void beginTransaction(){
        if(transactionDatabase==null){
            transactionDatabase = this.getWritableDatabase();
        }
        if(!transactionDatabase.inTransaction()){
            transactionDatabase.beginTransaction();
        }
    }

    public void endTransaction(){
        if(transactionDatabase!=null) {
            try {
                // Marking success before ending commits every entry added since beginTransaction;
                // clearing the handle afterwards makes later reads close their own connections
                // again.
                transactionDatabase.setTransactionSuccessful();
                transactionDatabase.endTransaction();
                transactionDatabase.close();
                transactionDatabase = null;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public int countWords(){
        synchronized (this) {
            int count = 0;
            String sql = "Select word from 'dictionary'";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            // The count is the number of rows the cursor holds, so it covers every word in the
            // table.
            count = cursor.getCount();
            cursor.close();
            if(transactionDatabase==null)db.close();
            return count;
        }
    }

    public synchronized WordDefinition randomDefinition(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from 'dictionary' order by random() limit 1";
        Cursor cursor = db.rawQuery(sql,null);
        WordDefinition definition = null;
        // An empty table returns null.
        if(cursor.moveToFirst()){
            String word = cursor.getString(cursor.getColumnIndex("word"));
            byte[] defByte = cursor.getBlob(cursor.getColumnIndex("definition"));
            String definitionValue = "";
            try {
                definitionValue = DefinitionCodec.decompress(defByte);
            }catch (IOException ex){
                ex.printStackTrace();
            }
            definition = new WordDefinition(word,definitionValue,item);
        }
        cursor.close();
        if(transactionDatabase==null)db.close();
        return definition;
    }

    public WordDefinition lookupDefinition(String word){
        synchronized (this) {
            // A null word is searched as the empty string.
            if (word == null) word = "";
            // Unlike findWord, this match is case-sensitive because it has no collate nocase.
            String sql = "Select * from 'dictionary' where word = '" + word.replace("'", "''") + "'";
            SQLiteDatabase db = this.getReadableDatabase();
            WordDefinition definition = null;
            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    byte[] defData = cursor.getBlob(cursor.getColumnIndex("definition"));
                    String d = "";
                    try {
                        d = DefinitionCodec.decompress(defData);
                    }catch (IOException ex){
                        ex.printStackTrace();
                    }
                    // The result carries the word as it was passed in, not as it is stored.
                    definition = new WordDefinition(word, d, item);
                }
                cursor.close();
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }
            if(transactionDatabase==null)db.close();
            return definition;
        }
    }

    public List<String> searchPrefix(String word,int off){
        synchronized (this) {
            // Prefix match with LIKE, which SQLite compares ignoring ASCII case, in pages of 10;
            // for example off=20 returns rows 21 to 30.
            String sql = "Select * from dictionary where word like '"
                    + word.replace("'", "''")
                    + "%' limit 10 offset " + off;
            List<String> list = new ArrayList<>();
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                try {
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("word");
                        do{
                            list.add(cursor.getString(index));
                        }while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
                if(transactionDatabase==null)db.close();
            }catch (SQLiteDatabaseLockedException ex){
                // a pending import transaction holds the lock; commit it
                endTransaction();
            }
            // After a lock this returns an empty list for this page.
            return list;
        }
    }
}
