/*
 * A timer task that, on each run, marks its ConfigLoader as started, logs that loader's load
 * count, and passes a configuration request built from the loader's context, URL and callback to
 * the shared TaskRunner.
 */
package print.io;

import java.util.TimerTask;

public final class ConfigLoadTask extends TimerTask {
    public ConfigLoader owner;

    public ConfigLoadTask(ConfigLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConfigLoader.markStarted(owner);

        DebugLog.log(ConfigLoader.getTag(), "****** LoadConfigurationTask #" + ConfigLoader.getLoadCount(owner));

        ConfigRequest req =  new ConfigRequest(ConfigLoader.getContext(owner), ConfigLoader.getConfigUrl(owner), ConfigLoader.getCallback(owner));
        TaskRunner.getInstance().execute(req);
    }
}
