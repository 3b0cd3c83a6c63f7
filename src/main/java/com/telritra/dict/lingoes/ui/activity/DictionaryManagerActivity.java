/*
 * Lets the user browse, reorder, import and delete dictionaries. onCreate loads the dictionary
 * list from LingoesDatabase, builds the drag-sort list over it, registers as a database listener
 * and registers a receiver for extraction broadcasts; onDestroy undoes both registrations. An
 * import runs through openFilePicker, then onActivityResult, which only stores the resolved path
 * and sets pendingImport, then onPostResume, which shows the import dialog. Reordering and
 * deleting end in refreshAdapter, which saves the order. extractReceiver drives a progress dialog
 * tied to the dictionary id from the start broadcast.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.ui.dialog.EditDictionaryDialog;
import com.telritra.dict.lingoes.ui.dialog.ImportDictionaryDialog;
import com.telritra.dict.lingoes.utils.Analytics;
import com.telritra.dict.lingoes.utils.DeleteDictTask;
import com.telritra.dict.lingoes.utils.FileUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

/**
 * Activity to list, arrange order and delete dictionaries
 *
 */
public class DictionaryManagerActivity extends AppCompatActivity implements SearchResultListener {

  @SuppressWarnings("unused")
  private static final String TAG = "DictionaryManagerActivity";

  private Toolbar toolbar;

  private Button importButton;

  private DragSortListView dictionaryList;

  /**
   * Created in initViews over the dictionaries list; the drop, remove and delete callbacks all
   * change the list through it.
   */
  private DictionaryAdapter adapter;
  private ActionBar actionBar;
  /**
   * Loaded in onCreate before initViews, because initViews hands it to the adapter; onNoResults
   * reassigns it from a fresh load.
   */
  private List<DictionaryItem> dictionaries;
  /**
   * Path resolved from the picked file's Uri, or null if resolving threw; read in onPostResume.
   */
  private String selectedFilePath;
  /**
   * Set by onActivityResult and cleared by onPostResume, so each pick shows the import dialog at
   * most once, and only after the activity has resumed.
   */
  private boolean pendingImport = false;

  /**
   * Set to null when the user picks "run in background", which makes the receiver ignore later
   * progress and completion broadcasts.
   */
  private ProgressDialog progressDialog;
  /**
   * Dictionary id from the latest start broadcast; progress and completion broadcasts for other
   * ids are ignored.
   */
  private String extractingDictId;

  /**
   * Show showcase if the user installed the app for the first time
   *
   * @param v - View item to show showcase
   */
  private void showShowcase(View v) {
    // The guide starts only when the shared flag is_install_new is true and the sequence with this
    // id reports it has not fired yet.
    SharedPreferences preferences = getSharedPreferences(
        "tl_app", MODE_PRIVATE);
    boolean isInstallNew = preferences.getBoolean("is_install_new", false);
    MaterialShowcaseSequence showCaseGuide = new MaterialShowcaseSequence(this,
        "dictionary_manager_showcase");

    if (isInstallNew && !showCaseGuide.hasFired()) {

      showCaseGuide.addSequenceItem(Analytics.createShowcase(this, importButton, R.string.showcase_import_dict));

      // Called from getView for row 0, so v is the first dictionary row; each step after the
      // import button is added only if that row contains the target view.
      View dragHandle = v.findViewById(R.id.drag_handle);
      if (dragHandle != null) {
        showCaseGuide.addSequenceItem(Analytics.createShowcase(this, dragHandle, R.string.showcase_change_dict_order));
      }

      View dictInfo = v.findViewById(R.id.layout_dict_info);
      if (dictInfo != null) {
        showCaseGuide.addSequenceItem(Analytics.createShowcase(this, dictInfo, R.string.showcase_edit_dict, 1));
      }

      View deleteIcon = v.findViewById(R.id.iv_clear);
      if (deleteIcon != null) {
        showCaseGuide.addSequenceItem(Analytics.createShowcase(this, deleteIcon, R.string.showcase_delete_dict));
      }

      ShowcaseConfig config = new ShowcaseConfig();
      config.setDelay(500L);
      showCaseGuide.setConfig(config);

      showCaseGuide.start();
    }
  }

  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    actionBar = getSupportActionBar();
    // getSupportActionBar is non-null here because the toolbar was just set as the support action
    // bar.
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
    actionBar.setTitle("");

    importButton = (Button) findViewById(R.id.btn_import_dict);
    dictionaryList = (DragSortListView) findViewById(R.id.lv_sort_dictionary);
    // Drag-and-drop goes through dropListener, and drag-to-remove goes through removeListener.
    dictionaryList.setDropListener(dropListener);
    dictionaryList.setRemoveListener(removeListener);

    dictionaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        DictionaryItem item = (DictionaryItem) parent.getAdapter()
            .getItem(position);
        // Only a dictionary whose isLingoesAvailable is false opens the edit dialog; its
        // dictionary id is used as the fragment tag.
        if (!item.isLingoesAvailable()) {
          EditDictionaryDialog ed = new EditDictionaryDialog(item);
          ed.show(getSupportFragmentManager(), item.getDictionaryID());
        }

      }
    });

    adapter = new DictionaryAdapter(this, dictionaries);
    dictionaryList.setAdapter(adapter);

    importButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFilePicker();
      }
    });
  }

  private void openFilePicker() {
    // Any MIME type with CATEGORY_OPENABLE lets any openable file be picked; request code 1001 is
    // matched again in onActivityResult.
    Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
    fileIntent.setType("*/*");
    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
    try {
      startActivityForResult(
          Intent.createChooser(fileIntent, getString(R.string.select_ld2_file)),
          1001);
    } catch (ActivityNotFoundException ex) {
      // When no app can handle the chooser, the user gets a toast instead of a crash.
      Toast.makeText(this, getString(R.string.err_missing_file_manager),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Called from extractReceiver on a start broadcast; setMax(100) puts the progress extra on a 0
   * to 100 scale.
   */
  public void showExtractingDialog(String name) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setIcon(R.mipmap.ic_launcher);
    progressDialog.setTitle(R.string.app_name);
    progressDialog.setMessage(name + " " + getString(R.string.is_extracting));
    progressDialog.setMax(100);
    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.run_in_background),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Clearing the field makes the receiver's isShowing check skip any later broadcasts
            // for this extraction.
            dialog.dismiss();
            progressDialog = null;
          }
        });
    // Back and outside touches can't close it, so only the button or the completion broadcast
    // does.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
  }

  private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
    @Override
    public void drop(int from, int to) {

      // Moves the item by removing it and reinserting it at the target index. For example,
      // dragging from 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A]. refreshAdapter then saves
      // the new order.
      DictionaryItem item = adapter.getItem(from);

      adapter.remove(item);
      adapter.insert(item, to);
      refreshAdapter();
    }
  };

  private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
    @Override
    public void remove(int which) {
      // Drag-to-remove takes the item at that position out of the shown list.
      adapter.remove(adapter.getItem(which));
    }
  };

  @Override
  public void onWordsFound(List<WordDefinition> words) {
    // Do nothing
  }

  @Override
  public void onNoResults() {
    // The reload is posted with runOnUiThread so the list and adapter change on the UI thread,
    // whichever thread the database calls back on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Load dictionaries from database
        LingoesDatabase lingoesDB = LingoesDatabase.getInstance(DictionaryManagerActivity.this);
        dictionaries = lingoesDB.loadItems();
        if (adapter == null) {
          adapter = new DictionaryAdapter(DictionaryManagerActivity.this, dictionaries);
          dictionaryList.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  public void onSuggestionsLoaded(List<String> suggestions, boolean isComplete) {
  }

  /**
   * Saves the current list order through LingoesDatabase.saveOrder, then redraws on the UI thread;
   * it runs after a drop and after a delete.
   */
  public void refreshAdapter() {
    LingoesDatabase.getInstance(this).saveOrder();

    // Reload adapter in ui thread
    if (adapter != null) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful pick with request code 1001 sets up an import; a cancelled pick leaves
    // pendingImport unchanged.
    if (resultCode == RESULT_OK) {
      if (requestCode == 1001) {
        // User select a file, extract path
        Uri uri = data.getData();
        try {
          // Any failure resolving the Uri leaves the path null, and onPostResume treats that as
          // nothing to import.
          selectedFilePath = FileUtils.getPath(this, uri);
        } catch (Exception ex) {
          selectedFilePath = null;
        }
        // The import dialog is shown once the activity has resumed
        pendingImport = true;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dictionary_manager);

    LingoesDatabase lingoesDB = LingoesDatabase.getInstance(this);
    // Must come before initViews, which builds the adapter over this list.
    dictionaries = lingoesDB.loadItems();

    initViews();

    LingoesApplication.checkStoragePermission(this);

    // Registers for database callbacks such as onNoResults; removed again in onDestroy.
    LingoesDatabase.getInstance(this).addListener(this);

    // These three actions drive extractReceiver, which stays registered until onDestroy.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.telritra.dict.lingoes.START_EXTRACTING");
    intentFilter.addAction("com.telritra.dict.lingoes.EXTRACT_PROGRESS");
    intentFilter.addAction("com.telritra.dict.lingoes.ADD_DICT_COMPLETED");

    registerReceiver(extractReceiver, intentFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LingoesDatabase.getInstance(this).removeListener(this);
    unregisterReceiver(extractReceiver);
  }

  /**
   * Listen to events when filling or updating definition databases: show
   * progress dialog, update progress
   */
  private BroadcastReceiver extractReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Every broadcast carries dict_id and dict_name extras, but dict_name is only used on start.
      String action = intent.getAction();
      String dictId = intent.getStringExtra("dict_id");
      String dictName = intent.getStringExtra("dict_name");
      if ("com.telritra.dict.lingoes.START_EXTRACTING".equals(action)) {
        // Store the extracting dict
        extractingDictId = dictId;
        showExtractingDialog(dictName);

      } else if ("com.telritra.dict.lingoes.EXTRACT_PROGRESS".equals(action) || "com.telritra.dict.lingoes.ADD_DICT_COMPLETED".equals(action)) {

        // Progress and completion only touch the dialog if it is still showing and the broadcast's
        // id equals the stored extracting id; a null id is ignored.
        if (progressDialog != null && progressDialog.isShowing() && dictId != null && dictId.equals(extractingDictId)) {
          if ("com.telritra.dict.lingoes.ADD_DICT_COMPLETED".equals(action)) {
            // Complete => Dismiss dialog
            progressDialog.dismiss();
          } else {
            // Progress falls back to 0 when the extra is missing.
            int progress = intent.getIntExtra("progress", 0);
            progressDialog.setProgress(progress);
          }
        }
      }
    }

  };

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The home/up arrow only closes the activity.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
   */
  private class DictionaryViewHolder {

    public TextView nameView;
    public TextView descriptionView;
    public ImageView deleteButton;
  }

  /**
   * ArrayAdapter over the dictionaries list, so its remove and insert change that same list.
   */
  private class DictionaryAdapter extends ArrayAdapter<DictionaryItem> {

    private Context context;

    public DictionaryAdapter(Context context, List<DictionaryItem> data) {
      super(context, R.layout.item_dictionary, data);
      this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view = convertView;
      DictionaryViewHolder holder;

      // New rows are inflated and their holder is stored as the tag; recycled rows reuse the
      // stored holder.
      if (view == null) {
        view = View.inflate(context, R.layout.item_dictionary, null);
        holder = new DictionaryViewHolder();
        holder.nameView = (TextView) view
            .findViewById(R.id.tv_dictionary_name);
        holder.descriptionView = (TextView) view
            .findViewById(R.id.tv_dictionary_description);
        holder.deleteButton = (ImageView) view.findViewById(R.id.iv_clear);

        view.setTag(holder);
      } else {
        holder = (DictionaryViewHolder) view.getTag();
      }

      if (position >= 0 && position < getCount()) {
        final DictionaryItem dictionaryItem = getItem(position);
        holder.nameView.setText(dictionaryItem.getName());
        // The description has two lines: the language, then the word count from getCapacity.
        String dictDescription = context.getString(R.string.language) + ": "
            + dictionaryItem.getDictionaryLanguage() + "\n"
            + context.getString(R.string.num_of_word) + ": "
            + dictionaryItem.getCapacity();
        holder.descriptionView.setText(dictDescription);

        // The listener is reset on every bind, so a recycled row's delete icon acts on the item it
        // now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            confirmDelete(dictionaryItem);
          }
        });
      }

      // Binding row 0 tries the first-run showcase, which uses this row's drag handle, info area
      // and delete icon.
      if (position == 0) {
        showShowcase(view);
      }

      return view;
    }

    /**
     * Asks for confirmation, then deletes in a DeleteDictTask while a "deleting" dialog is shown.
     * When the task finishes, the dialog is dismissed, the item is dropped from the list and
     * refreshAdapter saves the order.
     */
    private void confirmDelete(final DictionaryItem item) {
      new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(
          context.getString(R.string.confirm_delete_dictionary)
              + " " + item.getName() + "?").setPositiveButton(
          getString(R.string.ok),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              final Dialog progressDialog = new AlertDialog.Builder(context)
                  .setMessage(R.string.deleting).show();
              DeleteDictTask deleteDictTask = new DeleteDictTask(context,
                  item) {
                @Override
                protected void onPostExecute(Void result) {
                  super.onPostExecute(result);

                  progressDialog.dismiss();

                  adapter.remove(item);
                  refreshAdapter();
                }
              };
              deleteDictTask.execute();
            }
          }).setNegativeButton(getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          }).show();
    }

  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // Checked here rather than in onActivityResult so the dialog is shown only once the activity
    // has resumed. The flag is cleared first so it fires once, and a null or empty path shows
    // nothing.
    if (pendingImport) {
      pendingImport = false;
      if (selectedFilePath != null && !selectedFilePath.isEmpty()) {
        ImportDictionaryDialog iDialog = new ImportDictionaryDialog();
        iDialog.setFilePath(selectedFilePath);
        iDialog.show(getSupportFragmentManager(), selectedFilePath);
      }
    }
  }
}
