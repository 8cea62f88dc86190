/*
 * Test stand-in for the framework's EGL context handle, whose GL binding needs native code that
 * Robolectric cannot load. EGL10's constants (EGL_NO_CONTEXT) are built from it; no GL is offered.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
