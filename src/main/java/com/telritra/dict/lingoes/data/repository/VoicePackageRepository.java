/*
 * Keeps voice packages in step across a remote Firebase list, the local voice_package table and
 * the application's in-memory list of installed voices. fetchVoices starts a one-off read of the
 * remote list and returns the table as a Flowable. Each remote entry is merged with its stored row
 * so local download fields survive, then written back. updateStateAndProgress writes state and
 * progress on a single background thread and passes a StateAction to a Consumer; that action adds
 * the voice to the in-memory list with the next selectedOrder, or removes it, depending on the
 * state.
 */
package com.telritra.dict.lingoes.data.repository;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import android.util.Log;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.data.AppConfig;
import com.telritra.dict.lingoes.data.LingoesCommonDatabase;
import com.telritra.dict.lingoes.data.dao.VoicePackageDao;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.utils.Consumer;

import java.util.Iterator;
import java.util.List;

public final class VoicePackageRepository {
  public static final String TAG = "VoicePackageRepository";

  /**
   * The only instance of the nested Companion class, which has no members.
   */
  public static final Companion Companion = new Companion();

  private final LingoesApplication application;

  private final VoicePackageDao voicePackageDao;

  /**
   * There is no subscribeOn, so this runs, DAO read included, on the thread that subscribes.
   */
  private void addVoice(final int voiceId) {
    Completable.fromAction(new Action() {
      @Override
      public final void run() {
        VoicePackageEntity voicePackage = voicePackageDao.queryDirectly(voiceId);
        if (voicePackage != null) {
          // The new order is one past the last installed voice's, which holds the highest order
          // even after removals.
          List<VoicePackageEntity> installed = application.getInstalledVoices();
          // Example: with installed orders 0, 1 and 4 the new voice gets 5, and with an empty list
          // it gets 0.
          voicePackage.setSelectedOrder(installed.isEmpty() ? 0 : installed.get(installed.size() - 1).getSelectedOrder() + 1);
          application.getInstalledVoices().add(voicePackage);
          // The new order is saved by rewriting the whole row through INSERT OR REPLACE on the io
          // scheduler.
          forceUpdateVoice(CollectionsKt.listOf(voicePackage));
        }
      }
    }).subscribe(new Consumer(null, "Add Voice finish"));
  }

  private final void fetchVoicePackageFromServer() {
    // Returns without any network call when the config reports the stored packages need no fetch.
    if (!AppConfig.INSTANCE.isNeedFetchVoicePackages()) {
      return;
    }

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    // The node is read once and the listener then detaches, so later remote edits are not pushed
    // here.
    database.getReference().child("voice_packages").addListenerForSingleValueEvent(new ValueEventListener() {
      public void onDataChange(DataSnapshot dataSnapshot) {
        Log.d("VoicePackageRepository", "Fetch data fail");
        Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
        while (children.hasNext()) {
          DataSnapshot child = children.next();
          // getValue returns null for a child with no data, and such children are skipped.
          VoicePackageEntity voicePackage = child.getValue(VoicePackageEntity.class);
          if (voicePackage != null) {
            VoicePackageRepository.this.insertVoicePackage(voicePackage);
          }
        }
        // The inserts are scheduled on the io scheduler, so they may still be running when the
        // version is stored.
        AppConfig.INSTANCE.storeCurrentVoicePackageVersion();
      }

      public void onCancelled(DatabaseError databaseError) {
        Log.d("VoicePackageRepository", "Fetch data fail");
      }
    });
  }

  private final void insertVoicePackage(final VoicePackageEntity voice) {
    Completable.fromAction(new Action() {
      @Override
      public final void run() {
        // When a stored row exists, its state, selectedOrder, downloadId and downloadProgress
        // overwrite the incoming values, so the replacing insert keeps them. A new id is inserted
        // as received.
        VoicePackageEntity voicedb = voicePackageDao.queryDirectly(voice.getId());
        if (voicedb != null) {
          voice.setState(voicedb.getState());
          voice.setSelectedOrder(voicedb.getSelectedOrder());
          voice.setDownloadId(voicedb.getDownloadId());
          voice.setDownloadProgress(voicedb.getDownloadProgress());
        }
        voicePackageDao.insert(voice);
      }
    }).subscribeOn(Schedulers.io()).subscribe(new Consumer(null, "Insert voice package success "));
  }

  private final void removeVoice(final int voiceId) {
    Completable.fromAction(new Action() {
      @Override
      public final void run() {
        // A linear scan finds the first installed entry with this id; with no match the list is
        // left as is. Only the in-memory list changes, and the table is not touched here.
        List<VoicePackageEntity> voices = application.getInstalledVoices();
        Iterator<VoicePackageEntity> it = voices.iterator();
        VoicePackageEntity voicedb;
        while(true) {
          if (!it.hasNext()) {
            voicedb = null;
            break;
          }

          VoicePackageEntity vp = it.next();
          if (vp.getId() == voiceId) {
            voicedb = vp;
            break;
          }
        }

        if (voicedb != null) {
          application.getInstalledVoices().remove(voicedb);
        }
      }
    }).subscribe(new Consumer(null, "Remove Voice finish"));
  }

  public VoicePackageRepository(LingoesApplication application) {
    this.application = application;
    voicePackageDao = LingoesCommonDatabase.Companion.getDb(application).voicePackageDao();
  }

  public final Flowable<List<VoicePackageEntity>> fetchInstalledVoicePackage() {
    // STATE_INSTALLED is the same state value that updateStateAndProgress treats as adding a voice
    // to the installed list.
    return voicePackageDao.queryInstalledVoices(VoicePackageEntity.STATE_INSTALLED);
  }

  public final VoicePackageEntity fetchVoicePackageEntity(int id) {
    return voicePackageDao.queryDirectly(id);
  }

  public final Flowable<List<VoicePackageEntity>> fetchVoices() {
    // The server fetch runs asynchronously, and because the Flowable re-emits on table changes,
    // rows it writes reach subscribers in a later emission.
    fetchVoicePackageFromServer();
    return voicePackageDao.queryAll();
  }

  public final void forceUpdateVoice(final List<VoicePackageEntity> voices) {
    Completable.fromAction(new Action() {
      @Override
      public final void run() {
        // Each insert commits in its own transaction, so a failure midway leaves the earlier
        // voices written. An empty list writes nothing.
        Iterator<VoicePackageEntity> iterator = voices.iterator();
        while (iterator.hasNext()) {
          VoicePackageEntity voice = iterator.next();
          voicePackageDao.insert(voice);
        }
      }
    }).subscribeOn(Schedulers.io()).subscribe(new Consumer(null, "Force Update voice package success "));
  }

  public final void updateStateAndProgress(int packageId, int state, int progress) {
    // Carries the target state and id into the Consumer. invoke does the in-memory bookkeeping and
    // returns Unit.
    final class StateAction extends Lambda<Unit> implements Function0<Unit> {
      final int state;
      final int packageId;
      public StateAction(int state, int packageId) {
        super(0);
        this.state = state;
        this.packageId = packageId;
      }

      @Override
      public Unit invoke() {
        updateInstalledVoices();
        return Unit.INSTANCE;
      }

      public final void updateInstalledVoices() {
        // STATE_INSTALLED adds the package to the installed list and STATE_NOT_DOWNLOAD removes
        // it. Any other state only updates the stored row.
        if (state == VoicePackageEntity.STATE_INSTALLED) {
          addVoice(packageId);
        } else {
          if (state == VoicePackageEntity.STATE_NOT_DOWNLOAD) {
            removeVoice(packageId);
          }
        }
      }
    }
    // Schedulers.single runs these writes one at a time on one shared thread, in the order they
    // are subscribed, so updates for a package are not reordered.
    Completable.fromAction(new Action() {
      @Override
      public final void run() {
        voicePackageDao.updateStateAndProgress(packageId, state, progress);
      }
    }).subscribeOn(Schedulers.single()).subscribe(new Consumer(new StateAction(state,packageId) ,"Update Voice Package State Success"));
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
