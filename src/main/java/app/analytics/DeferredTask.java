/*
 * Runs one of several deferred jobs picked by the integer kind, each reading its inputs from the
 * untyped payload and target fields, which run() casts to the types that kind expects. Kind 0
 * builds and registers the measurement components on the core. It then resolves default consent
 * from config or the init bundle, reconciles stored app ids, and either starts uploading or logs
 * why it cannot. Kind 1 filters user events against saved timestamps, kind 2 answers a session-id
 * request, kind 3 fills an AtomicReference and wakes a waiting thread, kind 4 sends the app
 * launch, and any other kind installs a connected service. Nothing checks that kind matches the
 * objects given, so a mismatch fails with ClassCastException inside run().
 */
package app.analytics;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.internal.measurement.F4_2;
import com.google.android.gms.internal.measurement.G5_2;
import com.google.android.gms.internal.measurement.O5_2;
import com.google.android.gms.internal.measurement.R5_2;
import com.google.android.gms.internal.measurement.a6_2;
import com.google.android.gms.internal.measurement.d6_2;

import checks.Checks;
import compat.Drawables;
import platform.PlatformUtils;
import tasks.AsyncRunner;
import wrappers.PackageChecker;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 4 have their own cases, and every other value,
     * negatives included, is handled as a service-connected callback.
     */
    public final int kind;
    /**
     * Second input, whose type depends on kind: InitParams for 0, ConsentHolder for 1, an
     * AtomicReference for 3, a ConsentPacket for 4 and a ServiceInterface for the default branch.
     */
    public final Object target;
    /**
     * First input: MeasurementCore for 0, the event List for 1, a ConsentHolder for 2 and 3, a
     * ServiceClient for 4 and a ServiceHolder for the default branch.
     */
    public final Object payload;

    /**
     * Takes payload before target, the reverse of the field order. Swapping the two arguments
     * makes run() cast each object to the other's type.
     */
    public DeferredTask(int kind, Object payload, Object target)
    {
        this.kind = kind;
        this.target =  target;
        this.payload = payload;
    }

    /**
     * Stores the package's PACKAGE_SETTING value in the AtomicReference target, then calls notify
     * while holding that reference's monitor, so a thread waiting on the same object wakes. The
     * notify sits in finally, so if the lookup throws, the waiter is still released and the
     * reference keeps its old value.
     */
    private final void publishResult() {
        synchronized ((AtomicReference) this.target) {
            try {
                final AtomicReference result = (AtomicReference) this.target;
                result.set(((ConsentHolder) payload).app.config.getValue(((ConsentHolder) payload).app.getAppInfo().getPackageName(), Flags.PACKAGE_SETTING));
            } finally {
                ((AtomicReference) target).notify();
            }
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Creates and initializes the measurement components, then applies the consent defaults
            case 0: {
                // params supplies initTimestamp for AppInfo and, later, initData, whose bundle can
                // seed consent.
                MeasurementCore appMeasurement = (MeasurementCore) payload;
                InitParams params = (InitParams) target;
                TaskExecutor taskExecutor = appMeasurement.scheduler;

                MeasurementCore.checkReady(taskExecutor);
                taskExecutor.checkThread();

                // Each new component is built, registered and only then stored on the core, so
                // code that later reads these core fields sees objects that are already
                // registered.
                ClientRegistry clientRegistry = new ClientRegistry(appMeasurement);
                clientRegistry.setUp();
                appMeasurement.clientRegistry = clientRegistry;
                long initTimestamp = params.initTimestamp;
                AppInfo appInfo = new AppInfo(appMeasurement);
                // A fresh AppInfo starts with no last timestamp and no cached state. Only
                // initTimestamp is taken from params.
                appInfo.lastTimestamp = 0L;
                appInfo.cachedState = null;
                appInfo.initTimestamp = initTimestamp;
                appInfo.register();
                appMeasurement.appInfo = appInfo;
                ConfigManager configManager = new ConfigManager(appMeasurement);
                configManager.register();
                appMeasurement.configManager = configManager;
                ServiceClient serviceClient = new ServiceClient(appMeasurement);
                serviceClient.register();
                appMeasurement.serviceClient = serviceClient;
                // The three blocks below follow one pattern: call initialize once, increment the
                // core's initializedComponents counter, and set the initialized flag. A second
                // attempt throws IllegalStateException, so this case cannot run twice against the
                // same core.
                EventManager eventManager = appMeasurement.events;
                if (!eventManager.initialized) {
                    eventManager.initialize();
                    MeasurementCore owner = eventManager.app;
                    owner.initializedComponents.incrementAndGet();
                    eventManager.initialized = true;
                } else {
                    throw new IllegalStateException("Can't initialize twice");
                }
                if (!appMeasurement.prefs.initialized) {
                    appMeasurement.prefs.initialize();
                    appMeasurement.prefs.app.initializedComponents.incrementAndGet();
                    appMeasurement.prefs.initialized = true;
                } else {
                    throw new IllegalStateException("Can't initialize twice");
                }
                if (!appMeasurement.appInfo.initialized) {
                    appMeasurement.appInfo.initialize();
                    appMeasurement.appInfo.app.initializedComponents.incrementAndGet();
                    appMeasurement.appInfo.initialized = true;
                } else {
                    throw new IllegalStateException("Can't initialize twice");
                }
                LoggerHelper loggerHelper = appMeasurement.logs;
                MeasurementCore.checkReady(loggerHelper);
                Long version = 92000L;
                Logger infoLog = loggerHelper.info;
                infoLog.log(version, "App measurement initialized, version");
                MeasurementCore.checkReady(loggerHelper);
                infoLog.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String packageName = appInfo.getPackageName();
                // The debug-mode hints are logged only when overrideId is empty. Which message is
                // logged depends on whether this package already matches the configured debug app.
                if (TextUtils.isEmpty(appMeasurement.overrideId)) {
                    String str;
                    if (eventManager.isDebugApp(packageName, appMeasurement.config.debugApp)) {
                        MeasurementCore.checkReady(loggerHelper);
                        str = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        MeasurementCore.checkReady(loggerHelper);
                        str = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + packageName;
                    }
                    infoLog.log(str);
                }
                MeasurementCore.checkReady(loggerHelper);
                loggerHelper.debug.log("Debug-level message logging enabled");
                // A mismatch between expectedComponents and the counter is only logged as an
                // error. initialized is still set to true below, so a partial setup does not stop
                // the rest of this case.
                int expected = appMeasurement.expectedComponents;
                AtomicInteger atomicInteger = appMeasurement.initializedComponents;
                if (expected != atomicInteger.get()) {
                    MeasurementCore.checkReady(loggerHelper);
                    Integer expectedCount = appMeasurement.expectedComponents;
                    Integer initializedCount = atomicInteger.get();
                    loggerHelper.error.log(expectedCount, initializedCount, "Not all components initialized");
                }
                appMeasurement.initialized = true;

                // The second phase reuses the same core. It registers the trigger receiver,
                // applies consent defaults, reconciles stored ids and then starts or rejects
                // uploading.
                MeasurementCore appMeasurement_ = (MeasurementCore) payload;
                com.google.android.gms.internal.measurement.t0 parcelable = params.initData;

                TaskExecutor taskExecutor_ = appMeasurement_.scheduler;
                MeasurementCore.checkReady(taskExecutor_);
                taskExecutor_.checkThread();
                G5_2.a();
                EventManager eventManager_ = appMeasurement_.events;
                ComponentSetup componentSetup = appMeasurement_.config;
                // The receiver is registered only when triggers are enabled and getTriggerState
                // returns 1. It listens for the TRIGGERS_AVAILABLE action and logs once it is
                // registered.
                if (componentSetup.isEnabled(null, Flags.TRIGGERS_ENABLED)) {
                    MeasurementCore.checkPrepared(eventManager_);
                    eventManager_.checkThread();
                    if (eventManager_.getTriggerState() == 1) {
                        eventManager_.checkThread();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        MeasurementCore app = eventManager_.app;
                        AppReceiver receiver = new AppReceiver(app);
                        Context context = eventManager_.app.context;
                        Object lock = Drawables.lock;
                        // Newer platforms and API 26 and up go through the compat helpers and pass
                        // the flag value 2. Older versions call Context.registerReceiver directly
                        // without that flag.
                        if (PlatformUtils.isNewerPlatform()) {
                            Drawables.NewApi.registerReceiver(context, receiver, intentFilter, null, null, 2);
                        } else if (Build.VERSION.SDK_INT >= 26) {
                            Drawables.Api26.registerReceiver(context, receiver, intentFilter, null, null, 2);
                        } else {
                            context.registerReceiver(receiver, intentFilter, null, null);
                        }
                        eventManager_.log().debug.log("Registered app receiver");
                    }
                }
                PreferenceHelper preferences = appMeasurement_.prefs;
                MeasurementCore.checkPrepared(preferences);
                // consentUtils is the stored consent. Its source decides below whether defaults
                // may replace it, and it is stored again when no defaults are chosen.
                ConsentUtils consentUtils = preferences.getConsent();
                F4_2.a();
                ConsentUtils.ConsentType consentType = ConsentUtils.ConsentType.ANALYTICS_STORAGE;
                ConsentStatus consentStatus = ConsentStatus.UNINITIALIZED;
                long startTime = appMeasurement_.startTime;
                ConsentHolder consentHolder = appMeasurement_.consent;
                int source = consentUtils.source;
                Flag<Boolean> flag = Flags.CONSENT_STATUS_DEFAULTS;
                ConsentUtils defaults;
                // Two matching decision trees follow, and each leaves either new defaults or null.
                // The first reads tri-state ConsentStatus values when CONSENT_STATUS_DEFAULTS is
                // on; the second reads nullable Booleans.
                if (componentSetup.isEnabled(null, flag)) {
                    ConsentStatus adStorage = componentSetup.getConsentStatus("google_analytics_default_allow_ad_storage");
                    ConsentStatus analyticsStorage = componentSetup.getConsentStatus("google_analytics_default_allow_analytics_storage");
                    // Config defaults win when either storage status is not UNINITIALIZED and
                    // preferences accept source -10. For example, adStorage set and
                    // analyticsStorage UNINITIALIZED still builds a -10 ConsentUtils that carries
                    // both values.
                    if ((adStorage != consentStatus || analyticsStorage != consentStatus) && preferences.canApplySource(-10)) {
                        EnumMap enumMap = new EnumMap(ConsentUtils.ConsentType.class);
                        enumMap.put(ConsentUtils.ConsentType.AD_STORAGE, adStorage);
                        enumMap.put(consentType, analyticsStorage);
                        defaults = new ConsentUtils(enumMap, -10);
                    } else if (TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId())
                            || source != 0 && source != 30 && source != 10 && source != 30 && source != 30 && source != 40) {
                        // Reached when the GMP app id is empty or the stored source is none of 0,
                        // 10, 30 and 40. The bundle is used only if the app id is empty, initData
                        // and its bundle are present, source 30 is accepted and the parsed bundle
                        // isSet(). Failing any of these tests leaves defaults null.
                        Bundle bundle;
                        if (!TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId()) || parcelable == null
                                || (bundle = parcelable.i) == null || !preferences.canApplySource(30)
                                || !(defaults = ConsentUtils.fromBundle(30, bundle)).isSet()) {
                            defaults = null;
                        }
                    } else {
                        // Reached with a GMP app id and a stored source of 0, 10, 30 or 40. An
                        // all-null consent with source -10 is applied at startTime, and no other
                        // defaults are kept.
                        MeasurementCore.checkComponent(consentHolder);
                        ConsentUtils resetConsent = new ConsentUtils(null, null, -10);
                        consentHolder.applyConsent(resetConsent, startTime, false);
                        defaults = null;
                    }
                } else {
                    // Same flow as the branch above, but each setting is a nullable Boolean, so
                    // null means the key is not configured.
                    Boolean adStorage = componentSetup.getBoolean("google_analytics_default_allow_ad_storage");
                    Boolean analyticsStorage = componentSetup.getBoolean("google_analytics_default_allow_analytics_storage");

                    if ((adStorage != null || analyticsStorage != null) && preferences.canApplySource(-10)) {
                        defaults = new ConsentUtils(adStorage, analyticsStorage, -10);
                    } else if (TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId())
                            || source != 0 && source != 30 && source != 10 && source != 30 && source != 30 && source != 40) {
                        Bundle bundle;
                        if (!TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId()) || parcelable == null
                                || (bundle = parcelable.i) == null || !preferences.canApplySource(30)
                                || !(defaults = ConsentUtils.fromBundle(30, bundle)).isSet()) {
                            defaults = null;
                        }
                    } else {
                        MeasurementCore.checkComponent(consentHolder);
                        ConsentUtils resetConsent = new ConsentUtils(null, null, -10);
                        consentHolder.applyConsent(resetConsent, startTime, false);
                        defaults = null;
                    }
                }

                // Chosen defaults are applied and then stored. When none were chosen, the
                // previously stored consent is passed to storeConsent again.
                if (defaults != null) {
                    MeasurementCore.checkComponent(consentHolder);
                    consentHolder.applyConsent(defaults, startTime, componentSetup.isEnabled(null, Flags.APPLY_CONSENT_FLAG));
                } else {
                    defaults = consentUtils;
                }
                MeasurementCore.checkComponent(consentHolder);
                consentHolder.storeConsent(defaults);
                preferences.checkThread();
                // The stored DMA consent settings supply settingsSource, which decides whether the
                // ad_user_data defaults below may override them.
                ConsentSettings storedSettings = ConsentSettings.parse(preferences.getPreferences().getString("dma_consent_settings", null));
                int settingsSource = storedSettings.source;
                F4_2.a();
                // The labeled block lets the first ad_user_data default that is applied break out
                // and skip the reset and bundle fallbacks below.
                userDataDefaults:
                {
                    if (componentSetup.isEnabled(null, flag)) {
                        ConsentStatus adUserData = componentSetup.getConsentStatus("google_analytics_default_allow_ad_user_data");
                        if (adUserData != consentStatus && ConsentUtils.canOverride(-10, settingsSource)) {
                            MeasurementCore.checkComponent(consentHolder);
                            EnumMap enumMap_ = new EnumMap(ConsentUtils.ConsentType.class);
                            enumMap_.put(ConsentUtils.ConsentType.AD_USER_DATA, adUserData);
                            ConsentSettings adUserDataSettings = new ConsentSettings(enumMap_, -10, null, null);
                            consentHolder.applySettings(adUserDataSettings, componentSetup.isEnabled(null, Flags.APPLY_CONSENT_FLAG));
                            break userDataDefaults;
                        }
                    } else {
                        Boolean adUserData = componentSetup.getBoolean("google_analytics_default_allow_ad_user_data");
                        if (adUserData != null && ConsentUtils.canOverride(-10, settingsSource)) {
                            MeasurementCore.checkComponent(consentHolder);
                            ConsentSettings adUserDataSettings = new ConsentSettings(adUserData, -10, null, null);
                            consentHolder.applySettings(adUserDataSettings, componentSetup.isEnabled(null, Flags.APPLY_CONSENT_FLAG));
                            break userDataDefaults;
                        }
                    }
                    // With no config default applied: if a GMP app id exists and settingsSource is
                    // 0 or 30, all-null settings with source -10 are applied. Otherwise the init
                    // bundle may supply settings and the personalized-ads property.
                    if (!TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId()) && (settingsSource == 0 || settingsSource == 30)) {
                        MeasurementCore.checkComponent(consentHolder);
                        ConsentSettings resetSettings = new ConsentSettings((Boolean) null, -10, (Boolean) null, (String) null);
                        consentHolder.applySettings(resetSettings, componentSetup.isEnabled(null, Flags.APPLY_CONSENT_FLAG));
                    } else {
                        if (TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId()) && parcelable != null) {
                            Bundle bundle = parcelable.i;
                            if (bundle != null && ConsentUtils.canOverride(30, settingsSource)) {
                                ConsentSettings bundleSettings = ConsentSettings.fromBundle(30, bundle);
                                Iterator<ConsentStatus> it = bundleSettings.statuses.values().iterator();
                                // Applied only when the bundle sets at least one status
                                while (it.hasNext()) {
                                    if (it.next() != ConsentStatus.UNINITIALIZED) {
                                        MeasurementCore.checkComponent(consentHolder);
                                        consentHolder.applySettings(bundleSettings, componentSetup.isEnabled(null, Flags.APPLY_CONSENT_FLAG));
                                        // The break ends the scan, so applySettings runs at most
                                        // once even if several statuses are set.
                                        break;
                                    }
                                }
                            }
                        }
                        if (TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId()) && parcelable != null) {
                            Bundle bundle = parcelable.i;
                            // allow_personalized_ads is taken from the bundle only while the
                            // preference has no value, so a stored choice is never overwritten
                            // here.
                            if (bundle != null && preferences.adsPersonalization.get() == null) {
                                Boolean bool = ConsentSettings.getPersonalizedAds(bundle);
                                if (bool != null) {
                                    MeasurementCore.checkComponent(consentHolder);
                                    String str = bool.toString();
                                    consentHolder.setProperty(parcelable.e, "allow_personalized_ads", str, false);
                                }
                            }
                        }
                    }
                }

                ((d6_2) a6_2.b.get()).getClass();

                LoggerHelper loggerHelper2 = appMeasurement_.logs;

                // The TCF listener is set up when the client flag is on and the config key is
                // either unset or true. A null value counts as enabled.
                if (componentSetup.isEnabled(null, Flags.TCF_CLIENT_ENABLED)) {
                    Boolean tcfEnabled = componentSetup.getBoolean("google_analytics_tcf_data_enabled");
                    if (tcfEnabled == null || tcfEnabled) {
                        MeasurementCore.checkReady(loggerHelper2);
                        loggerHelper2.debug.log("TCF client enabled.");
                        MeasurementCore.checkComponent(consentHolder);
                        consentHolder.checkThread();
                        consentHolder.log().debug.log("Register tcfPrefChangeListener.");
                        // The listeners are created only once and then reused. A later call
                        // registers the same prefListener object again instead of making a new
                        // one.
                        if (consentHolder.prefListener == null) {
                            MeasurementCore owner = consentHolder.app;
                            consentHolder.consentListener = new ConsentListener(consentHolder, owner, 1);
                            ListenerHolder listenerHolder = new ListenerHolder();
                            listenerHolder.owner = consentHolder;
                            consentHolder.prefListener = listenerHolder;
                        }
                        consentHolder.getPrefs().getTcfPreferences().registerOnSharedPreferenceChangeListener(consentHolder.prefListener);
                        MeasurementCore.checkComponent(consentHolder);
                        consentHolder.refreshTcf();
                    }
                }
                FirstRunState firstRunState = preferences.firstOpenTime;
                // A stored first-open time of 0 means none was recorded, so startTime is persisted
                // here. The id-change branch below can also reset it.
                if (firstRunState.get() == 0) {
                    MeasurementCore.checkReady(loggerHelper2);
                    Logger verboseLog = loggerHelper2.verbose;
                    verboseLog.log(startTime, "Persisting first open");
                    firstRunState.set(startTime);
                }
                MeasurementCore.checkComponent(consentHolder);
                ConsentController consentController = consentHolder.controller;
                if (consentController.isEnabled() && consentController.needsReset()) {
                    PreferenceHelper controllerPrefs = consentController.app.prefs;
                    MeasurementCore.checkPrepared(controllerPrefs);
                    controllerPrefs.pendingValue.set(null);
                }
                if (appMeasurement_.isUploadPossible()) {
                    ConfigState storedId = preferences.storedId;
                    // An app counts as identified when it has a GMP app id or, failing that, a
                    // non-empty admobAppId. With neither, the id reconciliation is skipped.
                    boolean hasAppId = true;
                    if (TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId())) {
                        AppInfo info = appMeasurement_.getAppInfo();
                        info.checkInitialized();
                        hasAppId = !TextUtils.isEmpty(info.admobAppId);
                    }
                    if (hasAppId) {
                        appMeasurement_.verifyState();
                        String appId = appMeasurement_.getAppInfo().getGmpAppId();
                        preferences.checkThread();
                        String storedGmpAppId = preferences.getPreferences().getString("gmp_app_id", null);
                        AppInfo currentInfo = appMeasurement_.getAppInfo();
                        currentInfo.checkInitialized();
                        String admobAppId = currentInfo.admobAppId;
                        preferences.checkThread();
                        String storedAdmobAppId = preferences.getPreferences().getString("admob_app_id", null);
                        // When either stored id differs from the current one, every preference
                        // except measurement_enabled is cleared. Stored data is then reset, the
                        // service reconnects, first-open time restarts at startTime, and the
                        // stored id is cleared.
                        if (EventManager.appIdsChanged(appId, storedGmpAppId, admobAppId, storedAdmobAppId)) {
                            MeasurementCore.checkReady(loggerHelper2);
                            loggerHelper2.info.log("Rechecking which service to use due to a GMP App Id change");
                            preferences.checkThread();
                            preferences.checkThread();
                            Boolean measurementEnabled;
                            // measurement_enabled is read before the clear so it can be written
                            // back afterwards. A missing key stays missing and is not turned into
                            // true.
                            if (preferences.getPreferences().contains("measurement_enabled")) {
                                measurementEnabled = preferences.getPreferences().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor edit = preferences.getPreferences().edit();
                            edit.clear();
                            edit.apply();
                            if (measurementEnabled != null) {
                                preferences.checkThread();
                                edit = preferences.getPreferences().edit();
                                edit.putBoolean("measurement_enabled", measurementEnabled);
                                edit.apply();
                            }
                            appMeasurement_.getStore().resetData();
                            appMeasurement_.serviceClient.disconnect();
                            appMeasurement_.serviceClient.reconnect();
                            firstRunState.set(startTime);
                            storedId.set(null);
                        }
                        // The current ids are written back, so the next start compares against
                        // these values.
                        String gmpAppId = appMeasurement_.getAppInfo().getGmpAppId();
                        preferences.checkThread();
                        SharedPreferences.Editor edit = preferences.getPreferences().edit();
                        edit.putString("gmp_app_id", gmpAppId);
                        edit.apply();

                        AppInfo latestInfo = appMeasurement_.getAppInfo();
                        latestInfo.checkInitialized();
                        String latestAdmobAppId = latestInfo.admobAppId;
                        preferences.checkThread();
                        SharedPreferences.Editor admobEdit = preferences.getPreferences().edit();
                        admobEdit.putString("admob_app_id", latestAdmobAppId);
                        admobEdit.apply();
                    }
                    // Without analytics storage consent, the stored id is cleared before it is
                    // passed to the holder.
                    if (!preferences.getConsent().isGranted(consentType)) {
                        storedId.set(null);
                    }
                    MeasurementCore.checkComponent(consentHolder);
                    consentHolder.setStoredId(storedId.get());
                    MeasurementCore.checkPrepared(eventManager_);
                    // loadClass serves only as a presence test for the remote-config class. If the
                    // class is absent, any active rollouts are logged as a warning and cleared.
                    try {
                        eventManager_.app.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        ConfigState rollout = preferences.rollouts;
                        String activeRollouts = rollout.get();
                        if (!TextUtils.isEmpty(activeRollouts)) {
                            MeasurementCore.checkReady(loggerHelper2);
                            loggerHelper2.warning.log("Remote config removed with active feature rollouts");
                            rollout.set(null);
                        }
                    }
                    boolean hasAnyAppId = true;
                    if (TextUtils.isEmpty(appMeasurement_.getAppInfo().getGmpAppId())) {
                        AppInfo info = appMeasurement_.getAppInfo();
                        info.checkInitialized();
                        hasAnyAppId = !TextUtils.isEmpty(info.admobAppId);
                    }
                    if (hasAnyAppId) {
                        boolean enabled = appMeasurement_.isEnabled();
                        SharedPreferences sharedPrefs = preferences.sharedPrefs;
                        // The deferred-collection flag is written only when it is not stored yet
                        // and config does not mark collection deactivated. It records the inverse
                        // of isEnabled().
                        if (sharedPrefs == null || !sharedPrefs.contains("deferred_analytics_collection")) {
                            Boolean deactivated = componentSetup.getBoolean("firebase_analytics_collection_deactivated");
                            if (deactivated == null || !deactivated) {
                                preferences.setDeferredCollection(!enabled);
                            }
                        }
                        // The holder is notified only when measurement is enabled. The tracker and
                        // service requests below start in either case.
                        if (enabled) {
                            MeasurementCore.checkComponent(consentHolder);
                            consentHolder.onEnabled();
                        }
                        BundleSender bundleSender = appMeasurement_.bundleSender;
                        MeasurementCore.checkComponent(bundleSender);
                        bundleSender.tracker.start();
                        appMeasurement_.getServiceClient().loadInto(new AtomicReference());
                        ServiceClient client = appMeasurement_.getServiceClient();
                        Bundle savedBundle = preferences.savedBundle.get();
                        client.checkThread();
                        client.checkInitialized();
                        ConsentPacket consentPacket = client.buildPacket(false);
                        com.google.android.gms.common.api.internal.V_2 task = new com.google.android.gms.common.api.internal.V_2(client, consentPacket, savedBundle, 2);
                        client.enqueue(task);
                    }
                } else if (appMeasurement_.isEnabled()) {
                    // Upload is not possible but measurement is enabled. Missing permissions are
                    // logged, and so is a disabled receiver or service unless component checks are
                    // skipped. The final error is always logged on this path.
                    MeasurementCore.checkPrepared(eventManager_);
                    if (!eventManager_.hasPermission("android.permission.INTERNET")) {
                        MeasurementCore.checkReady(loggerHelper2);
                        loggerHelper2.error.log("App is missing INTERNET permission");
                    }
                    if (!eventManager_.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                        MeasurementCore.checkReady(loggerHelper2);
                        loggerHelper2.error.log("App is missing ACCESS_NETWORK_STATE permission");
                    }
                    Context context = appMeasurement_.context;
                    if (!PackageChecker.forContext(context).skipsComponentCheck() && !componentSetup.isComponentCheckDisabled()) {
                        if (!EventManager.isReceiverEnabled(context)) {
                            MeasurementCore.checkReady(loggerHelper2);
                            loggerHelper2.error.log("AppMeasurementReceiver not registered/enabled");
                        }
                        if (!EventManager.isServiceEnabled(context)) {
                            MeasurementCore.checkReady(loggerHelper2);
                            loggerHelper2.error.log("AppMeasurementService not registered/enabled");
                        }
                    }
                    MeasurementCore.checkReady(loggerHelper2);
                    loggerHelper2.error.log("Uploading is not possible. App measurement disabled");
                }
                G5_2.a();
                if (componentSetup.isEnabled(null, Flags.TRIGGERS_ENABLED)) {
                    MeasurementCore.checkPrepared(eventManager_);
                    eventManager_.checkThread();
                    // With triggers enabled and trigger state 1, a new thread runs an AsyncRunner
                    // over the holder, so that work stays off the current thread.
                    if (eventManager_.getTriggerState() == 1L) {
                        MeasurementCore.checkComponent(consentHolder);
                        AsyncRunner runner = new AsyncRunner(consentHolder, 2);
                        Thread runnerThread = new Thread(runner);
                        runnerThread.start();
                    }
                }
                // launchFlag is set last, after all consent, id and upload work in this case has
                // finished.
                preferences.launchFlag.set(true);
                break;
            }
            // Queues the events that are newer than their saved timestamps
            case 1: {
                ConsentHolder consentHolder_ = (ConsentHolder) target;
                List list = (List) payload;
                consentHolder_.checkThread();
                // Below API 30 nothing is queued, and processPendingEvents is not called.
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= 30) {
                    SparseArray<Long> savedTimestamps = consentHolder_.getPrefs().getSavedTimestamps();
                    for (UserEvent user : (List<UserEvent>) list) {
                        // An event is skipped when a saved timestamp exists for its key and is at
                        // least the event's timestamp. For example, a saved 500 skips an event at
                        // 500, while an event at 501 is queued.
                        if (savedTimestamps.contains(user.key) && savedTimestamps.get(user.key) >= user.timestamp) {
                            continue;
                        }
                        consentHolder_.pendingEvents().add(user);
                    }
                    consentHolder_.processPendingEvents();
                }
                break;
            }
            // Replies with the current session id, or with null when none is available
            case 2: {
                BaseMeasurement base = ((ConsentHolder) payload).getBaseMeasurement();
                ((R5_2) O5_2.b.get()).getClass();
                Long sessionId;
                // A session id is returned only when the flag is on, analytics storage is granted,
                // the session has not expired at the current time, and the stored id is non-zero.
                // Any failed test leaves sessionId null.
                if (!base.app.config.isEnabled(null, Flags.SESSION_ID_ENABLED)) {
                    base.log().notice.log("getSessionId has been disabled.");
                    sessionId = null;
                } else if (!base.getPrefs().getConsent().isGranted(ConsentUtils.ConsentType.ANALYTICS_STORAGE)) {
                    base.log().notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    PreferenceHelper prefHelper = base.getPrefs();
                    base.app.clock.getClass();
                    if (!prefHelper.isSessionExpired(System.currentTimeMillis()) && base.getPrefs().sessionId.get() != 0) {
                        sessionId = base.getPrefs().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }

                // A found id goes to the target through sendLong. Otherwise the target is called
                // with null, and a RemoteException from that call is logged rather than rethrown.
                if (sessionId != null) {
                    EventManager events = ((ConsentHolder) payload).app.events;
                    MeasurementCore.checkPrepared(events);
                    events.sendLong((com.google.android.gms.internal.measurement.l0_2) target, sessionId);
                } else {
                    try {
                        ((com.google.android.gms.internal.measurement.l0_2) target).a(null);
                    } catch (RemoteException e) {
                        LoggerHelper logs = ((ConsentHolder) payload).app.logs;
                        MeasurementCore.checkReady(logs);
                        logs.error.log(e, "getSessionId failed with exception");
                    }
                }
                break;
            }

            // publishResult fills the reference and also wakes the thread waiting on target.
            case 3:
                publishResult();
                break;
            // Sends the app launch to the connected service
            case 4: {
                    ServiceClient client = (ServiceClient) payload;

                    ServiceInterface service = client.service;
                    // With no bound service, the launch is discarded and only an error is logged.
                    if (service == null) {
                        client.log().error.log("Discarding data. Failed to send app launch");
                    } else {
                        try {
                            ConsentPacket packet = (ConsentPacket) target;
                            // After sendAppLaunch succeeds, the launch is marked sent, data is
                            // sent and the client is marked connected. A RemoteException at any
                            // step skips the remaining steps and is only logged.
                            Checks.checkNotNull(packet);
                            service.sendAppLaunch(packet);
                            (((ServiceClient) payload).app.getStore()).markLaunchSent();
                            ((ServiceClient) payload).sendData(service, null, (ConsentPacket) target);
                            ((ServiceClient) payload).markConnected();
                        } catch (RemoteException e) {
                            ((ServiceClient) payload).log().error.log(e, "Failed to send app launch to the service");
                        }
                    }
                    break;
            }

            // Service connected
            default:
                // Holding the holder's lock serialises this with other code that synchronises on
                // it. connecting is cleared even when the client is already connected, and in that
                // case the new service is ignored.
                synchronized (((ServiceHolder) payload)) {
                    ((ServiceHolder) payload).connecting = false;
                    if (!((ServiceHolder) payload).client.isConnected()) {
                        ((ServiceHolder) payload).client.log().verbose.log("Connected to service");
                        ServiceClient client = ((ServiceHolder) payload).client;
                        ServiceInterface service = (ServiceInterface) target;
                        client.checkThread();
                        Checks.checkNotNull(service);
                        // The service is stored before markConnected and processQueue, so the
                        // queued work runs against the new binding.
                        client.service = service;
                        client.markConnected();
                        client.processQueue();
                    }
                }
        }
    }

    /**
     * Shortcut for kind 1: payload is the event list and target is the holder, which matches what
     * case 1 casts.
     */
    public DeferredTask(ConsentHolder holder, List payload)
    {
        this.kind = 1;
        this.target = holder;
        this.payload = payload;
    }
}
