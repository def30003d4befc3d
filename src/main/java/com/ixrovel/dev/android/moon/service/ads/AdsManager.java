/*
 * Picks an ads controller for the provider stored in settings and delegates showing and listener
 * setup to it. Subclasses map a provider to a controller instance and to that controller's class.
 * The manager caches one controller and builds and initializes a new one whenever the cached
 * controller's exact class differs from the stored provider's class. A change of setting therefore
 * takes effect on the next show or setListener call.
 */
package com.ixrovel.dev.android.moon.service.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;
import com.ixrovel.dev.android.moon.service.AppSettings;

/**
 * The ads manager responsible to manage the lifecycle of ad objects in it.
 * It is used to choose the ads provider to be used and manages over its state.
 */
public abstract class AdsManager implements AdsDisplay {
    // |----------------------------------------------------------------|
    // | Fields
    // |----------------------------------------------------------------|
    private AdsController adsController;
    private final AppSettings settings;
    private final Context context;


    // |----------------------------------------------------------------|
    // | Constructor (s)
    // |----------------------------------------------------------------|

    public AdsManager(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    // |----------------------------------------------------------------|
    // | Implementation
    // |----------------------------------------------------------------|

    protected abstract AdsController buildController(LoginProvider loginProvider);

    protected abstract Class getControllerClass(LoginProvider loginProvider);

    private LoginProvider getProvider() {
        return settings.getAdsProvider();
    }

    /**
     * The new controller replaces the cached one and is initialized before use; a listener given
     * to the previous controller is not carried over to it.
     */
    private AdsController createController(LoginProvider loginProvider) {
        adsController = buildController(loginProvider);
        adsController.initialize();
        return adsController;
    }

    private AdsController resolveController() {
        final LoginProvider loginProvider = getProvider();

        if (adsController == null) {
            createController(loginProvider);
        }
        // Uses exact class equality, so getControllerClass must return the runtime class that
        // buildController creates, not a superclass, or a fresh controller is built on every call.
        if (!adsController.getClass().equals(getControllerClass(loginProvider))) {
            createController(loginProvider);
        }
        return adsController;
    }

    protected Context getContext() {
        return context;
    }

    // |----------------------------------------------------------------|
    // | Public methods
    // |----------------------------------------------------------------|

    @Override
    public void show(final ViewGroup adContainer) {
        // A null container returns early, before any controller is resolved or created.
        if (adContainer == null) {
            return;
        }

        // The controller is the one which handles this providers ad object
        // into the container
        adsController = resolveController();
        if (adsController != null) {
            adsController.attach(adContainer);
        }
    }

    @Override
    public void setListener(final AdsListener listener) {
        adsController = resolveController();
        if (adsController != null) {
            adsController.setListener(listener);
        }
    }

}
