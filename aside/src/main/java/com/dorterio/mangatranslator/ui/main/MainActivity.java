// Library internals moved out of src/main/java/com/dorterio/mangatranslator/ui/main/MainActivity.java: Firestore's runTransaction written out (client provider, sync queue, pending task), Play In-App Review's manager and two unknown start-up hooks; the app now calls the real runTransaction. Not built.
import app.context.ContextHelper;

import app.transaction.FirestoreTask;

import app.firestore.FirestoreClient;

import app.store.TranslationProcessor;

import app.sync.ExecuteTask;
import app.sync.ExecutorHolder;
import app.sync.SyncClient;
import app.sync.SyncTask;

import app.provider.AppContext;

import app.executor.TaskExecutor;

import androidx.util.x_2;

import botX.ActivityInitializer;

import app.tasks.PendingTask;
import app.tasks.TaskSource;

import java.util.concurrent.ThreadPoolExecutor;

    /**
     * Assigned during creation from the application context wrapped in AppContext; it stays null
     * before that point.
     */
    public ContextHelper helper;
        // Runs before super.onCreate, so it happens ahead of any fragment restore.
        ActivityInitializer.get(this);
        x_2.m(this);
        Context context = getApplicationContext();
        // Falls back to the activity itself if no application context is returned.
        if (context == null){
            context = this;
        }
        /**
         * Holding the application context ties the helper to the application rather than this
         * activity, except when the fallback above used the activity itself.
         */
        helper = new ContextHelper(new AppContext(context));

        /**
         * The shared background executor is handed to FirestoreTask so its work runs off the main
         * thread.
         */
        ThreadPoolExecutor executor = ExecutorHolder.backgroundExecutor;
        /**
         * Configuration is ensured before the task is built and again under the provider lock, so
         * the client read below is set up on both paths.
         */
        firestore.i.ensureConfigured();
        FirestoreTask firestoreTask = new FirestoreTask(firestore, executor, l, 2);
        FirestoreClient clientProvider = firestore.i;
        PendingTask task;
        // Configuration and queueing happen under the provider's lock, so they form one step for
        // any other code that locks the same provider.
        synchronized (clientProvider) {
            clientProvider.ensureConfigured();
            SyncClient client = (SyncClient) clientProvider.client;
            //lock the client queue before using it
            synchronized (client.queue.executor) {}
            TaskExecutor taskExecutor = client.queue.executor;
            SyncTask syncTask = new SyncTask(client, firestoreTask);
            TaskSource taskSource = new TaskSource();
            // The work goes to the client queue's executor together with taskSource, whose task
            // the listener below is attached to.
            taskExecutor.execute(new ExecuteTask(syncTask, taskExecutor, taskSource, 3));
            // The task is captured inside the lock and used after it, so the callback is attached
            // only once the work is queued.
            task = taskSource.task;
        }
        task.addListener(new UserDocCallback(0, this));
