/*
 * Base for one API call whose result type is R. The caller sets a runnable, a parser and
 * optionally a cache, then starts the call with executeAsync or executeSync. A cached value skips
 * the request: it is parsed and reported through onLoaded. Otherwise onPrepare runs and the
 * runnable does the request. handleResponse takes a finished HttpUtils.Response, records its
 * status fields, parses the body, stores the body in the cache on success, and calls onComplete
 * unless cancel was called. Every method that reads or writes cancelled locks on the handler.
 */
package print.io;

public abstract class RequestHandler<R>
{
    public static final Logger logger = new Logger(new Class[]{RequestHandler.class});

    public String tag;
    public RequestRunnable runnable;
    public ResponseParser<R> deserializer;
    public TaskOwner client;
    public ApiBatch.Callback batch;
    /**
     * Both execute methods reset this to false, so a cancel affects only the current run.
     */
    public boolean cancelled = false;
    public CachedPreference cache;

    public boolean connected;

    public boolean serverNotResponding;

    public boolean success;

    public int responseCode;

    public String rawResponse;
    public R result;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCache(CachedPreference cache) {
        this.cache = cache;
    }

    public void setRunnable(RequestRunnable runnable) {
        this.runnable = runnable;
    }

    public abstract void onPrepare();
    public abstract void onCancel();
    public abstract void onComplete();
    public abstract void onLoaded();

    public void handleResponse(HttpUtils.Response response) {
        connected = response.connected;
        // serverNotResponding holds response.ioError, so true here means the server did not respond.
        serverNotResponding = response.ioError;
        success = response.success;
        responseCode = response.responseCode;
        rawResponse = response.body;
        if (success) {
            try {
                // A parse exception is sent as a crash report that carries the handler tag and the
                // runnable's URL.
                result = this.deserializer.parse(rawResponse);
            } catch (Exception ex) {
                result = null;

                String logTag = "Failed to deserialize response: [" + tag + "]";
                String url = " URL: + [" + this.runnable.getUrl() + "]";

                CrashReporter.sendExceptionReport(client != null ? client.getAppContext() : null, ex, logTag + url);
            }

            // A body the parser turns into null also counts as failure, so a 200 response that
            // parses to null logs the deserialize reason and is not cached.
            success = (result != null);
        }

        String logText;

        if (success) {
            logText = "Handler request finished successfully.";

            // The raw body is cached only after it parsed, so later cache hits start from text
            // that parsed once.
            if (cache != null) {
                cache.setValue(response.body);
            }

        } else {
            // Reasons are checked in order: no connection first, then an I/O error, then anything
            // else, such as a parse failure or an unsuccessful response.
            String errorText = !connected ? "No Internet connection" :
                               serverNotResponding ? "Server not responding" : "Failed to deserialize response or server has not returned expected result";
            logText = "Handler request finished unsuccessfully. Reason: " + errorText;
        }

        logger.debug("{first} {second}".replace("{first}", logText)
                                   .replace("{second}", describe()));

        // cancel holds the same lock, so the cancelled check and the onComplete call cannot
        // interleave with it.
        synchronized(this) {
            if (!this.cancelled) {
                onComplete();
            }
        }
    }

    public void setClient(TaskOwner client) {
        this.client = client;
    }

    public void setBatch(ApiBatch.Callback batch) {
        this.batch = batch;
    }

    public void setDeserializer(ResponseParser<R> deserializer) {
        this.deserializer = deserializer;
    }

    public void cancel() {
        synchronized(this) {
            this.cancelled = true;
            onCancel();
        }
    }

    public void executeAsync() {
        synchronized(this) {
            // Clearing cancelled lets a handler run again after a cancel.
            this.cancelled = false;

            // On a cache hit, onPrepare is skipped and no request runs.
            if (loadFromCache(false)) {
                return;
            }

            logger.debug("Executing handler. {handler}".replace("{handler}", describe()));
            onPrepare();

            // The request runs on a new thread for each call, so this method returns at once.
            new Thread(this.runnable).start();
        }
    }

    public void executeSync() {
        synchronized(this) {
            this.cancelled = false;

            if (loadFromCache(true)) {
                return;
            }

            logger.debug("Executing handler. {handler}".replace("{handler}", describe()));
            onPrepare();
            // The request runs on the calling thread while this handler's lock is still held.
            this.runnable.run();
        }
    }

    /**
     * Returns true whenever a cached value exists. A parse failure still counts as a hit: result
     * stays null and onLoaded is still called. With sync false, parsing and onLoaded happen on a
     * new thread.
     */
    private boolean loadFromCache(boolean sync) {
        if (this.cache == null || !this.cache.isCached()) {
            return false;
        }

        if (sync) {
            try {
                this.result = this.deserializer.parse(cache.getValue());
            } catch (Exception e) {
                this.result = null;
            }

            logger.debug("API cache hit. {handler}".replace("{handler}", describe()));
            onLoaded();
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        result = deserializer.parse(cache.getValue());
                    } catch (Exception e) {
                        result = null;
                    }

                    logger.debug("API cache hit. {handler}".replace("{handler}", describe()));
                    onLoaded();
                }
            }.start();
        }

        return true;
    }

    @Override
    public String toString() {
        String label = "";
        if (this.tag != null) {
            label = "[{tag}] ".replace("{tag}", this.tag);
        }

        // A tag of "login" gives "[login] @" followed by the hex hash code, which tells apart
        // handlers that share a tag.
        return label + "@" + Integer.toHexString(hashCode());
    }

    private String describe() {
        String label = toString();
        if (this.batch != null) {
            // A handler inside a batch gets the batch's string as a prefix, such as "[batch: B]
            // [login] @1f".
            label = "[batch: " + batch.toString() + "] " + label;
        }

        return label;
    }

    /**
     * Static access to the private describe, for use from other classes.
     */
    public static String getDescription(RequestHandler handler) {
        return handler.describe();
    }
}
