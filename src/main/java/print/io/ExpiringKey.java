/*
 * Holds a string value together with a lifetime in milliseconds, counted from the moment of
 * construction.
 */
package print.io;

public class ExpiringKey {

    public final String value;
    public final long createdAt;
    public final long ttl;

    public ExpiringKey(String value, long ttl) {
        this.value = value;
        this.createdAt = System.currentTimeMillis();
        this.ttl = ttl;
    }

    public String getValue() {
        return value;
    }

    /**
     * Valid until ttl milliseconds after creation: a ttl of 60000 stays valid for one minute,
     * while a ttl of 0 or less is invalid at once.
     */
    public boolean isValid(){
        return createdAt + ttl > System.currentTimeMillis();
    }
}
