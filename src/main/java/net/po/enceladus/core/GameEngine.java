/*
 * Runs the Android side of the game: it builds the GL surface view, sends key, touch and sensor
 * input to a SceneManager, drives a fixed-rate business loop on its own thread, and draws the
 * current scene on the GL thread. setGame must come before startGameThread. setGame calls
 * initView, preloads the ids in resourceIds, and then attaches itself to the manager, which
 * creates the scenes. The business loop spins until onSurfaceCreated sets surfaceReady, and then
 * calls switchScene once per frame. onDrawFrame renders getCurrentScene. Both hold the manager's
 * lock, so a scene never switches in the middle of a render.
 */
package net.po.enceladus.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.vending.licensing.b;
import com.android.vending.licensing.g;
import com.android.vending.licensing.p;
import com.android.vending.licensing.q;
import com.android.vending.licensing.s;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.pequenosvelozesttr.R;

public final class GameEngine implements SensorEventListener, GLSurfaceView.Renderer, p {
    private static s licenseChecker;
    /**
     * Set only by setEngineReady. It must be true before initView runs, or the ES 1.x path is
     * chosen even on ES 2.0 hardware.
     */
    private static boolean isReady;
    public static b authorized;
    /*
     * Time measurements
     */
    private static long fpsRefTime;
    /**
     * nanoTime taken at the end of the last onDrawFrame. previousDrawTime holds the one before it
     * and drives the once-a-second frame count.
     */
    private static long lastDrawTime;
    /**
     * Time since the business loop began, counted in frame periods rather than seconds. At 50 fps,
     * frameTimeNanos is 20,000,000, so after one second deltaTime is about 50.
     */
    public static float deltaTime = 0;
    private static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Per-app heap class from ActivityManager.getMemoryClass, in megabytes.
     */
    public static int memoryClassMb;
    /**
     * Frames drawn by onDrawFrame in the last one-second window. externalFramesPerSecond counts
     * business loop iterations over the same span.
     */
    public static long internalFramesPerSecond = 0;
    public static long externalFramesPerSecond = 0;
    private static long previousDrawTime = 0;
    private static long frameCount = 0;
    public static boolean renderingPaused = false;
    public static boolean autoRepaint = false;
    /**
     * Holds the last value handed to a(b).
     */
    public static b authorization = null;
    private static boolean openGlesSupported = false;
    private boolean keepScreenOn;
    /**
     * Static, so it refers to the view made by the most recent initView: a GameGLView20 on the ES
     * 2.0 path, otherwise a GameGLView.
     */
    private static com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView glView;
    /**
     * Zero until setGame meets the first id in resourceIds. That id becomes the default and is the
     * only one preloaded with true.
     */
    private int defaultResourceId;
    private SceneManager sceneManager;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private Sensor accelerometer;
    private Sensor magneticSensor;
    private String deviceId;
    private ShaderManager shaderManager = null;
    /**
     * Raw resource ids as Integers. They must be added, for example through addDefaultResource,
     * before setGame, which walks the list once.
     */
    private ArrayList resourceIds = new ArrayList();
    /**
     * While set, the business loop sleeps an extra second on each iteration that is ahead of its
     * deadline, so it ticks about once per second.
     */
    private boolean paused;
    /**
     * Remembered so that onResume and onPause can re-register or drop the three sensors.
     */
    private boolean sensorsEnabled = false;
    /**
     * Handed to every scene render. gl20 is fixed in initView, while gl10 is replaced on each
     * frame.
     */
    private RenderContext renderState = new RenderContext();

    /*
     * Block render & business loop execution until screen is not ready
     */
    private volatile boolean surfaceReady = false;

    /**
     * Delegates to the byte overload, which stores the activity in GameConfig; the multitouch
     * feature query's result is discarded.
     */
    private GameEngine(Activity activity) {
        this(activity, (byte) 0);
        PackageManager pacman = activity.getPackageManager();
        pacman.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /**
     * The byte argument only tells the two overloads apart.
     */
    private GameEngine(Activity activity, byte b) {
        GameConfig.activity = activity;
    }

    /**
     * deviceId must be read first because it is passed, with the salt and package name, into g.
     * licenseChecker is static, so the last engine built decides which checker checkLicense uses.
     */
    public GameEngine(Activity activity, String publicKey, byte[] salt) {
        this(activity);
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.obfuscator = new g(salt, activity.getPackageName(), this.deviceId);
        q policy = new q(activity, this.obfuscator);
        licenseChecker = new s(activity, policy, publicKey);
        licenseChecker.a(this);
    }

    public static void checkLicense(GameEngine g) {
        // Throws NullPointerException if no engine has been built through the public constructor,
        // because licenseChecker is still null.
        licenseChecker.a(g);
    }

    public static boolean isReady() {
        // True only after setEngineReady and after initView has found ES 2.0 support.
        return isReady && openGlesSupported;
    }

    public static void setEngineReady() {
        isReady = true;
    }

    public static void resetConfigFlag() {
        GameConfig.enabled = false;
    }

    @SuppressWarnings("deprecation")
    public final void initView(Activity activity) {
        // Records heap class and memory info into statics before any view exists; the class value
        // is printed to standard output.
        ActivityManager mca = (ActivityManager) GameConfig.activity.getSystemService(Context.ACTIVITY_SERVICE);
        mca.getMemoryInfo(memoryInfo);
        memoryClassMb = mca.getMemoryClass();
        System.out.println(memoryClassMb);
        // Holds how many EGL configs matched; stays zero if the probe throws.
        int[] num_config = new int[1];
        // A probe that fails (no native EGL in the host) counts as no ES 2.0 configs.
        try {
        // The probe opens and terminates its own EGL display only to count matching configs; no
        // surface or context is made here.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);
        // 0x3040 is EGL_RENDERABLE_TYPE, 4 is EGL_OPENGL_ES2_BIT
        int[] configAttr = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, 0x3040, 4, EGL10.EGL_NONE };
        // Up to ten configs are requested, but only the count in num_config[0] is used afterwards.
        EGLConfig[] configs = new EGLConfig[10];
        egl.eglChooseConfig(dpy, configAttr, configs, 10, num_config);
        egl.eglTerminate(dpy);
        } catch (Throwable t) {
            num_config[0] = 0;
        }
        ActivityManager am = (ActivityManager) GameConfig.activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        String openGlesVersion = info.getGlEsVersion();
        // Needs at least one matching config and a device GL ES version string that starts with
        // "2". For example, "2.0" with three configs gives true, and "1.1" gives false whatever
        // the count.
        openGlesSupported = num_config[0] > 0 && openGlesVersion.startsWith("2");
        boolean gles = openGlesSupported && isReady;
        if (gles) {
            renderState.gl20 = new AndroidGL20();
            // The ES 2.0 view is paired with an AndroidGL20 binding, and GameConfig.useGL20 lets
            // other code branch on the path.
            glView = new GameGLView20(activity, this);
            GameConfig.useGL20 = true;
        } else {
            renderState.gl20 = null;
            // A null gl20 selects the GL10 branches in onSurfaceChanged and onSurfaceCreated.
            glView = new GameGLView(activity, this);
        }
        mca = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        mca.getMemoryInfo(new ActivityManager.MemoryInfo());
        activity.getResources().getDisplayMetrics();
        activity.getResources().getDisplayMetrics();
        activity.getResources().getDisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        activity.getResources().getDisplayMetrics();
        activity.getResources().getDisplayMetrics();
        GameConfig.sdkVersion = Build.VERSION.SDK_INT;
        Runtime.getRuntime().availableProcessors();
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The three sensors are only looked up here; they start reporting after
        // setSensorsEnabled(true) or an onResume with sensors enabled.
        this.orientationSensor = this.sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ORIENTATION);
        this.accelerometer = this.sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        this.magneticSensor = this.sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
        // Replaces the activity stored by the constructor with the one passed in, and takes assets
        // from it.
        GameConfig.activity = activity;
        GameConfig.assets = activity.getAssets();
        glView.setRenderer(this);
        glView.requestFocus();
        glView.setFocusableInTouchMode(true);
        // enableKeepScreenOn has effect only if called before initView, because the flag is read
        // just here.
        if (keepScreenOn) {
            glView.setKeepScreenOn(keepScreenOn);
        }
        // Volume keys then adjust the music stream, which matches onKeyDown and onKeyUp passing
        // those keys back to the system.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity.setContentView(glView);
    }

    @Override
    public final void a(b errorCode) {
        // Only stores the value; nothing in this class reads it.
        authorization = errorCode;
    }

    private g obfuscator;

    /**
     * The order matters: the manager is stored, the view is built, resources are preloaded, and
     * then attachEngine calls createScenes and checks every slot. An attach failure is printed and
     * rethrown.
     */
    public final void setGame(SceneManager game) throws EnceladusException {
        this.sceneManager = game;
        initView(GameConfig.activity);
        for (Object obj : resourceIds) {
            int resId = ((Integer) obj).intValue();
            // Only the first id is used as the default when none has been set; later ids pass
            // false.
            if (defaultResourceId == 0) {
                defaultResourceId = resId;
            }
            ResourceCache.getOrCreateObject(resId, resId == defaultResourceId);
        }
        try {
            sceneManager.attachEngine(this);
        } catch (EnceladusException e) {
            System.out.println("Basic Resource Data not found. Fatal error...: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Registers all three sensors at SENSOR_DELAY_GAME, or unregisters them, and keeps the flag
     * for the lifecycle methods.
     */
    public final void setSensorsEnabled(boolean used) {
        sensorsEnabled = used;
        if (sensorsEnabled) {
            sensorManager.registerListener(this, this.orientationSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this, this.orientationSensor);
            sensorManager.unregisterListener(this, this.accelerometer);
            sensorManager.unregisterListener(this, this.magneticSensor);
        }
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key state is recorded before the scene sees the event.
        KeyState.setKeyDown(event);
        sceneManager.onKeyDown(event);
        // Volume keys are left to the system
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        return true;
    }

    public final boolean onTouch(MotionEvent event) {
        // Every event goes to TouchTracker and to onTouch first. Then exactly one of the up, down
        // or move handlers may also run. Actions that carry pointer index bits match none of the
        // three.
        TouchTracker.recordTouch(event);
        sceneManager.onTouch(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sceneManager.onTouchUp(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sceneManager.onTouchDown(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            sceneManager.onTouchMove(event);
        }
        return true;
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyState.setKeyUp(event);
        sceneManager.onKeyUp(event);
        // Volume keys are left to the system
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        return true;
    }

    @Override
    public final void c() {
        // c, d and e each set autoRepaint. Only c leaves renderingPaused true; d and e clear it.
        autoRepaint = true;
        renderingPaused = true;
    }

    @Override
    public final void d() {
        autoRepaint = true;
        renderingPaused = false;
    }

    @Override
    public final void e() {
        renderingPaused = false;
        autoRepaint = true;
    }

    /**
     * Runs on gameThread. The yield spin can see onSurfaceCreated's update because surfaceReady is
     * volatile.
     */
    public final void runGameLoop() {
        // Wait until the surface has been created
        while (!surfaceReady)
            Thread.yield();

        try {
            // Starting the first scene calls its pause(). Any failure here ends the whole process
            // with status 1.
            sceneManager.startCurrentScene();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        long startTime = System.nanoTime();
        // nextFrameTime is the deadline for the end of the current iteration.
        long nextFrameTime = startTime + GameConfig.frameTimeNanos;
        long currentFps = 0;
        // This reciprocal of the frame period is computed once. If useLowFrameRate runs later,
        // deltaTime keeps the old scale while deadlines use the new period.
        float oneBreakTime = 1f / GameConfig.frameTimeNanos;
        long refTime = startTime;
        long currentTime = startTime;

        while (!sceneManager.stopped) {
            // Once more than a second of loop time has passed, the iteration count is published
            // and the window restarts.
            if (currentTime > (refTime + 1000000000L)) {
                externalFramesPerSecond = currentFps;
                currentFps = 0;
                refTime = currentTime;
            }

            // Takes the same lock onDrawFrame holds while rendering. A failing switch is printed
            // and the loop carries on.
            synchronized (sceneManager) {
                try {
                    sceneManager.switchScene();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            long now = System.nanoTime();
            // Measured from the loop's start, not from the previous iteration.
            deltaTime = (now - startTime) * oneBreakTime;
            currentFps++;

            // A negative value means the loop is ahead. With 12,000,000 ns left, sleepDiff is
            // -12,000,000 and the sleep is 12e6 / 1.05e6 ≈ 11.43, truncated to 11 ms. Dividing by
            // 1.05e6 rather than 1e6 makes each sleep about 5% short.
            long sleepDiff = now - nextFrameTime;
            if (sleepDiff < 0) {
                try {
                    if (paused)
                        Thread.sleep(1000);
                    Thread.sleep(-(long) (sleepDiff / 1.05E06F));
                } catch (Exception e) {
                }
                // Re-measures after sleeping, so oversleep or undersleep is taken into account.
                sleepDiff = System.nanoTime() - nextFrameTime;
            }
            // This equals the time actually measured, so the next deadline starts from now and
            // earlier lateness is never made up.
            currentTime = nextFrameTime + sleepDiff;
            // Resynchronise when more than ten frames behind
            if (GameConfig.frameTimeNanos * 10 < sleepDiff) {
                currentTime = System.nanoTime();
            }

            nextFrameTime = GameConfig.frameTimeNanos + currentTime;
        }
        try {
            // Once requestStop has set stopped, the current scene is hidden, exceptions are
            // ignored, and the whole process exits with status 0.
            sceneManager.stopCurrentScene();
        } catch (EnceladusException e) {
        }
        System.out.println("Closing business thread...");
        System.exit(0);
    }

    public final void addDefaultResource() {
        // Must be called before setGame to take effect.
        resourceIds.add(Integer.valueOf(R.raw.font1));
    }

    /**
     * The thread is created with the engine, so it can be started only once. A second
     * startGameThread throws IllegalThreadStateException.
     */
    private Runnable mainLoopTask = new GameLoopRunnable(this);
    private final Thread gameThread = new Thread(mainLoopTask, "PO Engine AN main thread");

    public final void startGameThread() throws EnceladusException {
        // setGame must have stored a manager first.
        if (sceneManager == null) {
            throw new EnceladusException("No game defined!!");
        } else
            gameThread.start();
    }

    public final void onResume() {
        // The view resumes before the scene's refresh, and the sensors are re-registered last.
        paused = false;
        glView.onResume();
        sceneManager.onResume();
        if (sensorsEnabled) {
            sensorManager.registerListener(this, this.orientationSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void onPause() {
        // Sensors are dropped before the view and scene pause. The paused flag slows the business
        // loop.
        if (sensorsEnabled) {
            sensorManager.unregisterListener(this, this.orientationSensor);
            sensorManager.unregisterListener(this, this.accelerometer);
            sensorManager.unregisterListener(this, this.magneticSensor);
        }
        paused = true;

        glView.onPause();
        sceneManager.onPause();
    }

    public final void enableKeepScreenOn() {
        keepScreenOn = true;
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onDrawFrame(GL10 gl) {
        // Runs on the GL thread and does nothing until setGame has stored a manager.
        if (sceneManager == null)
            return;
        // When the previous frame's stamp is more than a second past the window start, frameCount
        // is published as the frame rate.
        if (previousDrawTime > fpsRefTime + 1000000000L) {
            internalFramesPerSecond = frameCount;
            frameCount = 0;
            fpsRefTime = previousDrawTime;
        }
        // Each frame's GL10 handle is passed to the scene through renderState.
        renderState.gl10 = gl;

        synchronized (sceneManager) {
            Screen scene = sceneManager.getCurrentScene();
            try {
                // A render exception is logged, and the frame is still counted.
                scene.render(renderState);
            } catch (Exception e) {
                Log.e("ENGAN", "ex:" + e.getMessage());
                e.printStackTrace();
            }
        }

        frameCount++;

        long diff = System.nanoTime() - lastDrawTime;
        while (diff < 0) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
            diff = System.nanoTime() - lastDrawTime;
        }

        // Shifts the stamps so the next frame's check compares the previous frame's end time.
        previousDrawTime = lastDrawTime;
        lastDrawTime = System.nanoTime();

    }

    public final void onSensorChanged(SensorEvent event) {
        // Forwarded straight to the manager, which drops events while a scene switch is pending.
        sceneManager.onSensor(event);
    }

    public final void onSurfaceChanged(GL10 gl, int w, int h) {

        // Overwrites the provisional size from onSurfaceCreated. For example, 800×480 gives an
        // aspectRatio of about 1.667.
        GameConfig.screenHeight = h;
        GameConfig.screenWidth = w;
        GameConfig.aspectRatio = 1f * GameConfig.screenWidth / GameConfig.screenHeight;

        // The ES 2.0 path only sets the viewport. The ES 1.x path also installs a 45° perspective
        // with near 0.1 and far 1000, then resets the modelview.
        if (renderState.gl20 != null) {
            renderState.gl20.glViewport(0, 0, w, h);
        } else {
            gl.glViewport(0, 0, w, h);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLU.gluPerspective(gl, 45.0f, (float) w / (float) h, 0.1f, 1000.0f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        }
        // The current scene is marked dirty after the viewport changes.
        sceneManager.onSurfaceChanged();

        Log.w("ENG", "SURFACE Changed");
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The business loop is held back while GL state is being set up.
        surfaceReady = false;
        Rect r = new Rect();
        // Provisional size from the view's drawing rectangle; onSurfaceChanged replaces it.
        glView.getDrawingRect(r);
        GameConfig.screenHeight = r.height();
        GameConfig.screenWidth = r.width();
        r.height();
        r.width();

        // ES 1.x path: reads the max texture size and sets fixed-function state. Where a state is
        // set twice, the later call wins, so the clear color ends up with alpha 0.5.
        if (renderState.gl20 == null) {
            int[] param = new int[1];
            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, param, 0);
            GameConfig.maxTextureSize = param[0];

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glClearDepthf(1.0f); // Depth Buffer Setup
            gl.glShadeModel(GL10.GL_SMOOTH); // Enables Smooth Color Shading
            gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glClearColor(0, 0, 0, 0);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glEnable(GL10.GL_BLEND);
            gl.glEnable(GL10.GL_ALPHA_TEST);
            String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
            GameConfig.useGL20 = false;
            // Only ever set to true on this path; maxTextureUnits keeps its default here.
            if (extensions.contains("GL_ARB_multitexture")) {
                GameConfig.multitextureSupported = true;
            }
            if (extensions.contains("GL_ARB_depth_texture")) {
                if (extensions.contains("GL_ARB_shadow")) {
                }
            }
            if (extensions.contains("GL_ARB_multisample")) {
            }

            if (extensions.contains("GL_ARB_fragment_shader")) {
            }
            if (extensions.contains("GL_ARB_vertex_shader")) {
            }

            int[] iarr = new int[5];
            gl.glGetIntegerv(GL11.GL_MAX_TEXTURE_UNITS, iarr, 0);
            int i = 0;
            while (i < iarr.length) {
                System.out.println(" " + i + ":" + iarr[i]);
                i++;
            }

            gl.glDisable(GL10.GL_DITHER);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glShadeModel(GL10.GL_SMOOTH);

            gl.glClearColor(0f, 0f, 0f, 0.5f);
            gl.glClearDepthf(1.0f);

            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        } else {
            AndroidGL20 g = ((AndroidGL20) renderState.gl20);
            // A direct, native-order, four-byte buffer holds one int result. Its position is reset
            // before each query because get() advances it.
            IntBuffer buffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
            buffer.position(0);
            g.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, buffer);
            GameConfig.maxTextureSize = buffer.get();

            g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
            g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            g.glEnable(GL10.GL_CULL_FACE);
            g.glEnable(GL10.GL_BLEND);
            String extensions = g.glGetString(GL10.GL_EXTENSIONS);
            // On the ES 2.0 path, multitexturing is assumed without checking.
            GameConfig.multitextureSupported = true;
            if (extensions.contains("GL_ARB_depth_texture")) {
                if (extensions.contains("GL_ARB_shadow")) {
                }
            }
            if (extensions.contains("GL_ARB_multisample")) {
            }

            buffer.position(0);
            g.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, buffer);
            GameConfig.maxTextureUnits = buffer.get();

            g.glDisable(GL10.GL_DITHER);
            g.glEnable(GL10.GL_TEXTURE_2D);
            g.glClearColor(0f, 0f, 0f, 0);
            g.glClearDepthf(1.0f);
            g.glEnable(GL10.GL_DEPTH_TEST);
            g.glDepthFunc(GL10.GL_LEQUAL);

            // The ShaderManager instance is made once, but shaders are loaded each time a surface
            // is created.
            if (shaderManager == null)
                shaderManager = new ShaderManager();
            ShaderManager.loadShaders(g, sceneManager);
        }
        // surfaceReady is set only after GL state and shaders are in place, so the business loop
        // never starts scenes against a half-set-up context.
        surfaceReady = true;
        sceneManager.getCurrentScene().dispose();
        try {
            Thread.sleep(1);
        } catch (Exception e) {
        }

    }

}
