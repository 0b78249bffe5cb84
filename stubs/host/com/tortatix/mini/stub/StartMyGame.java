/*
 * Stand-in for the device and launcher that host the app: Robolectric runs MyGame as a first-time user opens it,
 * with the stand-in update file server and voice server running on this machine, starts each activity the app
 * asks for and hands its result back, and prints what each screen shows (texts and [buttons]) as it comes up.
 * Dialog buttons are pressed by their text: -Dpress=同意,... in order; without it the first of 同意/确定/是/继续/重试.
 * Start: mvn -q test -Dtest=StartMyGame
 */
package com.tortatix.mini.stub;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.tortatix.mini.kof97.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartMyGame {
    private static final List<String> DEFAULT_PRESS = Arrays.asList("同意", "确定", "是", "继续", "重试");

    private final Deque<String> press = new ArrayDeque<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Object> shown = new HashSet<>();
    private final Map<Activity, String> screens = new HashMap<>();

    static class Ended extends SecurityException {
    }

    @Test
    public void start() throws Exception {
        String answers = System.getProperty("press", "");
        for (String a : answers.split(",")) {
            if (!a.trim().isEmpty()) press.add(a.trim());
        }
        UpdateFileServer.start(UpdateFileServer.DEFAULT_PORT, new File(UpdateFileServer.DEFAULT_FOLDER));
        VoiceServer.start(VoiceServer.DEFAULT_CONTROL_PORT, VoiceServer.DEFAULT_STORE_PORT);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes here, unlike a plain SecurityManager, which refuses
            // what the installed policy does not grant; checkExit throws Ended, so System.exit
            // ends only this run.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Ended();
            }
        });
        try {
            // the device: OpenGL ES 2.0, as the game view needs
            ConfigurationInfo gl = new ConfigurationInfo();
            gl.reqGlEsVersion = 0x20000;
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setDeviceConfigurationInfo(gl);
            System.out.println("== launching MyGame");
            stack.push(Robolectric.buildActivity(MyGame.class).setup());
            // the app's own timers and threads run in real time: the main looper's clock keeps pace with them
            for (int step = 0; step < 1200 && !gameUp() && !stack.peekLast().get().isFinishing(); step++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                showScreens();
            }
            showScreens();
            System.out.println(gameUp() ? "== the game view is up; the native game takes over from here"
                    : stack.peekLast().get().isFinishing() ? "== the app closed" : "== stopped waiting");
        } catch (Ended e) {
            System.out.println("== the app ended itself (System.exit)");
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private boolean gameUp() {
        return GameApp.getApp() != null && GameApp.getApp().mGLView != null;
    }

    private void showScreens() {
        Activity top = stack.peek().get();
        Intent next = shadowOf(top.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                // A component not on this class path is not started here; Android would start
                // another app's activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.peek().pause();
                stack.push(Robolectric.buildActivity(cls, next).setup());
                top = stack.peek().get();
            } catch (ClassNotFoundException e) {
                System.out.println("== (not an app screen) " + next);
            }
        } else if (next != null) {
            // An intent with no component is only printed here; on a device the system resolves it
            // to an app that handles it.
            System.out.println("== (the app asked the system for) " + next);
        }
        StringBuilder screen = new StringBuilder();
        print(top.getWindow().getDecorView(), "   ", screen);
        if (!screen.toString().equals(screens.put(top, screen.toString()))) {
            System.out.print("== screen " + top.getClass().getSimpleName() + "\n" + (screen.length() > 0 ? screen : "   (blank)\n"));
        }
        if (top.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = stack.pop();
            System.out.println("== " + top.getClass().getSimpleName() + " closed");
            Activity caller = stack.peek().get();
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            done.pause().stop().destroy();
            stack.peek().resume();
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            View root = dialog.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            print(root, "   ", text);
            System.out.print("== dialog\n" + text);
            Button button = choose(root);
            if (button != null) {
                System.out.println("   -> press [" + button.getText() + "]");
                button.performClick();
            }
        }
    }

    private Button choose(View root) {
        if (!press.isEmpty()) {
            Button b = find(root, press.poll());
            if (b != null) return b;
        }
        for (String text : DEFAULT_PRESS) {
            Button b = find(root, text);
            if (b != null) return b;
        }
        return null;
    }

    private static Button find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = find(g.getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void print(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Button) {
            out.append(indent).append('[').append(((Button) v).getText()).append("]\n");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append(indent).append(t).append('\n');
        } else if (v instanceof ImageView) {
            out.append(indent).append("(image)\n");
        } else if (v instanceof android.view.SurfaceView) {
            out.append(indent).append('(').append(v.getClass().getSimpleName()).append(")\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent, out);
        }
    }
}
