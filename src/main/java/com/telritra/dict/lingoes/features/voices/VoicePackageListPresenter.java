/*
 * Presenter for the voice package list. Attaching a view starts a fetch from the repository on an
 * IO thread, and the result is delivered on the main thread to the view, which then hides its
 * loading state; an error only hides it. At most one fetch subscription is kept: a new fetch
 * disposes a running one, and detachView disposes it. Row clicks are routed by the package's state
 * to one of the view's download, cancel, uninstall or warning actions.
 */
package com.telritra.dict.lingoes.features.voices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.features.mvp.BasePresenter;

import java.util.List;

public final class VoicePackageListPresenter extends BasePresenter<VoicePackageModel, VoicePackageView>
        implements VoicePackagePresenter<VoicePackageModel, VoicePackageView> {

    private final VoicePackageRepository repository;
    private Disposable fetchSubscription;

    @Override
    protected void onReady() {
        // Shows the model's list, which starts empty; fetch results go straight to the view and
        // are never stored in the model.
        VoicePackageView view = this.getView();
        if (view != null) {
            VoicePackageModel packageModel = this.model;
            view.showVoicePackages(packageModel.getPackages());
        }
    }

    public void fetchVoicePackages() {
        Disposable subscription = this.fetchSubscription;
        // Disposing a running fetch first keeps an older response from arriving after, and
        // overwriting, a newer one.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        this.fetchSubscription = this.repository.fetchVoices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VoicePackageEntity>>() {
            @Override
            public void accept(List<VoicePackageEntity> list) {
                // The view is looked up again before each call, and each call is skipped when no
                // view is attached.
                VoicePackageView view = viewOf(VoicePackageListPresenter.this);
                if (view != null) {
                    view.showVoicePackages(list);
                }
                view = viewOf(VoicePackageListPresenter.this);
                if (view != null) {
                    view.hideLoading();
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object error) {
                ((Throwable) error).printStackTrace();
                VoicePackageView view = viewOf(VoicePackageListPresenter.this);
                if (view != null) {
                    view.hideLoading();
                }
            }
        }, NoOpAction.INSTANCE);
    }

    @Override
    public void detachView() {
        super.detachView();
        Disposable subscription = this.fetchSubscription;
        // Disposing on detach stops a pending result from reaching a view that is being torn down.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onItemClicked(VoicePackageEntity voicePackage) {
        // Pending and active downloads share the same cancel confirmation; a state not listed here
        // does nothing.
        switch (voicePackage.getState()) {
            case VoicePackageEntity.STATE_NOT_DOWNLOAD:
                this.getView().startDownload(voicePackage);
                break;
            case VoicePackageEntity.STATE_PENDING_DOWNLOAD:
            case VoicePackageEntity.STATE_DOWNLOADING:
                this.getView().confirmCancelDownload(voicePackage);
                break;
            case VoicePackageEntity.STATE_EXTRACTING:
                this.getView().confirmCancelUnzip(voicePackage);
                break;
            case VoicePackageEntity.STATE_INSTALLED:
                this.getView().confirmUninstall(voicePackage);
                break;
            case VoicePackageEntity.STATE_UNINSTALLING:
                this.getView().showUninstallWarning(voicePackage);
        }

    }

    @Override
    public void attachView(VoicePackageView view) {
        super.attachView(view);
        // Every attach triggers a fresh fetch, so reattaching reloads the list.
        this.fetchVoicePackages();
    }

    public VoicePackageListPresenter(VoicePackageRepository voicePackageRepository) {
        super();
        this.repository = voicePackageRepository;
        // The model starts with an empty package list.
        this.setModel(new VoicePackageModel());
    }

    /**
     * Static accessor the anonymous consumers use to reach the current view.
     */
    public static final VoicePackageView viewOf(VoicePackageListPresenter presenter) {
        return presenter.getView();
    }
}
