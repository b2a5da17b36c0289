package com.veltanix.android.xtrans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.feature.user.User;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a person would: starts screens, waits for replies, reads texts. */
public class AppDriver {

    private static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /**
     * Call before each test: the API stand-in runs with fresh data, and the app's static
     * singletons and the default EventBus start empty, as they do in a new process.
     */
    public static ApiServer reset() throws Exception {
        ApiServer server = ApiServer.start();
        server.reset();
        open.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        String app = "com/veltanix/android/xtrans/BaseApplication.class";
        Path classes = new File(ClassLoader.getSystemResource(app).toURI()).toPath().getParent().getParent().getParent().getParent().getParent();
        try (java.util.stream.Stream<Path> files = Files.walk(classes.resolve("com/veltanix"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace('/', '.').replace(".class", "");
                for (Field field : Class.forName(name, false, AppDriver.class.getClassLoader()).getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()
                            && field.getName().startsWith("mInstance")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        return server;
    }

    /** Stores the user and their own passenger entry (id 0) as the intro does, with the intro done. */
    public static Realm storeUser(String firstName, String lastName, String email) {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        User user = new User();
        user.setFirst_name(firstName);
        user.setLast_name(lastName);
        user.setEmail(email);
        user.setPhone("08123456789");
        PenumpangRealm penumpang = new PenumpangRealm();
        penumpang.setFirst_name(firstName);
        penumpang.setLast_name(lastName);
        realm.beginTransaction();
        realm.copyToRealm(user);
        realm.copyToRealm(penumpang);
        realm.commitTransaction();
        RuntimeEnvironment.getApplication().getSharedPreferences("private_pref", 0).edit()
                .putInt("com.veltanix.android.tiketux-1", 1).commit();
        return realm;
    }

    /** Runs the main looper, advancing its clock, until the condition holds; false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 15000)) throw new AssertionError("timed out");
    }

    /**
     * Creates, starts and resumes the activity the intent names, and makes it visible; then ends
     * the activities that finished before it, as the system would.
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        for (ActivityController<? extends Activity> o : open) {
            if (o.get().isFinishing() && !o.get().isDestroyed()) o.pause().stop().destroy();
        }
        open.add(controller);
        return controller.get();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity; its intent. */
    public static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Waits for the app to start an activity, then launches it. */
    public static Activity follow() throws ClassNotFoundException {
        return launch(started());
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static boolean shows(Activity activity, String text) {
        for (String t : texts(activity)) if (t.contains(text)) return true;
        return false;
    }
}
