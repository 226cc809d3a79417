import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.TempDirectory;

/**
 * The host of ./start, not a test (surefire does not pick it; only the Maven profile "start" compiles it).
 * It runs the Application and the launcher Activity that src/main/AndroidManifest.xml declares under
 * Robolectric, delivers the actions of a file to them, and after each one prints the texts on screen and the
 * Intents started, and writes the screen as a PNG. System properties: start.actions (the actions file),
 * start.home (the app's storage), start.shots (the PNGs; start.shots/.finished marks a run that was not ended
 * by System.exit), start.offline (true: the device has no network connection).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartHost.HtmlWebView.class, StartHost.DeviceSleep.class})
public class StartHost {
    private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>");
    private static final long STEP = 50, SETTLE = 500, START_SETTLE = 2000, LONG_PRESS = 1000;
    private static final List<String> ACTIONS =
            List.of("click", "longclick", "clicktext", "link", "menu", "type", "key", "tap", "drag", "rotate", "wait", "shot");

    public static void main(String[] args) throws IOException {
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure f : result.getFailures()) {
            System.out.println("host error: " + f.getTrace());
        }
        Files.writeString(Paths.get(System.getProperty("start.shots"), ".finished"), "");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's temporary directory, pinned: the app's data and storage dirs live in start.home. */
    static class PinnedDirectory extends TempDirectory {
        private final Path home;

        PinnedDirectory(Path home) {
            this.home = home;
        }

        @Override
        public Path create(String name) {
            return createIfNotExists(name);
        }

        @Override
        public Path createIfNotExists(String name) {
            try {
                return Files.createDirectories(home.resolve(name));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Robolectric's WebView shows nothing: here it lays out the HTML that it was last given as styled text
     * (Html.fromHtml), so that the PNGs and the printed texts show it.
     */
    @Implements(WebView.class)
    public static class HtmlWebView extends ShadowWebView {
        @RealObject private WebView web;

        private StaticLayout layout(int width) {
            if (html(web).isEmpty() || width <= 0) return null;
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(16 * web.getResources().getDisplayMetrics().density);
            paint.setColor(styleColor(web, "body", Color.BLACK)); // the colours of the page's style, else a browser's
            paint.linkColor = styleColor(web, "a", 0xFF1565C0);
            CharSequence text = Html.fromHtml(html(web), Html.FROM_HTML_MODE_COMPACT);
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        }

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = View.MeasureSpec.getSize(widthSpec);
            StaticLayout layout = layout(width);
            int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY || layout == null
                    ? View.MeasureSpec.getSize(heightSpec) : layout.getHeight();
            ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension",
                    ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
        }

        /** The frame that the layout gives it (WebView hands it to its engine). */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return Shadow.directlyOn(web, View.class, "setFrame", ClassParameter.from(int.class, left),
                    ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        /** Takes every touch that starts on it, as a device's WebView does; a touch on the page's text is on no link. */
        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
            }
            return true;
        }

        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            StaticLayout layout = layout(web.getWidth());
            if (layout != null) layout.draw(canvas);
        }
    }

    /**
     * The device's clock, but SystemClock.sleep off the main thread takes its time, as on a device (Robolectric's
     * only moves its clock on, so a background loop that sleeps between steps would spin).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class DeviceSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A line that the host cannot deliver: reported, and the run goes on. */
    static class ActionError extends RuntimeException {
        ActionError(String message) {
            super(message);
        }
    }

    private Application app;
    private ActivityController<? extends Activity> controller;
    private int toastsSeen, shotNumber;

    @Test
    public void run() throws Exception {
        File actions = new File(System.getProperty("start.actions", ""));
        List<String> lines = actions.isFile() ? Files.readAllLines(actions.toPath()) : Collections.emptyList();
        if (!actions.isFile()) System.out.println("no actions file: the first screen only");
        Path home = Paths.get(System.getProperty("start.home"));
        RuntimeEnvironment.setTempDirectory(new PinnedDirectory(home));
        // The device's storage: the app's dirs in start.home report the free space of the disk that holds them.
        int blocks = (int) Math.min(Integer.MAX_VALUE, home.toFile().getUsableSpace() / 4096);
        ShadowStatFs.registerStats(home.toFile(), blocks, blocks, blocks);
        try {
            app = RuntimeEnvironment.getApplication();
            if (Boolean.getBoolean("start.offline")) {
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            System.out.println("application " + app.getClass().getName());
            // An app's System.exit ends this JVM at once: the Intents that it started just before are printed on the way out.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (!new File(System.getProperty("start.shots"), ".finished").exists()) printStartedIntents();
            }));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                System.out.println("the manifest declares no launcher activity");
                return;
            }
            System.out.println("launcher activity " + launch.getComponent().getClassName());
            controller = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            controller.windowFocusChanged(true); // as on a device: the shown activity's window has the focus
            pass(START_SETTLE);
        } catch (Throwable e) {
            crashed(e);
            return;
        }
        if (report("start")) return;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                perform(line);
                pass(SETTLE);
            } catch (ActionError e) {
                System.out.println("  action error: " + e.getMessage());
            } catch (Throwable e) {
                crashed(e);
                return;
            }
            if (report(line.startsWith("shot ") ? line.substring(5).trim() : line)) return;
        }
        QueuedWork.waitToFinish();
        System.out.println("run finished");
    }

    private void perform(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? line.split("\\s+", 2)[1] : "";
        String[] p = line.split("\\s+");
        if (!ACTIONS.contains(w[0])) throw new ActionError("unknown action " + w[0]);
        int needed = w[0].equals("drag") ? 4 : w[0].equals("tap") ? 2 : w[0].equals("rotate") ? 0 : 1;
        if (p.length <= needed) throw new ActionError(w[0] + " needs " + needed + " argument(s)");
        switch (w[0]) {
            case "click":
                press(view(w[1]), STEP);
                break;
            case "longclick":
                press(view(w[1]), w.length > 2 ? (long) num(p, 2) : LONG_PRESS);
                break;
            case "clicktext":
                press(viewWithText(arg), STEP);
                break;
            case "link":
                link(arg);
                break;
            case "menu":
                menu(id(w[1]));
                break;
            case "type":
                type(view(w[1]), w.length > 2 ? w[2] : "");
                break;
            case "key":
                key(w[1]);
                break;
            case "tap":
                drag(num(p, 1), num(p, 2), num(p, 1), num(p, 2), 0);
                break;
            case "drag":
                drag(num(p, 1), num(p, 2), num(p, 3), num(p, 4), 10);
                break;
            case "rotate":
                rotate();
                break;
            case "wait":
                pass((long) num(p, 1));
                break;
            default: // shot: the report only
                break;
        }
    }

    // ---- time

    /** Lets ms pass: the main looper runs its due work while background threads run in real time. */
    private void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms && ended() == null; t += STEP) {
            long step = Math.min(STEP, ms - t);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Why the app has ended, or null while it runs. */
    private String ended() {
        if (ShadowProcess.wasKilled(Process.myPid())) return "Process.killProcess";
        Activity a = controller.get();
        if (a.isFinishing() || a.isDestroyed()) return "activity finished";
        return null;
    }

    /** A throwable that reached the host goes to the app's uncaught-exception handler, as on a device. */
    private void crashed(Throwable e) {
        System.out.println("app crashed:");
        e.printStackTrace(System.out);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) handler.uncaughtException(Thread.currentThread(), e);
        System.out.println("app ended (crash)");
    }

    // ---- windows and views

    /** The visible windows' root views, back to front; the activity's window first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) roots.add(root);
        }
        // The activity's window lies under its dialogs, also under those shown before it was added (in onCreate).
        if (roots.remove(decor())) roots.add(0, decor());
        return roots;
    }

    private View decor() {
        return controller.get().getWindow().getDecorView();
    }

    /** Where a window lies on the screen, placed by its gravity as the window manager places it. */
    private Rect frame(View root) {
        View decor = decor();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        if (root == decor || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return screen;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect out = new Rect();
        Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, out);
        return out;
    }

    private static List<View> tree(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), out);
        }
        return out;
    }

    /** The shown views of all windows, front window first. */
    private List<View> shownViews() {
        List<View> views = new ArrayList<>();
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots) {
            for (View v : tree(root, new ArrayList<>())) if (v.isShown()) views.add(v);
        }
        return views;
    }

    /** An R.id name (android:NAME for the framework's ids) as its number. */
    private int id(String name) {
        boolean framework = name.startsWith("android:");
        int id = app.getResources().getIdentifier(framework ? name.substring(8) : name, "id",
                framework ? "android" : app.getPackageName());
        if (id == 0) throw new ActionError("no R.id." + name);
        return id;
    }

    private View view(String name) {
        int id = id(name);
        for (View v : shownViews()) if (v.getId() == id) return v;
        throw new ActionError("no shown view " + name);
    }

    private View viewWithText(String text) {
        for (View v : shownViews()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        }
        throw new ActionError("no shown view with the text \"" + text + "\"");
    }

    // ---- input

    private static void touch(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Presses the middle of a view, holds it for ms while time passes, and releases it. */
    private void press(View v, long ms) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        if (v instanceof WebView && v.getHeight() == 0) {
            // a WebView that wraps its page has no height here, so it gets the touch itself
            root = v;
            x = v.getWidth() / 2f;
            y = 0;
        }
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        pass(ms);
        touch(root, down, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Touches the window at a screen point (the front one, unless a touch outside it goes through to the one
     * behind, FLAG_NOT_TOUCH_MODAL) and moves to a second one in the given number of moves.
     */
    private void drag(float x1, float y1, float x2, float y2, int moves) throws InterruptedException {
        List<View> roots = windows();
        int front = roots.size() - 1;
        while (front > 0 && !frame(roots.get(front)).contains((int) x1, (int) y1)
                && roots.get(front).getLayoutParams() instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) roots.get(front).getLayoutParams()).flags
                        & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0) {
            front--;
        }
        View root = roots.get(front);
        Rect f = frame(root);
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x1 - f.left, y1 - f.top);
        for (int i = 1; i <= moves; i++) {
            pass(20);
            touch(root, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves - f.left, y1 + (y2 - y1) * i / moves - f.top);
        }
        pass(STEP);
        touch(root, down, MotionEvent.ACTION_UP, x2 - f.left, y2 - f.top);
    }

    private void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new ActionError("no key " + name);
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        long down = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        root.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /** Types into an EditText, or into the EditText inside a view such as a SearchView. */
    private void type(View v, String text) {
        EditText edit = null;
        for (View d : tree(v, new ArrayList<>())) {
            if (d instanceof EditText && d.isShown()) {
                edit = (EditText) d;
                break;
            }
        }
        if (edit == null) throw new ActionError("no shown text field in " + app.getResources().getResourceEntryName(v.getId()));
        edit.requestFocus();
        edit.setText(text);
        edit.setSelection(edit.length());
    }

    /** Taps the link with that text in a shown WebView, front window first: the WebViewClient takes it, or the WebView loads it. */
    private void link(String text) {
        for (View v : shownViews()) {
            if (!(v instanceof WebView)) continue;
            WebView web = (WebView) v;
            for (Matcher m = LINK.matcher(html(web)); m.find(); ) {
                if (!Html.fromHtml(m.group(2), Html.FROM_HTML_MODE_LEGACY).toString().trim().equalsIgnoreCase(text)) continue;
                String url = Html.fromHtml(m.group(1), Html.FROM_HTML_MODE_LEGACY).toString();
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
                return;
            }
        }
        throw new ActionError("no shown link with the text \"" + text + "\"");
    }

    /** Selects an item of the toolbar's menu, else of the activity's options menu. */
    private void menu(int id) {
        for (View v : shownViews()) {
            Menu menu = v instanceof androidx.appcompat.widget.Toolbar ? ((androidx.appcompat.widget.Toolbar) v).getMenu()
                    : v instanceof android.widget.Toolbar ? ((android.widget.Toolbar) v).getMenu() : null;
            if (menu != null && menu.findItem(id) != null) {
                if (!menu.findItem(id).isVisible()) throw new ActionError("the menu item is hidden");
                menu.performIdentifierAction(id, 0);
                return;
            }
        }
        if (!shadowOf(controller.get()).clickMenuItem(id)) throw new ActionError("no menu item " + app.getResources().getResourceEntryName(id));
    }

    /** Turns the device to the other orientation; the activity handles it or is recreated, as its manifest says. */
    private void rotate() {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        Activity before = controller.get();
        controller.configurationChange();
        if (controller.get() != before) controller.visible().windowFocusChanged(true);
    }

    private static float num(String[] w, int i) {
        try {
            return Float.parseFloat(w[i]);
        } catch (NumberFormatException e) {
            throw new ActionError("not a number: " + w[i]);
        }
    }

    // ---- output

    /** Prints the screen's texts, the new toasts and the Intents started, and writes the screen as a PNG. */
    private boolean report(String action) throws IOException {
        View decor = decor();
        for (View root : windows()) {
            System.out.println(root == decor ? "  screen:" : isDialog(root) ? "  dialog:" : "  popup:");
            for (View v : tree(root, new ArrayList<>())) {
                if (v instanceof TextView && v.isShown()) printText((TextView) v);
                if (v instanceof WebView && v.isShown()) printPage((WebView) v);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text");
            System.out.println("  toast: \"" + (text != null ? text : "(custom view)") + "\"");
        }
        printStartedIntents();
        shot(action);
        String end = ended();
        if (end == null) return false;
        System.out.println("app ended (" + end + ")");
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        QueuedWork.waitToFinish();
        return true;
    }

    private void printStartedIntents() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) System.out.println("  activity started: " + describe(i));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) System.out.println("  service started: " + describe(i));
    }

    private static boolean isDialog(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    private void printText(TextView v) {
        String text = v.getText().toString();
        boolean hint = text.isEmpty() && v instanceof EditText && v.getHint() != null;
        if (text.isEmpty() && !hint) return;
        String kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            String cls = p.getClass().getName();
            if (cls.contains("Snackbar")) kind = "snackbar";
            if (cls.endsWith(".Toolbar")) kind = "toolbar";
        }
        System.out.println("    " + kind + idName(v) + (hint ? " (hint) \"" + v.getHint() : " \"" + text) + "\"");
    }

    /** "#" and the name of a view's id; "" for a view without one, or with an id made in code. */
    private String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : "#" + app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The text of the HTML that a WebView last loaded, links as [text](target), pictures as [picture src]. */
    private void printPage(WebView v) {
        String text = LINK.matcher(html(v)).replaceAll("[$2]($1)")
                .replaceAll("(?is)<img\\s[^>]*src=\"([^\"]*)\"[^>]*>", "[picture $1] ");
        text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
        if (text.isEmpty()) return;
        System.out.println("    page" + idName(v) + " \"" + (text.length() > 600 ? text.substring(0, 600) + "…" : text) + "\"");
    }

    /** The HTML that a WebView was last given, without its head, style sheets and scripts ("" before any). */
    private static String html(WebView v) {
        return page(v).replaceAll("(?is)<(head|style|script)\\b.*?</\\1>", "");
    }

    private static String page(WebView v) {
        ShadowWebView s = shadowOf(v);
        return s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().data
                : s.getLastLoadData() != null ? s.getLastLoadData().data : "";
    }

    /** The colour that the page's style sheet gives the elements of a selector (as "body { color: #eeeeee; }"), or the fallback. */
    private static int styleColor(WebView v, String selector, int fallback) {
        Matcher m = Pattern.compile("(?is)<style\\b[^>]*>(?:[^<]*?[};\\s])?" + selector
                + "\\s*\\{[^}]*?(?<![-\\w])color\\s*:\\s*(#?\\w+)").matcher(page(v));
        return m.find() ? Color.parseColor(m.group(1)) : fallback;
    }

    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder();
        if (i.getAction() != null) s.append("action=").append(i.getAction()).append(' ');
        if (i.getData() != null) s.append("data=").append(i.getData()).append(' ');
        if (i.getComponent() != null) s.append("class=").append(i.getComponent().getClassName()).append(' ');
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                s.append("extra ").append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append(' ');
            }
        }
        return s.toString().trim();
    }

    /** Draws the activity's window, and the other windows (dialogs) on top of it, into start.shots/NN-action.png. */
    private void shot(String action) throws IOException {
        View decor = decor();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect f = frame(root);
            canvas.save();
            canvas.translate(f.left, f.top);
            root.draw(canvas);
            canvas.restore();
        }
        String name = String.format("%02d-%s.png", shotNumber++, action.replaceAll("[^A-Za-z0-9_]+", "-").replaceAll("^-|-$", ""));
        File file = new File(System.getProperty("start.shots"), name.length() > 60 ? name.substring(0, 56) + ".png" : name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  shot: " + file.getPath());
    }
}
