package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test double of the platform class (tests only; it comes before android-all on the test class
 * path): the JVM has no EGL library, and Robolectric neither instruments nor shadows javax classes.
 * ImageLoader asks EGL for the texture size limit when it loads (every SDK screen loads it): it
 * gets an EGL that finds no config and takes its fallback limit. Any other caller gets the error
 * the real class raises on the JVM (rendering through OpenGL stays out of reach).
 */
public abstract class EGLContext {

    public static EGL getEGL() {
        if (!new Throwable().getStackTrace()[1].getClassName().equals("print.io.ImageLoader")) {
            throw new UnsatisfiedLinkError("no EGL library on the JVM");
        }
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class[] {EGL10.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
    }

    public abstract GL getGL();
}
