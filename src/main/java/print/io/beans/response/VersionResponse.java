/*
 * Reads a version reply into the version text, a numeric version and a force-upgrade flag.
 */
package print.io.beans.response;

import org.json.JSONObject;

public class VersionResponse {
    public String version;
    public int numberOfVersion;
    public boolean forceUpgrade;
    
    public VersionResponse(JSONObject json){
        this.version = json.optString("Version");
        // The numeric version comes from the "Number" key and reads as 0 when that key is missing.
        this.numberOfVersion = json.optInt("Number");
        // Defaults to false when absent.
        this.forceUpgrade = json.optBoolean("ForceUpgrade");
    }

    public int getNumberOfVersion() {
        return numberOfVersion;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }
    
    @Override
    public String toString() {
        return "Version [version=" + version + ", numberOfVersion="
                + numberOfVersion + ", forceUpgrade=" + forceUpgrade + "]";
    }
}
