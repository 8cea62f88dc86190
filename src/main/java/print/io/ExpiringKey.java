package print.io;

public class ExpiringKey {

    public final String key;
    public final long createdAt;
    /**
     * ttl is in milliseconds, measured against the wall clock. For example, 60000 keeps the key
     * valid for one minute.
     */
    public final long ttl;

    public ExpiringKey(String key, long ttl) {
        this.key = key;
        this.createdAt = System.currentTimeMillis();
        this.ttl = ttl;
    }

    public String getKey() {
        return key;
    }

    public boolean isValid(){
        // The check is strict, so a ttl of 0 or less is never valid.
        return createdAt + ttl > System.currentTimeMillis();
    }
}
