package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the EGL context handle (see the test EGLContext): EGL10's constants build one, and
 * the real one binds the native OpenGL driver, which a JVM lacks. This one holds the handle and no GL.
 */
public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Without a native driver there is no GL object, so callers always get null here.
        return null;
    }
}
