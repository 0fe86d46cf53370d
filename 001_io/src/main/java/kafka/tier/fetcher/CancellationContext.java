package kafka.tier.fetcher;

/**
 * Lets a caller stop a fetch it no longer needs; a child context is cancelled with its parent.
 */
public class CancellationContext {
    private final CancellationContext parent;
    private volatile boolean cancelled;

    private CancellationContext(CancellationContext parent) {
        this.parent = parent;
    }

    public static CancellationContext newContext() {
        return new CancellationContext(null);
    }

    public CancellationContext subContext() {
        return new CancellationContext(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled || (parent != null && parent.isCancelled());
    }
}
