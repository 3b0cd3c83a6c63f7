/*
 * Keeps the registry of installed dictionaries in the dictionary_information table of
 * lingoes_data.db and mirrors it in the cached items list. A dictionary either lives as a table
 * inside this database, named by its dictionary ID, or in its own DictionaryDatabase file, and
 * most query methods branch on isInternalDb to route to one or the other. Suggestion and
 * definition searches run as AsyncTasks that lock this instance in the background and report to
 * registered SearchResultListeners when they finish. The shared query, suggestions and currentItem
 * fields link successive searchSuggestions calls, so repeating a query pages on within the
 * dictionary that matched first.
 */
package com.telritra.dict.lingoes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.LingoesObj;
import com.telritra.dict.lingoes.models.WordDefinition;

import java.util.ArrayList;
import java.util.List;

public class LingoesDatabase extends SQLiteOpenHelper {
    private static final String TAG = "b";
    /**
     * Single process-wide instance, built from the application context so no activity is retained.
     */
    private static LingoesDatabase instance;
    /**
     * Dictionary whose suggestions matched in the last fresh search; pages with offset > 0 are
     * read only from it.
     */
    private DictionaryItem currentItem;
    /**
     * Accumulated suggestion pages; the same list object is passed to listeners, and it is cleared
     * when a page starts at offset 0.
     */
    private List<String> suggestions;
    private SuggestTask suggestTask;

    public static LingoesDatabase getInstance(Context context){
        synchronized (LingoesDatabase.class) {
            if (instance == null) {
                instance = new LingoesDatabase(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * When LingoesDatabase2 knows the ID, its metadata is used and only order and file state come
     * from the row; otherwise the item is rebuilt from the row's name, language, order and
     * capacity columns.
     */
    private DictionaryItem cursorToItem(Cursor cursor){
        String dictionaryId = cursor.getString(cursor.getColumnIndex("dictionary_ID"));
        LingoesObj lingoesObj = LingoesDatabase2.getInstance(null).getDictById(dictionaryId);
        DictionaryItem item;
        if(lingoesObj != null){
            item = new DictionaryItem(lingoesObj);
            item.setOrder(cursor.getInt(cursor.getColumnIndex("dictionary_order")));
            item.setDbState(cursor.getInt(cursor.getColumnIndex("db_file_state")));
        }else{
            item = new DictionaryItem(
                    dictionaryId,
                    cursor.getString(cursor.getColumnIndex("dictionary_name")),
                    cursor.getString(cursor.getColumnIndex("dictionary_language")),
                    "",
                    cursor.getInt(cursor.getColumnIndex("dictionary_order")),
                    cursor.getInt(cursor.getColumnIndex("dictionary_capacity")));
            item.setDbState(cursor.getInt(cursor.getColumnIndex("db_file_state")));
        }
        return item;
    }
    private LingoesDatabase(Context context) {
        super(context, "lingoes_data.db", null, 7);
    }
    /**
     * Last text passed to searchSuggestions; a finished SuggestTask compares its own query with
     * this to detect that a newer one arrived.
     */
    private String query = "";

    /**
     * Field initializers run after the SQLiteOpenHelper constructor, so the registry is read as
     * soon as the singleton is created.
     */
    private List<DictionaryItem> items = loadItems();
    public List<DictionaryItem> loadItems(){
        synchronized (this) {
            // The cache is reused only when it is non-empty. An empty list reloads from the table
            // on every call, into the same list, so those who hold it see the rows.
            if (items == null || items.size() <= 0) {
                String sql = "Select * from dictionary_information order by dictionary_order asc";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(sql, null);
                // Rows are appended into the existing list when there is one, so holders of that
                // list see them.
                List<DictionaryItem> list = items != null ? items : new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        DictionaryItem item = cursorToItem(cursor);
                        list.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
                // Items with capacity ≤ 0 have their words counted from their table or file; the
                // count is set on the item only and is not written back to the registry here.
                for (DictionaryItem item : list) {
                    if (item.getCapacity() <= 0) {
                        int capacity = 0;
                        if (item.isInternalDb()) {
                            capacity = countWords(item.getDictionaryID());
                        } else {
                            DictionaryDatabase dd = DictionaryDatabase.getInstance(item);
                            if(dd==null)continue;
                            capacity = dd.countWords();
                        }
                        item.setCapacity(capacity);
                    }
                }
                return list;
            }else{
                return items;
            }
        }
    }

    private WordDefinition findDefinitionInTable(DictionaryItem item, String word) {
        String def = definitionInTable(item.getDictionaryID(),word);
        // A definition that is null or only whitespace counts as no match.
        if(def==null || def.trim().isEmpty()){
            return null;
        }else{
            return new WordDefinition(word,def,item);
        }
    }

    /**
     * An internal dictionary loses its table, while an external one loses its cached helper and
     * its file; both then lose their registry row and their cache entry.
     */
    public synchronized void removeItem(Context context, DictionaryItem dictionaryItem) {
        SQLiteDatabase db = getWritableDatabase();
        if(dictionaryItem.isInternalDb()) {
            String table = dictionaryItem.getDictionaryID();
            String sql = "DROP TABLE IF EXISTS '" + table + "'";
            db.execSQL(sql);
        }else{
            DictionaryDatabase.removeInstance(dictionaryItem);
            context.deleteDatabase(dictionaryItem.getDbName());
        }
        String deleteSql = "DELETE FROM dictionary_information WHERE dictionary_ID = ?";
        db.execSQL(deleteSql, new Object[]{dictionaryItem.getDictionaryID()});
        if(items!=null) {
            items.remove(dictionaryItem);
        }
    }

    /**
     * Walks the cache in list order and collects at most one definition per dictionary; an
     * external file that is locked is skipped for this lookup.
     */
    public List<WordDefinition> lookupDefinitions(String word){
        List<WordDefinition> list = new ArrayList<>();
        if(items!=null){
            for(DictionaryItem item:items){
                WordDefinition d = null;
                if(item.isInternalDb()){
                    d = findDefinitionInTable(item,word);
                }else{
                    DictionaryDatabase db = DictionaryDatabase.getInstance(item);
                    try {
                        d = db.lookupDefinition(word);
                    }catch (SQLiteDatabaseLockedException ex){
                        ex.printStackTrace();
                    }
                }
                if(d!=null){
                    list.add(d);
                }
            }
        }
        return list;
    }

    public void lookupDefinitionsAsync(String query) {
        DefinitionLookupTask task = new DefinitionLookupTask(query);
        task.execute();
    }

    /**
     * Case-insensitive exact match in the table named by the dictionary ID; the stored spelling is
     * returned, or null.
     */
    public String findWordInTable(String table,String keyword){
        synchronized (this) {
            String sql = "Select word from '" + table + "' where word='" + keyword.replace("'", "''") + "' collate nocase";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            String word = null;
            if (cursor.moveToFirst()) {
                word = cursor.getString(cursor.getColumnIndex("word"));
            }
            cursor.close();
            db.close();
            return word;
        }
    }

    private String definitionInTable(String table,String word){
        if(word==null)word="";
        synchronized (this) {
            String sql = "Select * from '" + table + "' where word = '" + word.replace("'", "''") + "'";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            String definition = null;
            if (cursor.moveToFirst()) {
                // Reads the second column by position, taken as the definition.
                definition = cursor.getString(1);
            }
            cursor.close();
            db.close();
            return definition;
        }
    }

    private synchronized WordDefinition randomDefinitionInItem(DictionaryItem item) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from '" + item.getDictionaryID() + "' order by random() limit 1";
        Cursor cursor = db.rawQuery(sql,null);
        WordDefinition definition = null;
        if(cursor.moveToFirst()){
            String word = cursor.getString(cursor.getColumnIndex("word"));
            String d = cursor.getString(cursor.getColumnIndex("definition"));
            definition = new WordDefinition(word,d,item);
        }
        cursor.close();
        db.close();
        return definition;
    }

    /**
     * An exception from one listener stops delivery to the listeners after it, because the try
     * block surrounds the whole loop.
     */
    private void notifySuggestions(List<String> strings,boolean append){
        if(listeners!=null){
            synchronized (listeners){
                try {
                    for(SearchResultListener listener:listeners){
                        if(listener!=null)
                            listener.onSuggestionsLoaded(strings,append);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Internal tables return null when nothing matches, while external files return an empty list;
     * page sizes differ, with Constants.LIMIT_WORD_QUERY rows here and 10 rows from searchPrefix.
     */
    private List<String> suggestInItem(DictionaryItem item, String text,int off){
        if (item.isInternalDb()) {
            return suggestFromTable(item.getDictionaryID(), text,Constants.LIMIT_WORD_QUERY,off);
        } else {
            DictionaryDatabase dd = DictionaryDatabase.getInstance(item);
            if(dd!=null){
                List<String> suggestions = dd.searchPrefix(text,off);
                return suggestions;
            }
        }
        return null;
    }

    private List<String> suggestFromTable(String table,String key,int limit,int offset){
        synchronized (this) {
            // Results are ordered by word ignoring case, so successive offsets page through a
            // stable order.
            String sql = "Select word from '" + table + "' where word like '"
                    + key.replace("'", "''") + "%' order by word collate nocase limit " + limit + " offset " + offset;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            List<String> list = null;
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do{
                    String word = cursor.getString(0);
                    list.add(word);
                }while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Counts the rows of an internal table; the result is used by loadItems to fill missing
     * capacities.
     */
    public int countWords(String table){
        synchronized (this) {
            int count = 0;
            String sql = "Select word from '" + table + "'";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
            return count;
        }
    }

    /**
     * The new dictionary is placed last: with 3 cached items it gets order 3. It is inserted into
     * the registry, and then every listener receives onNoResults.
     */
    public void addItem(DictionaryItem item){
        synchronized (this) {
            if (items == null) {
                items = new ArrayList<>();
            }
            item.setOrder(items.size());
            items.add(item);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("dictionary_ID", item.getDictionaryID());
            values.put("dictionary_name", item.getName());
            values.put("dictionary_language", item.getDictionaryLanguage());
            values.put("dictionary_order", item.getOrder());
            values.put("dictionary_capacity", item.getCapacity());
            values.put("db_file_state", item.getDbState());
            db.insert("dictionary_information", null, values);
            db.close();
            synchronized (listeners) {
                try {
                    for (SearchResultListener listener : listeners) {
                        listener.onNoResults();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the cached entry equal to item and rewrites every registry column except the ID;
     * the return value is the number of rows changed, which is 0 when the ID is not registered.
     */
    public int updateItem(DictionaryItem item){
        synchronized (this) {
            if (items != null) {
                if (items.indexOf(item) != -1) {
                    items.set(items.indexOf(item), item);
                }
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("dictionary_name", item.getName());
            values.put("dictionary_language", item.getDictionaryLanguage());
            values.put("dictionary_order", item.getOrder());
            values.put("dictionary_capacity", item.getCapacity());
            values.put("db_file_state", item.getDbState());
            int num = db.update("dictionary_information", values, "dictionary_ID =? ", new String[]{item.getDictionaryID()});
            db.close();
            return num;
        }
    }

    public WordDefinition getRandomDefinition(DictionaryItem item){
        if(item.isInternalDb()){
            return randomDefinitionInItem(item);
        }else{
            DictionaryDatabase db = DictionaryDatabase.getInstance(item);
            if(db!=null)return db.randomDefinition();
        }
        return null;
    }

    /**
     * Returns the stored spelling from the first dictionary, in list order, with a non-blank
     * match, or null.
     */
    public String findWordAcrossItems(String word){
        if(items!=null){
            for(DictionaryItem item:items){
                String w = null;
                if(item.isInternalDb()){
                    w = findWordInTable(item.getDictionaryID(),word);
                }else{
                    DictionaryDatabase d = DictionaryDatabase.getInstance(item);
                    if(d!=null){
                        w = d.findWord(word);
                    }
                }
                if(w==null || w.trim().isEmpty())continue;
                return w;
            }
        }
        return null;
    }

    public List<String> getSuggestions(){
        return suggestions;
    }

    /**
     * Renumbers orders from the current list positions, e.g. the third item gets 2, and writes
     * each item with a separate update.
     */
    public void saveOrder(){
        if(items!=null){
            for (int i = 0;i<items.size();i++){
                DictionaryItem item = items.get(i);
                item.setOrder(i);
                updateItem(item);
            }
        }
    }

    /**
     * Also used as the lock for registering, removing and notifying listeners.
     */
    private List<SearchResultListener> listeners = new ArrayList<>();
    public void addListener(SearchResultListener listener){
        synchronized (listeners) {
            // A listener that is already registered is not added twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(SearchResultListener listener){
        synchronized (listeners){
            listeners.remove(listener);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE dictionary_information (" +
                "dictionary_ID TEXT PRIMARY KEY, " +
                "dictionary_name TEXT, " +
                "dictionary_language TEXT, " +
                "dictionary_order INTEGER, " +
                "dictionary_capacity INTEGER, " +
                "db_file_state INTEGER)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version increase adds db_file_state; onCreate already includes that column, so only
        // older files need it.
        if(newVersion>oldVersion){
            String sql = "ALTER TABLE dictionary_information ADD COLUMN db_file_state INTEGER";
            sqLiteDatabase.execSQL(sql);
        }
    }

    /**
     * Reads the registry rather than the cache, so it returns a new object; a failed query yields
     * null.
     */
    public DictionaryItem findItem(String id){
        synchronized (this) {
            DictionaryItem dictionaryItem = null;
            String sql = "SELECT * from dictionary_information where dictionary_ID = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{id});
                if (cursor.moveToFirst()) {
                    dictionaryItem = cursorToItem(cursor);
                }
                cursor.close();
            } catch (Exception ex) {
            } finally {
                db.close();
            }
            return dictionaryItem;
        }
    }

    private class SuggestTask extends AsyncTask<Void,Void,List<String>>{
        private String query;
        private int offset = 0;

        public SuggestTask(String query,int off) {
            this.query = query;
            offset = off;
        }

        /**
         * Set in onPreExecute and cleared on cancel or after publishing; searchSuggestions reads
         * it to avoid starting a second task.
         */
        private boolean running = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        public boolean isRunning(){
            return running;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // Holding the instance lock keeps this search from running at the same time as other
            // synchronized registry or table access.
            synchronized (LingoesDatabase.this) {
                return search();
            }
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            publishResults(strings);
        }

        protected void publishResults(List<String> strings){
            if(suggestions==null){
                suggestions = new ArrayList<>();
            }
            // Offset 0 replaces the previous results; a later page is appended, and listeners are
            // told which case applies.
            if(offset<=0) {
                suggestions.clear();
            }
            if (strings != null) {
                suggestions.addAll(strings);
            }
            notifySuggestions(suggestions,offset>0);
            running = false;
            // the query changed while this task was running; search again
            if(!query.equals(LingoesDatabase.this.query)){
                searchSuggestions(LingoesDatabase.this.query,true);
            }
        }

        protected List<String> search(){
            List<String> suggestions = null;
            // A later page stays in currentItem; a fresh search walks items in order, stops at the
            // first dictionary with any match and remembers it.
            if(offset>0 && currentItem!=null){
                suggestions = suggestInItem(currentItem,query,offset);
            }else if(items!=null) {
                for (DictionaryItem item : items) {
                    suggestions = suggestInItem(item, query,offset);
                    if (suggestions != null && suggestions.size() > 0) {
                        currentItem = item;
                        break;
                    }
                }
            }
            return suggestions;
        }
    }

    public void searchSuggestions(String text,boolean append){
        if(text==null)text="";
        // repeating the same query loads the next page
        int offset = text.equals(query)&&suggestions!=null&&!append?suggestions.size():0;
        query = text;
        // When a task is already running and append is false, no new task starts; that task's
        // publishResults later picks up the changed query.
        if(suggestTask==null || !suggestTask.isRunning() || append){
            suggestTask = new SuggestTask(query,offset);
            suggestTask.execute();
        }
    }

    /**
     * Runs lookupDefinitions under the instance lock in the background, then hands the full list
     * to every listener's onWordsFound on the main thread.
     */
    private class DefinitionLookupTask extends AsyncTask<Void,Void,List<WordDefinition>>{
        private String query;

        public DefinitionLookupTask(String query) {
            this.query = query;
        }

        @Override
        protected List<WordDefinition> doInBackground(Void... voids) {
            List<WordDefinition> list;
            synchronized (LingoesDatabase.this) {
                list = lookup();
            }
            return list;
        }

        protected List<WordDefinition> lookup(){
            return lookupDefinitions(query);
        }

        @Override
        protected void onPostExecute(List<WordDefinition> wordDefinitions) {
            deliver(wordDefinitions);
        }

        protected void deliver(List<WordDefinition> wordDefinitions){
            synchronized (listeners){
                try {
                    for(SearchResultListener listener:listeners){
                        listener.onWordsFound(wordDefinitions);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
