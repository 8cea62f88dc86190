package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the device's EGL entry point. Robolectric loads javax.* classes unshadowed, and the
 * real one binds the native OpenGL driver, which a JVM lacks. This one comes first on the test class path
 * and answers every EGL call with false/null (no display, no config), so ImageLoader.initTextureSizeLimit
 * takes its own fallback texture size.
 */
public abstract class EGLContext {

    /**
     * The handler keeps no state, so one shared instance answers every caller in every test.
     */
    private static final EGL NO_DRIVER = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);

    public static EGL getEGL() {
        return NO_DRIVER;
    }

    /**
     * Kept abstract so EGLContextImpl can extend this class as it does the device's.
     */
    public abstract GL getGL();
}
