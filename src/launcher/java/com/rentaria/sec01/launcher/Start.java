package com.rentaria.sec01.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts one of the two programs on the device that a file describes, then plays the user's steps:
 * <pre>
 *   app  DEVICE-FILE STEP...   the app (ItemListActivity); see AppSession for the steps
 *   host DEVICE-FILE CALL...   the Flutter host (MainActivity); see HostSession for the calls
 * </pre>
 * Robolectric runs code only under a JUnit runner, so main hands the arguments over in system
 * properties and runs the session class with JUnitCore.
 */
public class Start {
    public static void main(String[] args) {
        if (args.length < 2 || !Arrays.asList("app", "host").contains(args[0]) || !new File(args[1]).isFile()) {
            System.err.println("usage: start app|host DEVICE-FILE [STEP...]");
            System.exit(2);
        }
        System.setProperty("start.device", new File(args[1]).getAbsolutePath());
        System.setProperty("start.steps", String.join("\n", Arrays.copyOfRange(args, 2, args.length)));
        Result result = new JUnitCore().run(args[0].equals("app") ? AppSession.class : HostSession.class);
        for (Failure failure : result.getFailures()) {
            // A slip in the device file or the steps needs no trace.
            Throwable e = failure.getException();
            System.err.println(e instanceof IllegalArgumentException || e instanceof IOException ? e.toString() : failure.getTrace());
        }
        // The Kotlin Worker thread is not a daemon, so the JVM would not end by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Puts the device file into Robolectric and gives the steps from the command line.
     */
    static List<String> installDevice() throws Exception {
        DeviceFile.read(new File(System.getProperty("start.device"))).install(RuntimeEnvironment.getApplication());
        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty("start.steps").split("\n")) {
            if (!step.isEmpty()) {
                steps.add(step);
            }
        }
        return steps;
    }

    /**
     * Prints the intents started since the last call that leave the app, and gives the others. The
     * permission dialog's intent is kept for checkPermissionRequest.
     */
    static List<Intent> startedIntents() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> own = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                own.add(intent);
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                asked = intent;
            } else {
                System.out.println("leaves the app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
            }
        }
        return own;
    }

    private static Intent asked, pending;
    private static Activity asking;

    /**
     * Prints the permission request that the activity opened since the last call; the user answers
     * it with the step allow or deny. A request that Android cancelled at once opened no dialog.
     */
    static void checkPermissionRequest(Activity activity) {
        if (asked != null) {
            pending = asked;
            asked = null;
            asking = activity;
            System.out.println("asks for " + String.join(", ", permissions(pending)) + " (allow or deny)");
        }
    }

    private static String[] permissions(Intent request) {
        return request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /**
     * The user's answer: the device grants what is allowed, and the dialog's result reaches the
     * asking activity, which closes the request.
     */
    static void answer(boolean allow) {
        if (pending == null) {
            throw new IllegalArgumentException("No permission request to answer");
        }
        String[] permissions = permissions(pending);
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        Intent request = pending;
        pending = null;
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting");
    }
}
