// Stand-in for the old SignalR Java client SignalRFuture: a result that completes once, with done, error and
// cancel callbacks. A callback added after completion runs at once; an Action that throws turns into an error.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

public class SignalRFuture<V> {
    private enum Outcome { PENDING, DONE, ERROR, CANCELLED }

    private Outcome outcome = Outcome.PENDING;
    private V result;
    private Throwable error;
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private final List<Runnable> cancelledCallbacks = new ArrayList<>();

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (outcome == Outcome.PENDING) {
                doneActions.add(action);
                return this;
            }
        }
        if (outcome == Outcome.DONE)
            runDone(action, result);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (outcome == Outcome.PENDING) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        if (outcome == Outcome.ERROR)
            callback.onError(error);
        return this;
    }

    public void onCancelled(Runnable callback) {
        synchronized (this) {
            if (outcome == Outcome.PENDING) {
                cancelledCallbacks.add(callback);
                return;
            }
        }
        if (outcome == Outcome.CANCELLED)
            callback.run();
    }

    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (outcome != Outcome.PENDING)
                return;
            outcome = Outcome.DONE;
            result = value;
            actions = new ArrayList<>(doneActions);
        }
        for (Action<V> action : actions)
            runDone(action, value);
    }

    public void triggerError(Throwable throwable) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (outcome != Outcome.PENDING && outcome != Outcome.DONE)
                return;
            outcome = Outcome.ERROR;
            error = throwable;
            callbacks = new ArrayList<>(errorCallbacks);
        }
        for (ErrorCallback callback : callbacks)
            callback.onError(throwable);
    }

    public void cancel() {
        List<Runnable> callbacks;
        synchronized (this) {
            if (outcome != Outcome.PENDING)
                return;
            outcome = Outcome.CANCELLED;
            callbacks = new ArrayList<>(cancelledCallbacks);
        }
        for (Runnable callback : callbacks)
            callback.run();
    }

    private void runDone(Action<V> action, V value) {
        try {
            action.run(value);
        } catch (Exception e) {
            triggerError(e);
        }
    }
}
