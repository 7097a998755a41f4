package net.dravavan.android.imsmediaplayer.omniplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.RendererLoaderActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.ContentServerStandIn;

/**
 * The device side of the player's tests: starts the content-server stand-in with the sample data, launches
 * the activities and services the player starts, hands results back, lets time pass on the main looper and
 * tells what the screen shows. Robolectric renders no GL surface, so the host answers the renderer check.
 */
public class Host {

    public final ContentServerStandIn server = new ContentServerStandIn(new File("stubs/data"));
    public final String serverUrl;
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<Class<?>, Service> mServices = new HashMap<>();
    private final Map<Activity, Activity> mCallers = new HashMap<>();
    /** Every activity class started so far, in order. */
    public final List<Class<?>> started = new ArrayList<>();

    public Host() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        // A thread left from an earlier test may have fixed the external folders under that test's own.
        for (String dir : new String[]{"EXTERNAL_CACHE_DIR", "EXTERNAL_FILES_DIR"}) ReflectionHelpers.setStaticField(ShadowEnvironment.class, dir, null);
        freshProcess();
        serverUrl = server.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PlayerActivity binds SignalRService: created and bound when asked, destroyed when unbound, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's singletons would outlive a test as they
     * never outlive a process on a device: each test starts with them unset, as a new process does, and the
     * settings set up again as PlayerApp.onCreate does (PreferencesManager last, as others read it).
     */
    private static void freshProcess() throws Exception {
        Path classes = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> walk = Files.walk(classes)) {
            names = walk.map(f -> classes.relativize(f).toString()).filter(n -> n.endsWith(".class")
                    && (n.startsWith("net") || n.startsWith("lanlarel"))).map(n -> n.replace(".class", "").replace(File.separatorChar, '.'))
                    .sorted(Comparator.comparing(n -> n.endsWith("PreferencesManager"))).collect(Collectors.toList());
        }
        for (String name : names) {
            if (name.equals(PlayerApp.class.getName())) continue;
            for (Field field : Class.forName(name, false, Host.class.getClassLoader()).getDeclaredFields()) {
                int mod = field.getModifiers();
                String type = field.getType().getName();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (type.startsWith("net.dravavan") || type.startsWith("lanlarel"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PreferencesManager.init(RuntimeEnvironment.getApplication());
    }

    /** Starts the player as the launcher does. */
    public SplashActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return (SplashActivity) start(intent, null);
    }

    /** Lets the given time pass, running what the player posts, starts and finishes meanwhile. */
    public void run(long millis) throws Exception {
        run(millis, 20);
    }

    /** Lets the given time pass at once on the main looper, for waits in which nothing goes over the network. */
    public void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /** The same in real time, for work the player times on its own threads. */
    public void runReal(long millis) throws Exception {
        run(millis, 100);
    }

    private void run(long millis, long sleepPerStep) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(sleepPerStep);
            step(100);
        }
    }

    /**
     * Runs the main looper's tasks due within the time one at a time and hands over what each one
     * started before the next runs, as the system delivers a started service ahead of later
     * messages.
     */
    private void step(long millis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end; ) {
            looper.runOneTask();
            pump();
        }
        looper.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
        pump();
    }

    /** Lets time pass until the screen shows the text, at most the given time; tells whether it did. */
    public boolean showsWithin(String text, long millis) throws Exception {
        return within(() -> screen().contains(text), millis);
    }

    /** Lets time pass until the condition holds, at most the given time; tells whether it did. */
    public boolean within(BooleanSupplier condition, long millis) throws Exception {
        return within(condition, millis, 20);
    }

    /** The same in real time, for conditions that the player's own threads bring about (streams and their timeouts). */
    public boolean withinReal(BooleanSupplier condition, long millis) throws Exception {
        return within(condition, millis, 100);
    }

    private boolean within(BooleanSupplier condition, long millis, long sleepPerStep) throws Exception {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) run(100, sleepPerStep);
        return condition.getAsBoolean();
    }

    private void pump() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        // Started activities are recorded for the whole app; the one in front is taken as the caller.
        // Other apps' screens (settings, launcher, device admin) are not started here.
        while ((next = app.getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) start(next, top());
        }
        while ((next = app.getNextStartedService()) != null) startService(next);
        MediaViews.play(top());
        for (ActivityController<? extends Activity> c : new ArrayList<>(mActivities)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean wasTop = c.get() == top(true);
                c.pause().stop().destroy();
                mActivities.remove(c);
                Activity caller = mCallers.remove(c.get());
                ActivityController<? extends Activity> below = controller(top());
                if (wasTop && below != null) {
                    below.restart();
                    if (caller == below.get()) {
                        shadowOf(caller).receiveResult(new Intent(caller, c.get().getClass()),
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                    below.resume().postResume();
                }
            }
        }
    }

    private Activity start(Intent intent, Activity caller) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = controller(top());
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (below != null && !below.get().isFinishing()) below.stop();
        mActivities.add(c);
        started.add(cls);
        if (caller != null) mCallers.put(c.get(), caller);
        if (c.get() instanceof RendererLoaderActivity) answerRendererCheck(c.get());
        return c.get();
    }

    private void answerRendererCheck(Activity activity) throws Exception {
        Field field = RendererLoaderActivity.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? "host GPU" : null);
        ((GLSurfaceView.Renderer) field.get(activity)).onSurfaceCreated(gl, null);
    }

    /** Starts (or starts again) the service the intent names, as the system does. */
    public void startService(Intent intent) throws Exception {
        service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).onStartCommand(intent, 0, 1);
    }

    /** The running instance of a service, created as the system creates it when first needed. */
    public Service service(Class<? extends Service> cls, Intent intent) {
        Service service = mServices.get(cls);
        if (service == null) {
            service = Robolectric.buildService(cls, intent).create().get();
            mServices.put(cls, service);
        }
        return service;
    }

    /** The user leaves the activity in front for another app, or comes back to it. */
    public void background() {
        controller(top()).pause().stop();
    }

    public void foreground() {
        controller(top()).restart().resume().postResume();
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity top() {
        return top(false);
    }

    private Activity top(boolean finishingToo) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (finishingToo || !mActivities.get(i).get().isFinishing()) return mActivities.get(i).get();
        }
        return null;
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : mActivities) if (c.get() == activity) return c;
        return null;
    }

    /** What the screen shows: the top activity, its fragments and its visible texts. */
    public String screen() {
        Activity top = top();
        if (top == null) return "(no activity)";
        StringBuilder sb = new StringBuilder(top.getClass().getSimpleName());
        for (android.app.Fragment f : top.getFragmentManager().getFragments()) sb.append(" +").append(f.getClass().getSimpleName());
        if (top instanceof FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                sb.append(" +").append(f.getClass().getSimpleName());
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    texts(((DialogFragment) f).getDialog().getWindow().getDecorView(), sb);
                } else if (f.getView() != null) {
                    texts(f.getView(), sb);
                }
            }
        }
        texts(top.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Starts the app and configures it as the player DEMO1, as on a first start. */
    public void configure() throws Exception {
        launch();
        run(1000);
        fillConfig("DEMO1");
        run(5000);
    }

    /** Fills the config dialog on screen as a user does: the stand-in as local server, and the player name. */
    public void fillConfig(String player) {
        View dialog = configDialog();
        ((CheckBox) dialog.findViewById(R.id.localServerCheckBox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.localServerUrlEditText)).setText(serverUrl.replace("http://", ""));
        ((EditText) dialog.findViewById(R.id.machineNameEditText)).setText(player);
        dialog.findViewById(R.id.okTextView).performClick();
    }

    /** The config dialog's view when it shows, else null. */
    public View configDialog() {
        if (!(top() instanceof FragmentActivity)) return null;
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.machineNameEditText) != null) return f.getView();
        }
        return null;
    }

    /** A Retrofit callback that counts the answers, successes and failures alike. */
    public static Callback<Response> counting(AtomicInteger answers) {
        return new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                answers.incrementAndGet();
            }

            @Override
            public void failure(RetrofitError error) {
                answers.incrementAndGet();
            }
        };
    }

    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();

    /**
     * Routes a host that the code names (https://host/...) to a stand-in on this machine (base + /...), from
     * the test's side: the JVM's URL handlers for http and https are wrapped once, other hosts go on as before.
     */
    public static synchronized void route(String host, String base) throws Exception {
        if (ROUTES.isEmpty()) {
            Field field = URL.class.getDeclaredField("handler");
            field.setAccessible(true);
            Map<String, URLStreamHandler> plain = new HashMap<>();
            for (String protocol : new String[]{"http", "https"}) plain.put(protocol, (URLStreamHandler) field.get(new URL(protocol + "://x")));
            URL.setURLStreamHandlerFactory(protocol -> !plain.containsKey(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String to = ROUTES.get(u.getHost());
                    return to != null ? new URL(to + u.getFile()).openConnection()
                            : new URL(null, u.toExternalForm(), plain.get(protocol)).openConnection();
                }
            });
        }
        ROUTES.put(host, base);
    }

    /** Ends the test's process: its services are destroyed (freeing what they hold, e.g. WebService's port 8080). */
    public void close() {
        // The services end with the process, freeing what they hold (WebService's port 8080).
        for (Service service : mServices.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
            }
        }
        server.stop();
    }
}
