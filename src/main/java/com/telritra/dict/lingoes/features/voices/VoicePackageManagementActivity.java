/*
 * Screen that lists voice packages and lets the user act on each one. onCreate wires a
 * RecyclerView whose row clicks go to the presenter, shows loading and attaches itself, after
 * which the presenter pushes the fetched list back through showVoicePackages. The presenter picks
 * a view method by package state; this class turns each into a service intent carrying the package
 * id, asking for confirmation first for cancels and uninstalls but not for a new download. The
 * presenter is created lazily on first use through VoicePackagePresenterFactory and detached in
 * onDestroy.
 */
package com.telritra.dict.lingoes.features.voices;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.features.mvp.BaseLoadingActivity;
import com.telritra.dict.lingoes.services.DownloadFileService;
import com.telritra.dict.lingoes.services.UninstallVoicePackageService;
import com.telritra.dict.lingoes.services.UnzipVoicePackageService;

import java.util.HashMap;
import java.util.List;

public final class VoicePackageManagementActivity extends BaseLoadingActivity
        implements VoicePackageView {

    /**
     * Built on the first getValue, so each activity instance, including one recreated after a
     * configuration change, gets its own presenter.
     */
    private final Lazy presenterLazy = LazyKt.lazy(VoicePackagePresenterFactory.INSTANCE);
    /**
     * Set in onCreate before the presenter is attached, since showVoicePackages writes into it.
     */
    private VoicePackageAdapter adapter;
    /**
     * Created on the first lookup; maps view ids to views already found.
     */
    private HashMap viewCache;

    /**
     * Cancel only dismisses the dialog; with a null onOk the OK button dismisses it too.
     */
    private final void showConfirmDialog(String message, Function2<Object, Object, Unit> onOk) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, onOk != null ? new ConfirmClickListener(onOk) : null)
                .show();
    }

    @Override
    public void startDownload(final VoicePackageEntity voicePackage) {
        // A new download starts at once, without a confirmation dialog.
        startService(DownloadFileService.Companion.createDownloadIntent(this, voicePackage.getId()));
    }

    @Override
    public void showVoicePackages(List<VoicePackageEntity> voicePackages) {
        adapter.updateData(voicePackages);
    }

    @Override
    public void confirmCancelDownload(VoicePackageEntity voicePackage) {
        String message = getString(R.string.confirm_cancel_install_voice_package, voicePackage.getName());
        // The cancel intent is sent only when the user presses OK.
        showConfirmDialog(message, new Function2<Object, Object, Unit>() {
            public final void onConfirmed(Object dialog, Object which) {
                startService(DownloadFileService.Companion.createCancelIntent(VoicePackageManagementActivity.this, voicePackage.getId()));
            }

            @Override
            public Unit invoke(Object dialog, Object which) {
                onConfirmed(dialog, which);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void confirmCancelUnzip(VoicePackageEntity voicePackage) {
        String message = getString(R.string.confirm_cancel_install_voice_package, voicePackage.getName());
        showConfirmDialog(message, new Function2<Object, Object, Unit>() {
            public final void onConfirmed(Object dialog, Object which) {
                // Uses the same message as a download cancel but sends the cancel to the unzip
                // service instead.
                startService(UnzipVoicePackageService.Companion.createCancelIntent(VoicePackageManagementActivity.this, voicePackage.getId()));
            }

            @Override
            public Unit invoke(Object dialog, Object which) {
                onConfirmed(dialog, which);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void confirmUninstall(VoicePackageEntity voicePackage) {
        String message = getString(R.string.voice_package_confirm_uninstall, voicePackage.getName());
        showConfirmDialog(message, new Function2<Object, Object, Unit>() {
            public final void onConfirmed(Object dialog, Object which) {
                startService(UninstallVoicePackageService.Companion.createUninstallIntent(VoicePackageManagementActivity.this, voicePackage.getId()));
            }

            @Override
            public Unit invoke(Object dialog, Object which) {
                onConfirmed(dialog, which);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void showUninstallWarning(final VoicePackageEntity voicePackage) {
        // This dialog has only an OK button, and pressing it sends the uninstall intent again.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.warn_voice_package_uninstalling))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        startService(UninstallVoicePackageService.Companion.createUninstallIntent(VoicePackageManagementActivity.this, voicePackage.getId()));
                    }
                }).show();
    }

    private final void onItemClicked(VoicePackageEntity voicePackage) {
        getPresenter().onItemClicked(voicePackage);
    }

    public final VoicePackagePresenter<VoicePackageModel, VoicePackageView> getPresenter() {
        // Unchecked cast, because the Lazy returns Object.
        return (VoicePackagePresenter<VoicePackageModel, VoicePackageView>) presenterLazy.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_manager);
        this.adapter = new VoicePackageAdapter(new Function1<VoicePackageEntity, Unit>() {
            @Override
            public Unit invoke(VoicePackageEntity voicePackage) {
                onItemClicked(voicePackage);
                return Unit.INSTANCE;
            }
        });
        RecyclerView rcvVoicePackages = (RecyclerView) this.findViewCached(R.id.rcv_voice_packages);
        rcvVoicePackages.setLayoutManager(new LinearLayoutManager(this));
        rcvVoicePackages.setAdapter(this.adapter);
        // With no item animator, rows change without animation when the adapter's data is updated.
        rcvVoicePackages.setItemAnimator(null);
        this.showLoading();
        // Attaching starts the fetch whose result lands in showVoicePackages, so the adapter must
        // already be in place.
        getPresenter().attachView(this);
        ((ImageButton) this.findViewCached(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching disposes the presenter's pending fetch along with the view reference.
        getPresenter().detachView();
    }

    // Looks up a view by id once and keeps it for later calls
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result from findViewById is stored too, but it reads back as null, so that id is
        // looked up again on the next call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
