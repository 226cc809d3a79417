/*
 * Follows an uncaught exception through the app's crash path. A task posted on the main looper
 * throws, and the default handler that MainActivity installed receives it, starts ErrorActivity
 * with a report in the "error" extra, and ends the process. For this test a SecurityManager turns
 * each System.exit into an ExitCalled carrying the status, which exitStatus catches and returns;
 * the previous manager is restored in finally. The report screen is then built twice: once to
 * check the send button's mail intent and once to check that the exit button finishes the
 * activity.
 */
package ixmetec.chronicbrowser.error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Thrown where the app calls System.exit, which would end the test's JVM. */
    static class ExitCalled extends SecurityException {
        /**
         * The status passed to System.exit, read back by exitStatus.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    public void anUncaughtExceptionShowsTheReportWhoseButtonsMailItOrEndTheApp() throws Exception {
        SampleContent.startMainActivity();
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission check, so only exit behaves differently; without
        // the empty checkPermission, ordinary calls in the test could be refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            // Robolectric rethrows an exception from a looper task to the code that idles the
            // looper, so the crash surfaces in the catch below instead of reaching the handler by
            // itself.
            new Handler(Looper.getMainLooper()).post(() -> {
                throw new IllegalStateException("crash in a click");
            });
            try {
                shadowOf(Looper.getMainLooper()).idle();
                // Reached only if the posted task did not throw.
                fail();
            } catch (IllegalStateException crash) {
                // as on a device, the exception goes to the default handler that MainActivity installed
                assertEquals(0, exitStatus(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash)));
            }
            // The report is started from the application context, so its intent is read from the
            // application's shadow, not the activity's.
            Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
            String report = error.getStringExtra("error");
            // The report carries a fixed heading and the exception's toString line.
            assertTrue(report, report.contains("CAUSE OF ERROR") && report.contains("java.lang.IllegalStateException: crash in a click"));

            ErrorActivity errorScreen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
            // The send button also ends the app with status 2; its mail intent is still recorded
            // and is read next.
            assertEquals(2, exitStatus(() -> errorScreen.findViewById(R.id.senderror).performClick()));
            Intent mail = shadowOf(errorScreen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"developer@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            // Lines in the mail body are joined with CRLF, so the exception line follows a \r\n.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\r\njava.lang.IllegalStateException: crash in a click"));

            // A second screen is built because the first one has already run its exit path.
            ErrorActivity secondScreen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
            assertEquals(2, exitStatus(() -> secondScreen.findViewById(R.id.exiterror).performClick()));
            // isFinishing shows that the exit button also finishes the activity before the app
            // ends.
            assertTrue(secondScreen.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * Runs an action that should end the app and returns the status the hooked manager captured;
     * an action that returns normally fails the test.
     */
    private static int exitStatus(Runnable action) {
        try {
            action.run();
        } catch (ExitCalled exit) {
            return exit.status;
        }
        throw new AssertionError("the app did not end");
    }
}
