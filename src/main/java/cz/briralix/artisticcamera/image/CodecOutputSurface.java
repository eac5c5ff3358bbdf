/*
 * Turns decoded video frames into bitmaps through OpenGL ES 2. The constructor makes a pbuffer
 * context current on the calling thread, builds a program for external-OES textures and hands out
 * a Surface for a decoder. The SurfaceTexture callback and awaitNewImage share mFrameAvailable
 * under mFrameSyncObject. For each frame the caller runs awaitNewImage, drawImage and
 * setFrameToBitmap on the constructing thread, and calls release at the end.
 */
package cz.briralix.artisticcamera.image;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Off-screen target for a video decoder. An EGL pbuffer of the frame size is made current on the
 * constructing thread, and an external-OES texture is wrapped in a SurfaceTexture whose Surface
 * the decoder renders into. awaitNewImage latches a frame, drawImage draws it into the pbuffer and
 * setFrameToBitmap reads the pbuffer back, bottom row first as GL keeps it.
 */
public class CodecOutputSurface implements SurfaceTexture.OnFrameAvailableListener {

    /** How long awaitNewImage waits for the decoder's frame, in ms. */
    private static final int FRAME_TIMEOUT_MS = 2500;

    /**
     * uSTMatrix applies the SurfaceTexture transform to the quad's texture coordinates; positions
     * pass through unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * The external sampler needs the OES extension line first; it samples the texture the decoder
     * fills.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** Full-screen quad as a triangle strip: x, y, s, t per vertex. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f };

    private int             mWidth;
    private int             mHeight;

    private EGLDisplay      mEGLDisplay     = EGL14.EGL_NO_DISPLAY;
    private EGLContext      mEGLContext     = EGL14.EGL_NO_CONTEXT;
    private EGLSurface      mEGLSurface     = EGL14.EGL_NO_SURFACE;

    private SurfaceTexture  mSurfaceTexture;
    private Surface         mSurface;

    private int             mProgram;
    private int             mTextureId;
    private int             mPositionHandle;
    private int             mTextureCoordHandle;
    private int             mSTMatrixHandle;
    /**
     * Starts as identity and is overwritten by each awaitNewImage that latches a frame.
     */
    private float[]         mSTMatrix       = new float[16];
    private FloatBuffer     mQuad;
    private ByteBuffer      mPixelBuf;

    private final Object    mFrameSyncObject = new Object();
    /**
     * Set by onFrameAvailable and cleared by awaitNewImage, both under mFrameSyncObject.
     */
    private boolean         mFrameAvailable;

    /**
     * Throws IOException when EGL or the shader program cannot be set up; what was made by then is
     * released. sharedContext is a context to share textures with, or null for none.
     */
    public CodecOutputSurface(int width, int height, EGLContext sharedContext) throws IOException {
        mWidth = width;
        mHeight = height;

        // EGL: display, an RGBA8888 ES2 pbuffer config, context and pbuffer, current on this thread
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the EGL major and minor numbers.
        EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config; configs[0] is the first match for the attributes.
        EGL14.eglChooseConfig(mEGLDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0],
                (sharedContext != null) ? sharedContext : EGL14.EGL_NO_CONTEXT,
                new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
        // A pbuffer of the frame size, so the viewport and the read-back cover it exactly.
        mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, configs[0],
                new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0);
        // Any failure above leaves a display, context or surface that cannot be made current.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            // The error is read before release, whose own EGL calls would replace it.
            int error = EGL14.eglGetError();
            release();
            throw new IOException("EGL setup failed: 0x" + Integer.toHexString(error));
        }

        // GL: the program that draws the external texture
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            // The log is read before release tears the context down.
            String log = GLES20.glGetProgramInfoLog(mProgram);
            release();
            throw new IOException("GL program not linked: " + log);
        }
        // The handles are looked up once; drawImage binds them for every frame.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        // Linear filtering and clamp to edge; external textures allow only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // This thread has no Looper, so the frame callbacks arrive on the main looper.
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // The listener is set before the Surface exists, so no frame can arrive unnoticed.
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);

        // GL reads vertex data from a direct buffer in native byte order, 4 bytes per float.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
        // Sized for one RGBA read-back of the whole pbuffer. GL_RGBA bytes come in the order an
        // ARGB_8888 bitmap stores them, so no channel swap is needed.
        mPixelBuf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        Matrix.setIdentityM(mSTMatrix, 0);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on the looper thread, not the GL thread, so it only sets the flag and wakes the
        // waiter.
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    /**
     * Waits up to FRAME_TIMEOUT_MS for the decoder's frame and latches it into the texture. On a
     * time-out it only logs, and the texture keeps the previous frame.
     */
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            // A frame that arrived before the call is used at once, without waiting.
            if (!mFrameAvailable) {
                try {
                    // A single timed wait; a wake-up without the flag set is handled like a
                    // time-out below.
                    mFrameSyncObject.wait(FRAME_TIMEOUT_MS);
                } catch (InterruptedException ie) {
                    // Restores the interrupt status for the caller; the flag check below then
                    // decides.
                    Thread.currentThread().interrupt();
                }
            }
            if (!mFrameAvailable) {
                Log.w("CodecOutputSurface", "[awaitNewImage] No frame within " + FRAME_TIMEOUT_MS + " ms");
                return;
            }
            // Cleared before latching, so the next frame's callback sets it afresh.
            mFrameAvailable = false;
        }
        // updateTexImage must run on the thread whose context owns the texture, which here is the
        // constructing thread.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
    }

    /**
     * Draws the latched frame over the whole pbuffer with the SurfaceTexture transform, which also
     * carries the decoder's rotation. invert flips it vertically.
     */
    public void drawImage(boolean invert) {
        float[] stMatrix = mSTMatrix.clone();
        if (invert) {
            // Flipping replaces t by 1 - t. M·(s, 1 - t) = col0·s - col1·t + (col1 + col3), so the
            // translation gains the t column and the t column changes sign. Only x and y are
            // touched because the shader uses .xy.
            stMatrix[12] += stMatrix[4];
            stMatrix[13] += stMatrix[5];
            stMatrix[4] = -stMatrix[4];
            stMatrix[5] = -stMatrix[5];
        }

        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);

        mQuad.position(0);
        // A stride of 16 bytes is one vertex of four floats; positions start at float 0 and
        // texture coordinates at float 2.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
        GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, stMatrix, 0);

        // The four strip vertices form the two triangles of the full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Reads the pbuffer into bitmap, a w x h ARGB_8888 bitmap. The rows stay in GL's order, bottom
     * row first, so the caller flips them.
     */
    public void setFrameToBitmap(Bitmap bitmap) {
        // The rewinds set the position to 0 for the read and again for the copy.
        mPixelBuf.rewind();
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuf);
        mPixelBuf.rewind();
        // bitmap must be mWidth x mHeight, since the buffer holds exactly that many pixels.
        bitmap.copyPixelsFromBuffer(mPixelBuf);
    }

    /**
     * Destroys the EGL objects, the Surface and the SurfaceTexture. Safe after a failed
     * constructor.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is released from this thread before the surface and context are
            // destroyed.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        // Resetting the handles makes a second call skip the EGL teardown.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLSurface = EGL14.EGL_NO_SURFACE;

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    private static int loadShader(int type, String source) {
        // The compile status is not read here; a shader that fails to compile shows up as the link
        // failure in the constructor.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
