/*
 * Runs one of several measurement jobs, chosen by kind, with its inputs carried in the two untyped
 * fields and cast in run to the types that kind expects. The jobs are: finishing a messenger
 * binding after a service connects (0), storing DMA consent settings (2), sending a consent parcel
 * to the bound service (3), handling a service disconnect (4), queueing a runnable on the engine
 * (5), and building the engine's components (any other value, including 1). Cases 2, 4, 5 and the
 * default check that they are on the worker thread before touching shared engine or client state.
 */
package measurement;

import app.analytics.AppContext;
import app.analytics.BaseMeasurement;
import app.analytics.CollectorComponent;
import app.analytics.ComponentSetup;
import app.analytics.ConfigLoader;
import app.analytics.ConsentHolder;
import analytics.ConsentParcel;
import app.analytics.ConsentSettings;
import app.analytics.ConsentUtils;
import app.analytics.EventComponent;
import analytics.EventStore;
import app.analytics.Flags;
import app.analytics.LoggerHelper;
import analytics.LongPreference;
import analytics.MeasurementEngine;
import app.analytics.PreferenceHelper;
import app.analytics.ScheduleComponent;
import app.analytics.ServiceClient;
import app.analytics.ServiceHolder;
import app.analytics.ServiceInterface;
import app.analytics.SessionComponent;
import app.analytics.UploadComponent;
import common.Checks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public final class MeasurementTask implements Runnable {
    /**
     * Primary input, whose type depends on kind: a MessengerConnection, ConsentSettings,
     * ConsentParcel, ComponentName or MeasurementEngine.
     */
    public final Object first;

    /**
     * Secondary input, cast in run according to kind, for example an IBinder, a ConsentHolder, a
     * ServiceClient, a ServiceHolder or a Runnable.
     */
    public final Object second;

    /**
     * Selects the branch in run; any value without its own case falls through to the engine
     * initialization branch.
     */
    public final int kind;

    public MeasurementTask(MeasurementEngine engine, Runnable runnable) {
        kind = 5;
        first = engine;
        second = runnable;
    }

    public MeasurementTask(ServiceConnection connection, IBinder binder) {
        kind = 0;
        first = connection;
        second = binder;
    }

    /**
     * Parameters arrive in the order second, then first, so callers must pass the secondary input
     * before the primary one.
     */
    public MeasurementTask(int kind, Object second, Object first) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Binds the messenger once the service is connected
                MessengerConnection connection = (MessengerConnection) first;
                IBinder binder = (IBinder) second;
                // Holding the connection's lock keeps the state change and the messenger
                // assignment from being seen halfway by other users of the connection.
                synchronized (connection) {
                    if (binder == null) {
                        connection.fail(0, "Null service connection");
                    } else {
                        try {
                            connection.messenger = new MessengerWrapper(binder);
                        } catch (RemoteException e) {
                            connection.fail(0, e.getMessage());
                            return;
                        }
                        // State is set to 2 only after the messenger is built; a RemoteException
                        // returns early and leaves the state unchanged after fail.
                        connection.state = 2;
                        connection.client.executor.execute(new ConnectionRunnable(connection, 0));
                    }
                }
                return;
            }
            case 2: {
                // Stores the DMA consent settings if their source takes precedence
                BaseMeasurement component = (ConsentHolder) second;
                PreferenceHelper preferences = component.getPreferences();
                ConsentSettings proposed = (ConsentSettings) first;
                preferences.checkOnWorkerThread();
                preferences.checkOnWorkerThread();
                ConsentSettings current = ConsentSettings.parse(preferences.getSharedPreferences().getString("dma_consent_settings", null));
                // The proposed settings win only if their source has precedence over the stored
                // source; when nothing is stored, the null string is parsed to produce the current
                // settings.
                if (ConsentUtils.hasPrecedence(proposed.source, current.source)) {
                    SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    component.getLog().verbose.logArg(proposed, "Setting DMA consent. consent");
                    // When the consent sync flag is on and the client is local or the remote
                    // service reports version 241200 or later, the sync runs on the service and
                    // the method returns. Otherwise, including when the flag is off,
                    // syncConsent(false) is called instead.
                    if (component.measurement.config.isEnabled(null, Flags.CONSENT_SYNC)) {
                        ServiceClient client = component.measurement.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        if (!client.usesRemoteService() || client.getUtils().getServiceVersion() >= 241200) {
                            ServiceClient serviceClient = component.measurement.getServiceClient();
                            serviceClient.checkOnWorkerThread();
                            serviceClient.checkInitialized();
                            serviceClient.runOnService(new com.google.android.gms.common.api.internal.r_2(serviceClient, 2));
                            return;
                        }
                    }
                    component.measurement.getServiceClient().syncConsent(false);
                } else {
                    LoggerHelper logger = component.getLog();
                    Integer source = proposed.source;
                    logger.warning.logArg(source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            case 3: {
                ServiceClient client = (ServiceClient) second;
                ServiceInterface service = client.service;
                // With no bound service, the parcel is dropped and only an error is logged;
                // nothing retries.
                if (service == null) {
                    client.getLog().error.log("Failed to send consent settings to service");
                } else {
                    try {
                        Checks.checkNotNull((ConsentParcel) first);
                        service.sendConsentSettings((ConsentParcel) first);
                        // The idle timer is reset only after a successful send, so a failed call
                        // does not extend the connection's lifetime.
                        client.resetIdleTimer();
                    } catch (RemoteException e) {
                        client.getLog().error.logArg(e, "Failed to send consent settings to the service");
                    }
                }
                return;
            }
            case 4: {
                ServiceClient client = ((ServiceHolder) second).client;
                ComponentName componentName = (ComponentName) first;
                client.checkOnWorkerThread();
                // Clearing and reconnecting only when a service was set means a repeated
                // disconnect notice is a no-op, because the first one already nulled the field.
                if (client.service != null) {
                    client.service = null;
                    client.getLog().verbose.logArg(componentName, "Disconnected from device MeasurementService");
                    client.checkOnWorkerThread();
                    client.reconnect();
                }
                return;
            }
            case 5: {
                MeasurementEngine engine = (MeasurementEngine) first;
                engine.ensureReady();
                Runnable runnable = (Runnable) second;
                engine.getScheduler().checkOnWorkerThread();
                // The pending list is created lazily on first use; the runnable is appended and
                // processQueue is then asked to drain the queue.
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = new ArrayList<>();
                }
                engine.pendingTasks.add(runnable);
                engine.processQueue();
                return;
            }
            default: {
                // Creates and initializes the engine's components
                MeasurementEngine engine = (MeasurementEngine) second;
                engine.getScheduler().checkOnWorkerThread();
                // Components are built and initialized in a fixed order: config loader, event
                // store, setup context, session, upload, collector, schedule and event components.
                // Each component is assigned to the engine only after its own initialize call.
                engine.configLoader = new ConfigLoader(engine);
                EventStore eventStore = new EventStore(engine);
                eventStore.initialize();
                engine.eventStore = eventStore;
                ComponentSetup setup = engine.getSetup();
                AppContext appContext = engine.appContext;
                // The engine's app context must already be set; Checks.checkNotNull on it runs
                // before any dependent component is created.
                Checks.checkNotNull(appContext);
                setup.appContext = appContext;
                SessionComponent sessionComponent = new SessionComponent(engine);
                sessionComponent.initialize();
                engine.sessionComponent = sessionComponent;
                UploadComponent uploadComponent = new UploadComponent(engine);
                uploadComponent.initialize();
                engine.uploadComponent = uploadComponent;
                CollectorComponent collectorComponent = new CollectorComponent(engine);
                collectorComponent.initialize();
                engine.collectorComponent = collectorComponent;
                ScheduleComponent scheduleComponent = new ScheduleComponent(engine);
                scheduleComponent.initialize();
                engine.scheduleComponent = scheduleComponent;
                engine.eventComponent = new EventComponent(engine);
                // A mismatch between initialized and total component counts is only logged;
                // initialization still completes and the initialized flag is set below.
                if (engine.initializedComponents != engine.totalComponents) {
                    LoggerHelper logger = engine.getLog();
                    Integer initializedComponents = engine.initializedComponents;
                    Integer totalComponents = engine.totalComponents;
                    logger.error.logArgs(initializedComponents, totalComponents, "Not all upload components initialized");
                }
                engine.initialized = true;
                engine.getScheduler().checkOnWorkerThread();
                EventStore store = engine.eventStore;
                MeasurementEngine.checkComponent(store);
                store.onStartup();
                // The first run time is written only when the stored value is still 0, so it is
                // recorded once and later startups keep the original value.
                if (engine.sessionComponent.firstRunTime.get() == 0L) {
                    LongPreference firstRunTime = engine.sessionComponent.firstRunTime;
                    firstRunTime.set(System.currentTimeMillis());
                }
                // Called last, after the event store has run its startup step and the first run
                // time is in place.
                engine.onInitialized();
                return;
            }
        }
    }
}
