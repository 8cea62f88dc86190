/*
 * Reports whether the device looks rooted. It returns true if the build tags contain "test-keys",
 * and otherwise true if either of two paths from StringDecoder exists.
 */
package print.io;

import android.os.Build;

import java.io.File;

public final class RootDetector {
	
	public static StringDecoder decoder = new StringDecoder();
	
	public static boolean isRooted() {
	    String tags = Build.TAGS;
	    // Null tags skip this check instead of failing.
	    if (tags != null && tags.contains("test-keys")) {
	        return true;
	    }
	    return hasSuBinary() || hasSuperUserApk();
	}

	public static boolean hasSuBinary() {
	    try {
	    	return new File(StringDecoder.decode("suFileName")).exists();
	    }catch(Exception ex){
	    	return false;
	    }
	}

	public static boolean hasSuperUserApk() {
	    try {
	    	return new File(StringDecoder.decode("superUserApk")).exists();
	    }catch(Exception ex){
	    	return false;
	    }
	}
}
