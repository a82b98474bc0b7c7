package startup;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Set by LoadingActivity once the start-up splash has run, so a cold start shows it only once.
 */
public abstract class StartupState {
    public static final AtomicBoolean loaded = new AtomicBoolean();
}
