package billing;

/** Shared billing results. */
public final class Results {
    /** The service-timeout response code. */
    public static final ResultInfo TIMEOUT = new ResultInfo(-3, "Timeout communicating with service.");
}
