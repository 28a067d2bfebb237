/*
 * Stand-in for the Android device that the app runs on here: under Robolectric it plays the
 * system's part in moving between screens. It starts the screens the app asks for, hands a result
 * back to the screen that asked for it, closes the screens that finish, clears the back stack when
 * asked to, answers an image pick (a request for another app) with a file of the user's, and
 * brings the user's answer to a permission request.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Device {

    static class Screen {
        ActivityController<? extends Activity> controller;
        Screen parent;
        int requestCode;
        boolean resumed;
    }

    private final List<Screen> stack = new ArrayList<>();
    private IntentForResult pendingPick;
    private Screen pickRequester;
    private Screen permissionRequester;

    /** Starts the app at its launcher screen and lets it settle. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        push(intent.setClassName("com.jaltaro.medicalrecords", launcher.getName()), null, -1);
        run(100);
        return current();
    }

    /** The screen on top, or null when the app has no screen left. */
    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    /** Lets 10 ms pass, on the clock and for real, runs what is due and moves between screens. */
    public void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Time moves here only in the 10 ms steps that step() and run() take, not on its own as on
        // a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        if (!stack.isEmpty()) {
            startRequested();
            closeFinished();
        }
    }

    public void run(long millis) {
        for (long waited = 0; waited < millis; waited += 10) {
            step();
        }
    }

    /** Steps until the condition holds; fails after 10 s. */
    public void waitFor(String what, BooleanSupplier condition) {
        for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited > 10000) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            step();
        }
    }

    public boolean isPickPending() {
        return pendingPick != null;
    }

    /** Answers the pending image pick with the given file, as a gallery app would. */
    public void pick(File image) {
        Activity requester = pickRequester.controller.get();
        int requestCode = pendingPick.requestCode;
        pendingPick = null;
        shadowOf(requester).callOnActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        run(100);
    }

    public boolean isPermissionAsked() {
        return permissionRequester != null;
    }

    /** Answers the system's permission request, as the user would. */
    public void answerPermission(boolean allow) {
        Activity requester = permissionRequester.controller.get();
        permissionRequester = null;
        PermissionsRequest request = shadowOf(requester).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(requester.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // delivered as the system's permission screen returns it, which also ends the request
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(requester).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        run(100);
    }

    /** The current screen's view with the given id name, or null. */
    public View view(String idName) {
        int id = id(idName);
        return id == 0 ? null : current().findViewById(id);
    }

    /** The app's resource id for an id name, or 0. */
    public int id(String idName) {
        return current().getResources().getIdentifier(idName, "id", current().getPackageName());
    }

    /** Chooses an item of the current screen's toolbar menu, as a tap on it would. */
    public void menu(String idName) {
        ((Toolbar) view("toolbar")).getMenu().performIdentifierAction(id(idName), 0);
        run(100);
    }

    /** The dialog that shows now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    private void push(Intent intent, Screen parent, int requestCode) {
        if (!stack.isEmpty() && top().resumed) {
            // On Android the old screen is paused, the new one is created and resumed, and only
            // then is the old one stopped; here the old screen is paused and stopped first.
            top().controller.pause().stop();
            top().resumed = false;
        }
        Screen screen = new Screen();
        screen.parent = parent;
        screen.requestCode = requestCode;
        try {
            screen.controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No screen for " + intent, e);
        }
        stack.add(screen);
        screen.controller.setup();
        screen.resumed = true;
    }

    private void startRequested() {
        IntentForResult next;
        while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            // Android shows its own permission dialog; here the asking screen is only noted until
            // answerPermission is called.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                permissionRequester = top();
                continue;
            }
            // Android resolves an intent without a component through the apps' intent filters;
            // here every such intent is held as an image pick, whatever its action.
            if (next.intent.getComponent() == null) {
                // another app's screen, such as the gallery for an image pick
                pendingPick = next;
                pickRequester = top();
                continue;
            }
            if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Screen screen : stack) {
                    screen.controller.get().finish();
                }
            }
            push(next.intent, top(), next.requestCode);
        }
    }

    private void closeFinished() {
        for (Screen screen : new ArrayList<>(stack)) {
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            stack.remove(screen);
            if (screen.resumed) {
                screen.controller.pause();
            }
            if (screen.parent != null && screen.requestCode >= 0 && stack.contains(screen.parent)) {
                shadowOf(screen.parent.controller.get()).callOnActivityResult(screen.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (screen.resumed) {
                screen.controller.stop();
            }
            screen.controller.destroy();
        }
        if (!stack.isEmpty() && !top().resumed && !top().controller.get().isFinishing()) {
            // On Android the screen below resumes before the finished one is stopped and
            // destroyed; here it resumes only after every finished screen is destroyed.
            top().controller.restart().resume();
            top().resumed = true;
        }
    }
}
