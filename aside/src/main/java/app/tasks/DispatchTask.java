// Library internals moved out of src/main/java/app/tasks/DispatchTask.java: nothing in the app constructs or calls them. Not built.
import app.concurrent.BackgroundEvent;
import app.concurrent.ConditionalPropertyStore;
import app.concurrent.ConnectorHost;
import app.concurrent.ConnectorTask;
import app.concurrent.Constants;
import app.concurrent.Environment;
import app.concurrent.HeartbeatMonitor;
import app.concurrent.LocalDatabase;
import app.concurrent.LogArgument;
import app.concurrent.MainThreadTaskHost;
import app.concurrent.MeasurementManager;
import app.concurrent.QueueWorker;
import app.concurrent.ReconnectTask;
import app.concurrent.RegistrarTask;
import app.concurrent.RequestInfo;
import app.concurrent.ScheduledJob;
import app.concurrent.ServiceConnectionHandler;
import app.concurrent.ServiceCore;
import app.concurrent.Session;
import app.concurrent.StateTracker;
import app.concurrent.TaskRunnable;
import app.concurrent.TimestampPref;
import app.concurrent.TriggerRegistrar;
import app.concurrent.UploadState;
import app.concurrent.UploadTrigger;
import app.concurrent.UriSourceStore;
import app.concurrent.ViewCallback;
import app.concurrent.WorkerComponent;
import app.concurrent.WorkerQueue;

import app.core.ApiClient;
import app.core.Checks;

import app.drag.DragHelper;

import app.drawer.BillingClientCore;
import app.drawer.BillingResults;
import app.drawer.BillingServiceConnection;
import app.drawer.BillingStatus;
import app.drawer.ControllerHandle;
import app.drawer.DefaultDrawer;

import app.flow.PendingCloseable;

import app.pager.PagerHolder;

import app.prepare.PreparedTask;
import app.prepare.Preparer;

import app.refs.TrackedReference;

import app.render.Marker;
import app.scroll.ScrollAnimator;
import app.scroll.ScrollState;

import app.state.LoadState;
import app.state.StateHolder;

import app.status.ConnectionStatus;

import app.support.ActionBridge;

import app.ui.screens.FragmentPagerStateAdapter;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import com.github.appintro.internal.AppIntroViewPager;
import com.google.android.material.textfield.TextInputLayout;
import java.lang.ref.ReferenceQueue;
import java.util.Objects;

  /**
   * Packs many unrelated deferred actions into one task object, with a kind code and a single
   * payload set by each constructor. When the task runs, a switch on the kind casts the payload
   * back and performs that action. The actions include connection and sign-in callbacks, billing
   * disconnects, pager and drag resets, an auto-scroll animation step that reposts itself, and
   * several measurement steps. Those steps run in a fixed order of worker-thread and readiness
   * checks on a shared manager before they touch its components, logger, queue or database. Each
   * case returns, so the code after the switch runs only for unmatched kinds.
   */
  public DispatchTask(ClientConnection listener) {
    kind = 0;
    this.payload = Objects.requireNonNull(listener);
  }

  public DispatchTask(SignInCoordinator connection) {
    kind = 2;
    this.payload = Objects.requireNonNull(connection);
  }

  public DispatchTask(ConnectionHandler connection, DefaultDrawer shutdownCallback) {
    kind = 3;
    Objects.requireNonNull(connection);
    // Only the shutdown callback is kept as payload; the connection is just checked for null.
    this.payload = shutdownCallback;
  }

  public DispatchTask(ControllerHandle client, boolean cleared) {
    kind = 17;
    this.payload = Objects.requireNonNull(client);
  }

  public DispatchTask(ServiceCore controller, Marker marker) {
    kind = 21;
    this.payload = Objects.requireNonNull(controller);
  }

  public DispatchTask(ServiceConnectionHandler activeRequests) {
    kind = 18;
    this.payload = Objects.requireNonNull(activeRequests);
  }

  public DispatchTask(PreparedTask task) {
    kind = 28;
    this.payload = Objects.requireNonNull(task);
  }
      /**
       * prepare runs while holding the task's lock, so it cannot overlap other code synchronized
       * on that lock; a null preparer makes the case a no-op.
       */
      case 28:
        {
          PreparedTask task = (PreparedTask) payload;
          synchronized (task.lock) {
            Preparer preparer = (Preparer) task.preparer;
            if (preparer != null) {
              preparer.prepare();
            }
            return;
          }
        }
      case 0:
        ((ClientConnection)payload).onConnected();
        return;
      case 18:
        {
          ConnectorHost service = ((ServiceConnectionHandler)payload).connector;
          Context context = ((MeasurementManager)service.owner).context;
          // Reports a disconnect for a ComponentName built from the manager's context and the
          // service class name in the literal.
          service.handleDisconnect(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
          return;
        }
      case 17:
        {
          ServiceCore client = (ServiceCore) ((ControllerHandle) payload).controller;
          client.runPendingWork();
          return;
        }
      case 1:
        {
          ClientConnection sink = (ClientConnection) ((ActionBridge) payload).delegate;
          String cls = sink.client.getClass().getName();
          ApiClient abstractClientBuilder = (ApiClient) sink.client;
          // The reason names the client's runtime class, for example "com.example.Foo
          // disconnecting because it was signed out."
          String sbVar = cls.concat(" disconnecting because it was signed out.");
          abstractClientBuilder.disconnect(sbVar);
          return;
        }
      case 2:
        {
          // A status with code 4 and no extra data is built and passed straight to the
          // coordinator's callbacks.
          ConnectionStatus resolveAccountRequest =
              new ConnectionStatus(4, null, null);
          ((SignInCoordinator)payload).callbacks.onResult(resolveAccountRequest);
          return;
        }
      case 3:
        throw null;
      case 4:
        {
          FragmentPagerStateAdapter fragmentAdapter = (FragmentPagerStateAdapter) payload;
          // gcBlocked is cleared before removeStaleFragments runs, so that pass does not see the
          // adapter as blocked.
          fragmentAdapter.gcBlocked = false;
          fragmentAdapter.removeStaleFragments();
          return;
        }
      case 5:
        {
          BillingServiceConnection self = (BillingServiceConnection) payload;

          BillingClientCore client = self.client;
          // The connection state is set to 0 before the result is logged with code 24 and
          // delivered, so a listener reacting to the disconnected result already sees the new
          // state.
          client.setConnectionState(0);

          BillingStatus yieldedResult = BillingResults.disconnected;
          client.logResult(
              24, self.operation, yieldedResult);

          self.deliverResult(yieldedResult);
          return;
        }
      case 6:
        {
          View endIconView = ((TextInputLayout)payload).n.r;
          endIconView.performClick();
          // After the click, jumpDrawablesToCurrentState makes the icon's drawables skip straight
          // to their new state instead of animating.
          endIconView.jumpDrawablesToCurrentState();
          return;
        }
      case 7:
        {
          PagerHolder pagerHolder = (PagerHolder) payload;
          // Drains the reference queue forever
          for(;;){
            try {
              ReferenceQueue referenceQueue =
                (ReferenceQueue) pagerHolder.queue;
              pagerHolder.release((TrackedReference) referenceQueue.remove());
            } catch (InterruptedException interruptedException) {
              Thread.currentThread().interrupt();
            }
          }
        }
      case 8:
        {
          StateHolder viewModel = (StateHolder) payload;
          // The transition to Initial happens only when canReset allows it; otherwise the state is
          // left as it is.
          if (viewModel.canReset()) {
            viewModel.transition(LoadState.Initial, PendingCloseable.DEFAULT);
          }
          return;
        }
      case 12:
        {
          ScrollAnimator scroller = (ScrollAnimator) payload;
          // Does one frame of auto-scroll, but only while animating. A pending reset restarts the
          // ramp: start and last time are set to now, the stop time to -1 (not stopping), and the
          // stop value to 0.5.
          if (scroller.animating) {
            if (scroller.needsReset) {
              scroller.needsReset = false;
              ScrollState scrollController = scroller.scrollState;
              final long currMillis = scrollController.startTime = AnimationUtils.currentAnimationTimeMillis();
              scrollController.stopTime = -1L;
              scrollController.lastTime = currMillis;
              scrollController.stopValue = 0.5f;
            }
            ScrollState scrollController = scroller.scrollState;
            // Animation ends either when the ramp-down after a set stop time has fully elapsed, or
            // when shouldAnimate reports false. For example, with stopTime 1000 and
            // rampDownDuration 500, it ends at the first frame after 1500.
            if ((scrollController.stopTime > 0
                    && AnimationUtils.currentAnimationTimeMillis()
                        > scrollController.stopTime + scrollController.rampDownDuration)
                || !scroller.shouldAnimate()) {
              scroller.animating = false;
              return;
            }
            boolean needsCancel = scroller.needsCancel;
            View listViewCompat = scroller.target;
            // A synthetic ACTION_CANCEL is sent at most once per request, so the target ends its
            // current touch sequence before the list is moved by code.
            if (needsCancel) {
              scroller.needsCancel = false;
              long uptimeMillis = SystemClock.uptimeMillis();
              MotionEvent obtain =
                  MotionEvent.obtain(
                      uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
              listViewCompat.onTouchEvent(obtain);
              obtain.recycle();
            }
            // lastTime stays 0 only if the ramp was never started, and a delta measured from 0
            // would be meaningless, so this throws.
            if (scrollController.lastTime == 0) {
              throw new RuntimeException(
                  "Cannot compute scroll delta before calling start()");
            }
            // Automatic scrolling, move forward at the eased velocity
            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
            final float value = scrollController.valueAt(currentTime);
            final long deltaTime = currentTime - scrollController.lastTime;
            scrollController.lastTime = currentTime;
            // value*4 - 4*value² equals 4v(1-v), which peaks at 1 when v is 0.5. For example, 16
            // ms at v 0.5 with velocity 0.5 gives 8, and the cast to int truncates any fraction.
            final float distance =
                deltaTime * (value * 4 + -4 * value * value) * scrollController.velocity;
            scroller.list.scrollListBy((int) distance);
            // Reposting this same task for the next animation frame keeps the scroll loop going
            // until one of the stop conditions above returns.
            listViewCompat.postOnAnimation(this);
          }
          return;
        }
      case 14:
        ((DragHelper) payload).setDragState(0);
        return;
      case 19:
        {
          // Rather than reconnecting inline, posts a ReconnectTask on the manager's worker queue
          // once the queue passes checkReady.
          ConnectorHost service = ((ServiceConnectionHandler) ((TaskRunnable) payload).target).connector;
          WorkerQueue eventQueue = ((MeasurementManager) service.owner).workerQueue;
          MeasurementManager.checkReady(eventQueue);
          eventQueue.post(
              new ReconnectTask(service, 0));
          return;
        }
      case 20:
        {
          BackgroundEvent self = (BackgroundEvent) payload;
          final MainThreadTaskHost host = (MainThreadTaskHost) self.source.host;
          // Every step runs under the worker-thread check. The backgrounded flag is set before
          // host.started, and both are set before anything is finished or sent.
          host.checkOnWorkerThread();
          MeasurementManager context2 = (MeasurementManager) host.owner;
          LogArgument logger = context2.logger;
          MeasurementManager.checkReady(logger);
          logger.info.log("Application going to the background");

          UriSourceStore connectionTracker = context2.uriSources;
          MeasurementManager.checkPresent(connectionTracker);
          connectionTracker.backgrounded.set(true);

          host.checkOnWorkerThread();
          host.started = true;
          Environment environment = context2.environment;
          // Only outside the service process does the view callback finish with the event time and
          // its timer get cancelled.
          if (!environment.isServiceProcess()) {
            long arrayLen = self.eventTime;
            ViewCallback phase = host.callbackHelper;
            phase.finish(false, false, arrayLen);
            phase.timer.cancel();
          }

          LogArgument logger2 = context2.logger;
          MeasurementManager.checkReady(logger2);
          Long backgroundedAt = self.backgroundedAt;
          logger2.verbose.logValue(backgroundedAt, "Application backgrounded at: timestamp_millis");
          TriggerRegistrar wrapper = context2.triggers;
          MeasurementManager.checkActive(wrapper);
          wrapper.checkOnWorkerThread();
          wrapper.checkInitialized();
          MeasurementManager servicePlatform = (MeasurementManager) wrapper.owner;
          ConnectorHost connectorHandler = servicePlatform.connector();
          connectorHandler.checkOnWorkerThread();
          connectorHandler.checkInitialized();
          // If the service is connected and its property store reports a version below 242600, the
          // block is skipped. Otherwise, connected or not, the connector is fetched again and a
          // task with a fresh request info and code 2 is enqueued.
          sendRequest:
          {
            // A connected service older than 242600 gets no request
            if (connectorHandler.isConnected()) {
              ConditionalPropertyStore propertyStore =
                  ((MeasurementManager) connectorHandler.owner).propertyStore;
              MeasurementManager.checkPresent(propertyStore);
              if (propertyStore.getServiceVersion() < 242600) {
                break sendRequest;
              }
            }
            connectorHandler =
                servicePlatform.connector();
            connectorHandler.checkOnWorkerThread();
            connectorHandler.checkInitialized();
            RequestInfo eligibility = connectorHandler.buildRequestInfo(true);
            connectorHandler.enqueue(
                new ConnectorTask(
                    connectorHandler, eligibility, 2));
          }
          // When the upload flag is on, the latency is 1000 ms if uploads are allowed for this
          // package. If not, the latency is read from the environment's per-package setting, and
          // the upload is scheduled with that value.
          if (environment.isEnabled(null, Constants.SGTM_UPLOAD)) {
            long minLatency = 1000L;
            ConditionalPropertyStore bootBroadcastRegistry = context2.propertyStore;
            MeasurementManager.checkPresent(bootBroadcastRegistry);
            Context context = context2.context;
            String packageName = context.getPackageName();
            boolean gtmMeasurementEnabled =
                bootBroadcastRegistry.isUploadAllowed(
                    packageName, environment.settingsKey);
            if (!gtmMeasurementEnabled) {
              minLatency = environment.getLong(context.getPackageName(), Constants.SGTM_UPLOAD_LATENCY);
            }
            MeasurementManager.checkReady(logger2);
            Long latency = minLatency;
            logger2.debug.logValue(latency, "[sgtm] Scheduling batch upload with minimum latency in millis");
            MeasurementManager.checkNotNull(context2.uploadScheduler);
            context2.uploadScheduler.schedule(minLatency);
          }
          return;
        }
      case 21:
        {
          // Builds the upload components in a fixed order on the worker thread and stores each one
          // after it initializes. The controller handle is created last, before the count check.
          ServiceCore clientManager = (ServiceCore) payload;
          clientManager.worker().checkOnWorkerThread();
          clientManager.stateTracker =
              new StateTracker(clientManager);
          LocalDatabase client_1 = new LocalDatabase(clientManager);
          client_1.initialize();
          clientManager.database = client_1;
          Environment client2 = clientManager.environment();
          Session client_3 = clientManager.session;
          Checks.checkNotNull(client_3);
          client2.session = client_3;
          UploadState client2_1 = new UploadState(clientManager);
          client2_1.initialize();
          clientManager.uploadState = client2_1;
          HeartbeatMonitor heartBeatClient = new HeartbeatMonitor(clientManager);
          heartBeatClient.initialize();
          clientManager.heartbeat = heartBeatClient;
          WorkerComponent client_2 = new WorkerComponent(clientManager, 1);
          client_2.initialize();
          clientManager.workerComponent = client_2;
          QueueWorker client_3_1 = new QueueWorker(clientManager);
          client_3_1.initialize();
          clientManager.queueWorker = client_3_1;
          clientManager.controllerHandle = new ControllerHandle(clientManager);
          // If the counts differ, the mismatch is logged with both numbers, but setup goes on and
          // ready is still set.
          if (clientManager.initializedCount != clientManager.expectedCount) {
            LogArgument clientBase = clientManager.logger();
            Integer client_5 = clientManager.initializedCount;
            Integer clientManager_2 = clientManager.expectedCount;
            clientBase.error.logValues(
                "Not all upload components initialized", client_5, clientManager_2);
          }
          clientManager.ready.set(true);
          LogArgument clientBase = clientManager.logger();
          clientBase.debug.log("UploadController is now fully initialized");
          clientManager.worker().checkOnWorkerThread();
          LocalDatabase client_5 = clientManager.database;
          ServiceCore.checkComponent(client_5);
          client_5.cleanup();
          LocalDatabase serviceClient = clientManager.database;
          ServiceCore.checkComponent(serviceClient);
          serviceClient.checkOnWorkerThread();
          serviceClient.checkInitialized();
          boolean appHealthMonitor = serviceClient.hasDatabase();
          // A max age of 0 turns the purge off. Otherwise rows whose timestamp lies more than max
          // age from now, in either direction, are deleted. For example, with now 10000 and max
          // age 3000, rows at 6000 or 14000 go.
          if (appHealthMonitor && ((Long) Constants.TRIGGER_URI_MAX_AGE.get(null)).longValue() != 0L) {
            SQLiteDatabase db = serviceClient.getDatabase();
            MeasurementManager clientManager_2 = (MeasurementManager) serviceClient.owner;
            clientManager_2.clock.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            Object maxAge = Constants.TRIGGER_URI_MAX_AGE.get(null);
            String[] whereClause = {String.valueOf(currentTimeMillis), String.valueOf(maxAge)};
            int rowsDeleted = db.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", whereClause);
            if (rowsDeleted > 0) {
              LogArgument logger2 = clientManager_2.logger;
              MeasurementManager.checkReady(logger2);
              Integer num = rowsDeleted;
              logger2.debug.logValue(num, "Deleted stale trigger uris. rowsDeleted");
            }
          }
          TimestampPref firstRun = clientManager.uploadState.firstRunTime;
          // The first-run time is written only while it still reads 0, so it keeps the time of the
          // earliest initialization.
          if (firstRun.get() == 0) {
            TimestampPref clientBase_2 = clientManager.uploadState.firstRunTime;
            clientManager.clock().getClass();
            long currentTimeMillis_2 = System.currentTimeMillis();
            clientBase_2.set(currentTimeMillis_2);
          }
          // Pending work runs only after the ready flag is set and the store has been cleaned.
          clientManager.runPendingWork();
          return;
        }
      case 22:
        {
          MeasurementManager context3 = (MeasurementManager) ((UploadTrigger) payload).owner;
          MeasurementManager.checkNotNull(context3.uploadScheduler);
          long millis =
              (Long)
                  Constants.UPLOAD_DELAY
                      .get(null);
          // The delay comes from the UPLOAD_DELAY constant, read with a null argument, and is
          // handed unchanged to the upload scheduler.
          context3.uploadScheduler.schedule(millis);
          return;
        }
      case 23:
        {
          MeasurementManager context4 = (MeasurementManager) payload;
          ConditionalPropertyStore connectionTracker = context4.propertyStore;
          MeasurementManager.checkPresent(connectionTracker);
          connectionTracker.checkOnWorkerThread();
          long eligibility = connectionTracker.getTriggerEligibility();
          // Only an eligibility of exactly 1 cancels any existing job and starts a new registrar
          // thread with code 3; any other value only logs a warning.
          if (eligibility == 1) {
            ScheduledJob job;
            TriggerRegistrar registrar = context4.triggers;
            MeasurementManager.checkActive(registrar);
            registrar.checkOnWorkerThread();
            job = registrar.job;
            if (job != null) {
              job.cancel();
            }
            MeasurementManager.checkActive(registrar);
            new Thread(new RegistrarTask(registrar, 3)).start();
            return;
          }
          LogArgument clientBase2 = context4.logger;
          MeasurementManager.checkReady(clientBase2);
          clientBase2.warn.log("registerTrigger called but app not eligible");
          return;
        }
      case 24:
        {
          AppIntroViewPager viewPager = (AppIntroViewPager) payload;
          // The scroll state is set to 0 before populate runs, so the pager rebuilds its pages
          // while in that state.
          viewPager.setScrollState(0);
          viewPager.populate();
          return;
        }
    /**
     * Reached only by kind codes that match no case above; the payload is passed back to its own
     * n.q.
     */
    com.bumptech.glide.n_2 single = (com.bumptech.glide.n_2) payload;
    single.n.q(single);
