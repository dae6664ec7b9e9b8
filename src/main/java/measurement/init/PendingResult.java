package measurement.init;

import android.os.OutcomeReceiver;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/**
 * The outcome of one call to the OS attribution API, which completes it as its receiver. Once it is
 * done, in either way, {@link #next} runs.
 */
public class PendingResult extends CompletableFuture<Object> implements OutcomeReceiver<Object, Exception>, BiConsumer<Object, Throwable> {
    public Runnable next;

    @Override
    public void onResult(Object result) {
        complete(result);
    }

    @Override
    public void onError(Exception error) {
        completeExceptionally(error);
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (next != null) {
            next.run();
        }
    }
}
