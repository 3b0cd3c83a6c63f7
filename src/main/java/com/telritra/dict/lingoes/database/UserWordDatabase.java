/*
 * Keeps the user's favorite words and recent lookups in two tables of user_words.db, through one
 * shared SQLiteOpenHelper. Each public method takes the lock on this instance, opens the database,
 * runs its statement and closes the database. Exceptions are printed and swallowed, so callers get
 * an empty list, false or null instead. saveFavoriteWord and saveRecentWord check whether the word
 * exists and then update or insert, which keeps one row per word as long as only these methods
 * write. The registered UserWordListener hears about saved favorites and about removals from
 * either table, but not about saved recent words.
 */
package com.telritra.dict.lingoes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.lifecycle.UserWordListener;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.UserWord;

import java.util.ArrayList;
import java.util.List;

public class UserWordDatabase extends SQLiteOpenHelper {
    private static UserWordDatabase instance;
    /**
     * Holds a single listener: setListener replaces the previous one, and null stops
     * notifications.
     */
    private UserWordListener listener;

    private UserWordDatabase(Context context) {
        super(context, "user_words.db", null, 1);
    }

    /**
     * The context is used only when the instance is first created. A null context falls back to
     * LingoesApplication.getInstance().
     */
    public static synchronized UserWordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UserWordDatabase(context == null ? LingoesApplication.getInstance()
                    : context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Neither table has a key or UNIQUE constraint, so duplicate words are avoided only by the
        // existence checks in the save methods. saveFavoriteWord never sets language, so rows it
        // inserts leave that column NULL.
        sqLiteDatabase.execSQL("CREATE TABLE user_favorite_word(word TEXT, definition TEXT," +
                " language TEXT, lookup_date TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE user_recent_lookup_word(word TEXT, lookup_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, discarding every stored
        // word.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user_favorite_word");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user_recent_lookup_word");
        onCreate(sqLiteDatabase);
    }

    private boolean isRecentWord(String word) {
        // All methods lock on this same instance. Java monitors are reentrant, so a method holding
        // the lock can still call another one.
        synchronized (this) {
            // This is an exact match on word, with single quotes doubled so a word like don't
            // stays inside the literal.
            String query = "Select * from user_recent_lookup_word where word = '"
                    + word.replace("'", "''") + "'";
            SQLiteDatabase database = getReadableDatabase();
            boolean res = false;
            try {
                Cursor cursor = database.rawQuery(query, null);
                res = cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            return res;
        }
    }

    /**
     * Returns false when the delete throws, and true otherwise, including when the table was
     * already empty.
     */
    private boolean clearTable(String tableName) {
        synchronized (this) {
            String query = "delete from " + tableName;
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.execSQL(query);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            database.close();
            return true;
        }
    }

    public List<String> getRecentWords(int offset) {
        // An empty prefix gives LIKE '%', which matches every word, so this pages through the
        // whole recent list.
        return getRecentWords("", offset);
    }

    public List<String> getFavoriteWords(String word, int offset) {
        synchronized (this) {
            word = word.replace("'", "''");
            SQLiteDatabase database = getReadableDatabase();
            // This is a prefix match returning pages of 10 rows, sorted as text by lookup_date
            // descending. For example, offset 10 gives rows 11 to 20. A % or _ in word is not
            // escaped, so it acts as a LIKE wildcard.
            String query = "Select word from user_favorite_word where word like '"
                    + word + "%'  order by lookup_date desc limit 10 offset " + offset;
            List<String> list = new ArrayList<>();
            try {
                Cursor cursor = database.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            return list;
        }
    }

    public String getRandomWord(int mode) {
        synchronized (this) {
            // NOTIFICATION_SOURCE_FAVORITE picks favorites and any other value picks recent
            // lookups. Returns null when the table is empty or the query throws.
            String table = mode == Constants.NOTIFICATION_SOURCE_FAVORITE ? "user_favorite_word" : "user_recent_lookup_word";
            SQLiteDatabase database = getReadableDatabase();
            String word = null;
            try {
                // ORDER BY random() LIMIT 1 picks a single row at random from the chosen table.
                Cursor cursor = database.rawQuery("select * from " + table
                        + " order by random() limit 1", null);
                if (cursor.moveToFirst()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            return word;
        }
    }

    public List<String> getRecentWords(String word, int offset) {
        synchronized (this) {
            word = word.replace("'", "''");
            SQLiteDatabase database = getReadableDatabase();
            // Uses the same prefix, page size and ordering as getFavoriteWords, but on the
            // recent-lookup table.
            String query = "Select word from user_recent_lookup_word where word like '"
                    + word + "%'  order by lookup_date desc limit 10 offset " + offset;
            List<String> list = new ArrayList<>();
            try {
                Cursor cursor = database.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            return list;
        }
    }

    public void setListener(UserWordListener listener) {
        this.listener = listener;
    }

    public void saveFavoriteWord(UserWord word) {
        // Existence is checked before this method takes the lock. isFavoriteWord takes and
        // releases the lock itself.
        boolean favorited = isFavoriteWord(word.getWord());
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("word", word.getWord());
            values.put("definition", word.getDefinition());
            values.put("lookup_date", word.getLookupDate());
            try {
                if (!favorited) {
                    database.insert("user_favorite_word", null, values);
                } else {
                    // The update replaces definition and lookup_date on every row whose word
                    // matches, so a re-saved favorite moves up in the lookup_date ordering.
                    database.update("user_favorite_word", values,
                            "word=?", new String[]{word.getWord()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            // The listener is called after the write step whether or not the insert or update
            // threw.
            if (listener != null) {
                listener.onWordSaved(word);
            }
        }
    }

    public boolean clearRecentWords() {
        return clearTable("user_recent_lookup_word");
    }

    public boolean isFavoriteWord(String word) {
        synchronized (this) {
            String query = "Select * from user_favorite_word where word = '"
                    + word.replace("'", "''") + "'";
            SQLiteDatabase database = getReadableDatabase();
            boolean res = false;
            try {
                Cursor cursor = database.rawQuery(query, null);
                res = cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            return res;
        }
    }

    public void removeFavoriteWord(String word) {
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // Deletes every row with this exact word, and does nothing if there is none.
                database.execSQL("delete from user_favorite_word where word = '" + word.replace("'", "''") + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            if (listener != null) {
                // The listener receives the word as given, not the quote-escaped form.
                listener.onWordRemoved(word);
            }
        }
    }

    public boolean clearFavoriteWords() {
        return clearTable("user_favorite_word");
    }

    public void saveRecentWord(UserWord word) {
        // Unlike saveFavoriteWord, this method tells the listener nothing after saving.
        boolean recented = isRecentWord(word.getWord());
        ContentValues values;
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            values = new ContentValues();
            values.put("word", word.getWord());
            values.put("lookup_date", word.getLookupDate());
            try {
                if (!recented) {
                    database.insert("user_recent_lookup_word", null, values);
                } else {
                    database.update("user_recent_lookup_word", values,
                            "word='" + word.getWord().replace("'", "''") + "'", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
        }
    }

    public void removeRecentWord(String word) {
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.execSQL("delete from user_recent_lookup_word where word = '" + word.replace("'", "''") + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            if (listener != null) {
                // This is the same onWordRemoved callback that removeFavoriteWord uses, so the
                // listener cannot tell which list lost the word.
                listener.onWordRemoved(word);
            }
        }
    }


}
