package id.welbebex.superbros.adventure;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import id.welbebex.superbros.adventure.utils.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone, and the program's start under Robolectric. It builds AndroidLauncher,
 * plays the GL thread's part with a GPU that draws nothing, and gives the game frames at 1/60 s with
 * the main looper kept in step. A finger taps and swipes in the game's 800x480 space (y up), and
 * the BACK key can be pressed.
 *
 * As the start: {@code mvn test -Dtest=Phone -Dplay="dialog yes; wait 2; tap 160 315; wait 3; back"}
 * runs the game, plays the given steps (see play) and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static final int W = 800, H = 480;
    private static final long FRAME_NANOS = 16_666_667L;

    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher launcher;
    public AndroidGraphics graphics;
    private GL20 gl;
    private long touchDown;

    /** Starts the app as a phone does: activity set-up, then the GL surface, which calls create(). */
    public static Phone start() {
        Phone phone = new Phone();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        phone.controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        phone.launcher = phone.controller.get();
        phone.graphics = (AndroidGraphics) phone.launcher.getGraphics();
        phone.gl = gpu();
        phone.graphics.setGL20(phone.gl);
        phone.graphics.onSurfaceCreated((GL10) phone.gl, null);
        phone.graphics.onSurfaceChanged((GL10) phone.gl, W, H);
        return phone;
    }

    /** Starts the app, waits for the menu, agrees to the privacy policy and lets the menu settle. */
    public static Phone agreed() {
        Phone phone = start();
        phone.untilMenu();
        phone.answer(true);
        phone.seconds(2);
        return phone;
    }

    public Main main() {
        return launcher.main;
    }

    /** Main's screen: 0 loading, 1 game, 2 menu. */
    public int screen() {
        return (Integer) read(main(), Main.class, "screen");
    }

    /** The title of the game's own dialog on show, or null when none is. */
    public String dialogTitle() {
        Object dialog = read(main(), Main.class, "dialog");
        return ((Dialog) dialog).hasDialog() ? (String) read(dialog, Dialog.class, "title") : null;
    }

    /** The type (as in Dialog) of the game's own dialog on show, or -1 when none is. */
    public int dialogType() {
        Object dialog = read(main(), Main.class, "dialog");
        return ((Dialog) dialog).hasDialog() ? (Integer) read(dialog, Dialog.class, "type") : -1;
    }

    public void frame() {
        write(graphics, AndroidGraphics.class, "lastFrameTime", System.nanoTime() - FRAME_NANOS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(FRAME_NANOS));
        graphics.onDrawFrame((GL10) gl);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    public void seconds(float s) {
        frames(Math.round(s * 60));
    }

    /**
     * Plays frames until the loading screen has handed over to the menu (at most 30 s). The assets
     * load on a thread of their own, so each frame leaves it a millisecond and the limit is real time.
     */
    public void untilMenu() {
        for (long end = System.nanoTime() + 30_000_000_000L; screen() != Main.MENU && System.nanoTime() < end; ) {
            frame();
            LockSupport.parkNanos(1_000_000);
        }
        seconds(1f);
    }

    /** A finger down for three frames and up again, at a point of the 800x480 space, y up. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(3);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /** Holds the finger down at a point for the given seconds. */
    public void hold(float x, float y, float s) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        seconds(s);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /**
     * A finger drawn from one point to another over half a second. Its frames are paced by the wall
     * clock too, since libGDX times finger moves by it (a fling's speed).
     */
    public void swipe(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= 30; i++) {
            try {
                Thread.sleep(FRAME_NANOS / 1_000_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 30, y1 + (y2 - y1) * i / 30);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) touchDown = now;
        MotionEvent event = MotionEvent.obtain(touchDown, now, action, x * graphics.getWidth() / W,
                (H - y) * graphics.getHeight() / H, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** BACK down for two frames, then up. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(2);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /**
     * Runs a lifecycle step (pause, stop, destroy...) while another thread draws frames, as the GL
     * thread does on a phone: libGDX waits in such steps for a frame to take them.
     */
    public void lifecycle(Runnable step) {
        AtomicBoolean drawing = new AtomicBoolean(true);
        Thread glThread = new Thread(() -> {
            while (drawing.get()) {
                write(graphics, AndroidGraphics.class, "lastFrameTime", System.nanoTime() - FRAME_NANOS);
                graphics.onDrawFrame((GL10) gl);
                Thread.yield();
            }
        }, "GLThread");
        glThread.start();
        try {
            step.run();
        } finally {
            drawing.set(false);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive or the negative button of the Android dialog on show, then a frame. */
    public void answer(boolean yes) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        frames(2);
    }

    /**
     * Plays a line of steps: "wait S", "tap X Y", "hold X Y S", "swipe X1 Y1 X2 Y2", "back", "frames N", and
     * "dialog yes" or "dialog no" for the Android dialog on show.
     */
    public void play(String steps) {
        for (String step : steps.split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "wait": seconds(Float.parseFloat(w[1])); break;
                case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "hold": hold(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
                case "swipe": swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "back": back(); break;
                case "frames": frames(Integer.parseInt(w[1])); break;
                case "dialog": answer(w[1].equals("yes")); break;
                case "": break;
                default: throw new IllegalArgumentException("Unknown step: " + step);
            }
            System.out.println("PHONE after '" + step.trim() + "': screen " + screen() + ", coins " + main().game.score);
        }
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Phone phone = start();
        phone.untilMenu();
        phone.play(System.getProperty("play", "wait 3"));
    }

    /** The GPU: hands out ids, reports shaders compiled and linked, and draws nothing. */
    private static GL20 gpu() {
        AtomicInteger ids = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glCreateShader") || name.equals("glCreateProgram") || name.matches("glGen[A-Z][a-z]+[^s]"))
                        return ids.getAndIncrement();
                    if (name.matches("glGen[A-Z][a-z]+s") && args.length == 2 && args[1] instanceof IntBuffer) {
                        IntBuffer buffer = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) buffer.put(buffer.position() + i, ids.getAndIncrement());
                        return null;
                    }
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        int pname = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? GL20.GL_TRUE : 0);
                        return null;
                    }
                    if (name.equals("glGetString")) return "OpenGL ES 2.0";
                    if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("toString")) return "GPU stand-in";
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    return null;
                });
    }

    static Object read(Object target, Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object target, Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
