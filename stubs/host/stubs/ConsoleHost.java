/*
 * Stand-in for a phone's screen and touch, so that a person can use the app on this machine: it
 * starts the clinic API stand-in on the data file given (stubs/sample-clinic.txt by default),
 * points the app at it and runs the app from its launcher under Robolectric on the Device
 * stand-in. Each screen is printed as text; commands typed on standard input act on it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jaltaro.medicalrecords.activity.etc.LoginScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class ConsoleHost {

    static final String HELP = "Commands: show | type <id> <text> | tap <id> | row <n> | bottom | refresh"
            + " | menu <id> | search <text> | ok | pick <image file> | allow | deny | back | wait <ms> | quit";

    public static void main(String[] args) throws Exception {
        ClinicApiServer server = new ClinicApiServer(new File(args.length > 0 ? args[0] : "stubs/sample-clinic.txt"), 0);
        System.setProperty("medicalrecords.base_url", server.baseUrl());
        System.out.println("Clinic API stand-in at " + server.baseUrl());
        System.exit(new JUnitCore().run(ConsoleHost.class).wasSuccessful() ? 0 : 1);
    }

    private final Device device = new Device();
    private int toastsShown;

    @Test
    public void run() throws Exception {
        device.launch(LoginScreenActivity.class);
        device.run(1600);
        System.out.println(HELP);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            try {
                act(words[0], argument);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            if (device.current() == null) {
                System.out.println("The app has closed.");
                return;
            }
            show();
        }
    }

    private void act(String command, String argument) {
        switch (command) {
            case "show":
                return;
            case "type":
                String[] idAndText = argument.split(" ", 2);
                ((EditText) view(idAndText[0])).setText(idAndText.length > 1 ? idAndText[1] : "");
                return;
            case "tap":
                // performClick calls the view's click listener directly, so unlike a finger on a
                // real screen it also fires on a disabled view.
                view(argument).performClick();
                break;
            case "row":
                tapRow(Integer.parseInt(argument.trim()));
                break;
            case "bottom":
                ListView list = find(device.current().getWindow().getDecorView(), ListView.class);
                // setSelection jumps straight to the last row rather than scrolling through the
                // rows between, as a finger would.
                list.setSelection(list.getCount() - 1);
                break;
            case "refresh":
                // stands in for the pull-down gesture on the screen's list
                find(device.current().getWindow().getDecorView(), SwipeRefreshLayout.class).setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) device.current()).onRefresh();
                break;
            case "menu":
                device.menu(argument.trim());
                break;
            case "search":
                Menu menu = ((Toolbar) view("toolbar")).getMenu();
                ((SearchView) MenuItemCompat.getActionView(menu.findItem(device.id("action_search")))).setQuery(argument, true);
                break;
            case "ok":
                ((AlertDialog) Device.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "pick":
                if (!device.isPickPending()) {
                    throw new IllegalStateException("No image pick is open.");
                }
                device.pick(new File(argument.trim()));
                break;
            case "allow":
            case "deny":
                if (!device.isPermissionAsked()) {
                    throw new IllegalStateException("No permission is asked for.");
                }
                device.answerPermission(command.equals("allow"));
                break;
            case "back":
                device.current().onBackPressed();
                break;
            case "wait":
                device.run(Long.parseLong(argument.trim()));
                return;
            default:
                System.out.println(HELP);
                return;
        }
        device.run(1600);
    }

    private View view(String idName) {
        View view = device.view(idName);
        if (view == null) {
            throw new IllegalArgumentException("No view '" + idName + "' on this screen.");
        }
        return view;
    }

    private void tapRow(int position) {
        View root = device.current().getWindow().getDecorView();
        RecyclerView recycler = find(root, RecyclerView.class);
        if (recycler != null) {
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            // A real tap passes the row's own view and the adapter's item id; here the view is
            // null and the id is the position, so a listener that reads either sees other values
            // than on a phone.
            find(root, ListView.class).performItemClick(null, position, position);
        }
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() {
        Activity activity = device.current();
        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        if (Device.dialog() instanceof AlertDialog) {
            ShadowAlertDialog dialog = shadowOf((AlertDialog) Device.dialog());
            out.append("Dialog: ").append(dialog.getTitle()).append(" - ").append(dialog.getMessage())
                    .append(" (ok)\n");
        }
        if (device.isPickPending()) {
            out.append("Gallery: choose an image with 'pick <file>'\n");
        }
        if (device.isPermissionAsked()) {
            out.append("Permission: the app asks to read storage: 'allow' or 'deny'\n");
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        System.out.println(out);
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                out.append("Menu ").append(idName(menu.getItem(i).getItemId())).append(": ")
                        .append(menu.getItem(i).getTitle()).append("\n");
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Every adapter row is printed, including rows a phone's screen would have
                // scrolled out of sight, whereas for a RecyclerView only the rows laid out as
                // children appear.
                out.append("Row ").append(i).append(": ").append(texts(list.getAdapter().getView(i, null, list))).append("\n");
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                out.append("Row ").append(list.getChildAdapterPosition(list.getChildAt(i))).append(": ")
                        .append(texts(list.getChildAt(i))).append("\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("Field ").append(idName(view.getId())).append(": ")
                    .append(edit.getText().length() > 0 ? edit.getText() : "(" + edit.getHint() + ")").append("\n");
        } else if (view instanceof Button) {
            out.append("Button ").append(idName(view.getId())).append(": ").append(((Button) view).getText()).append("\n");
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            out.append("Image ").append(idName(view.getId())).append("\n");
        }
    }

    /** The visible texts of a row, and the ids of its visible images. */
    private String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        if (view instanceof ImageView) {
            return "[" + idName(view.getId()) + "] ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private String idName(int id) {
        try {
            return device.current().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
