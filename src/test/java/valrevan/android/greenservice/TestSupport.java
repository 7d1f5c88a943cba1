package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import com.ahmadrosid.svgloader.SvgLoader;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** What the app's host does in the tests and the launcher: one backend stand-in, the main looper, the next screen. */
public final class TestSupport {

    public static final BackendServer BACKEND;

    static {
        // Retrofit delivers its callbacks on the main looper only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // The port comes from the greenservice.port system property, and is 0 when that
            // property is unset.
            BACKEND = BackendServer.start(Integer.getInteger("greenservice.port", 0));
        } catch (java.io.IOException e) {
            // If the start fails, this class cannot be used: every later use of it throws
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        // This is set only after the start, so greenservice.baseUrl holds the bound port.
        System.setProperty("greenservice.baseUrl", BACKEND.baseUrl());
    }

    /**
     * Robolectric gives each test a new application, so a different instance here means a new test
     * whose providers and singletons need setting up again.
     */
    private static Object providersStartedFor;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The 30 s bound makes a condition that never holds fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // The looper is idled before each check, so callbacks already posted run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives the backend and the OkHttp threads time to progress
                // between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app's calls to the backend and its SVG loads end, and their answers reach the screen, within
     * the test that made them, and stops this test's Picasso and waits for its dispatcher thread to end: an
     * answer or image posted to the main looper after the test would run in the next one (even during its
     * set-up), on this test's screens. The next test's Picasso starts with its own application.
     */
    public static void settle() throws ReflectiveOperationException {
        Dispatcher calls = ((OkHttpClient) RetrofitClientInstance.getRetrofitInstance().callFactory()).dispatcher();
        Field svgLoads = SvgLoader.class.getDeclaredField("LOADING");
        svgLoads.setAccessible(true);
        AtomicInteger loading = (AtomicInteger) svgLoads.get(null);
        // Both counts must be zero together. Idling inside waitFor runs the callbacks of calls
        // that have already finished.
        waitFor(() -> calls.queuedCallsCount() + calls.runningCallsCount() == 0 && loading.get() == 0);
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        if (picasso != null) {
            // The singleton is cleared before shutdown, so a later Picasso.get builds a new
            // instance instead of returning the shut-down one.
            singleton.set(null, null);
            picasso.shutdown();
            Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
            dispatcher.setAccessible(true);
            Field thread = dispatcher.getType().getDeclaredField("dispatcherThread");
            thread.setAccessible(true);
            try {
                ((Thread) thread.get(dispatcher.get(picasso))).join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the shutdown and the last answers posted, while this test's screens still
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The array holds it because a
        // lambda cannot assign a local variable.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start the given activity, then creates and shows it as the system would. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return show(expected, intent);
    }

    /** Creates and shows an activity as the system would, after starting the app's content providers once. */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        // An identity check is enough here, since each test has its own application object.
        if (providersStartedFor != RuntimeEnvironment.getApplication()) {
            providersStartedFor = RuntimeEnvironment.getApplication();
            // The authority must match the one the app declares for Picasso's provider.
            Robolectric.setupContentProvider(PicassoProvider.class, "valrevan.android.greenservice.com.squareup.picasso");
            forgetMessageBars();
            // As on a device, the public folders (Download) lie in the external storage, which FileProvider serves.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        }
        // setup() runs create, start, resume and makes the window visible. The idle then runs what
        // these steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Material's SnackbarManager is a process-wide singleton: a message bar of an earlier test keeps
     * it busy for good (its timeout went with that test's looper), and then no new bar would show.
     */
    private static void forgetMessageBars() {
        try {
            Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method getInstance = type.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object manager = getInstance.invoke(null);
            for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(manager, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the activity's window shows. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and all of its children are left out.
        if (!view.isShown()) {
            return;
        }
        // A TextInputLayout keeps its hint itself. Its EditText child adds its own text, or its
        // hint, separately.
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            texts.add(((TextInputLayout) view).getHint().toString());
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, and an empty hint adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
