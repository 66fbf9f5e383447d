/*
 * Two-argument suspend lambda that logs a failed remote-config fetch: invoke builds a fresh copy
 * through create and runs it at once, and invokeSuspend writes the message to the error log under
 * the FirebaseSessions tag, then returns D5.m_2.a.
 */
package sessions;

import android.util.Log;

public final class RemoteConfigErrorLogger extends I5.h implements P5.p_2 {
    public Object L$0;

    public RemoteConfigErrorLogger(int arity, G5.d_2 completion) {
        super(arity, completion);
    }

    @Override
    public final G5.d_2 create(Object obj, G5.d_2 completion) {
        RemoteConfigErrorLogger
                remoteConfigErrorLogger = new RemoteConfigErrorLogger(2, completion);
        // The first argument is the error message; it is kept here and cast back to String when
        // the log line is built.
        remoteConfigErrorLogger.L$0 = obj;
        return remoteConfigErrorLogger;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((RemoteConfigErrorLogger) create((String) obj, (G5.d_2) continuation)).invokeSuspend(D5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        T1.p_2.b(obj);
        Log.e("FirebaseSessions", "Error failed to fetch the remote configs: " + ((String) this.L$0));
        return D5.m_2.a;
    }
}
