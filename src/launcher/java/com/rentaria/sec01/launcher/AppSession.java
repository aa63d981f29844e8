package com.rentaria.sec01.launcher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentaria.sec01.ItemListActivity;
import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.RefreshManager;
import com.rentaria.sec01.item.LoadingImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app as a person uses it: ItemListActivity starts, then each step is one of
 * <pre>
 *   TEXT         tap the row with this text, or with this "text | state" as printed
 *   press:TEXT   press the button of the row with this text
 *   pull         pull the list down to refresh it
 *   allow, deny  answer the permission request the app made
 *   back         go back to the previous screen
 * </pre>
 * Each new or changed screen is printed: its title, then each row's text and state.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private String shown = "";

    @Test
    public void run() throws Exception {
        Iterable<String> steps = Start.installDevice();
        screens.push(Robolectric.buildActivity(ItemListActivity.class).setup());
        follow();
        for (String step : steps) {
            System.out.println();
            System.out.println("> " + step);
            Activity activity = screens.peek().get();
            if (step.equals("back")) {
                screens.pop().pause().stop().destroy();
                if (screens.isEmpty()) {
                    System.out.println("the app is closed");
                    return;
                }
                screens.peek().restart().resume();
                shown = "";
            } else if (step.equals("pull")) {
                pull(activity);
                shown = "";
            } else if (step.equals("allow") || step.equals("deny")) {
                Start.answer(step.equals("allow"));
            } else if (step.startsWith("press:")) {
                View button = row(activity, step.substring(6)).findViewById(R.id.button);
                if (button == null) {
                    throw new IllegalArgumentException("The row \"" + step.substring(6) + "\" has no button");
                }
                button.performClick();
            } else {
                row(activity, step).performClick();
            }
            follow();
        }
    }

    /**
     * Opens the screens that the app started, notes a permission request, and prints the screen
     * on top once its loads are done, if it changed.
     */
    private void follow() throws Exception {
        for (Intent intent : Start.startedIntents()) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.peek().pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
            screens.peek().stop();
            screens.push(next);
            shown = "";
        }
        Activity activity = screens.peek().get();
        Start.checkPermissionRequest(activity);
        final RecyclerView list = activity.findViewById(R.id.item_list);
        Start.await(() -> !RefreshManager.getInstance().isUpdating() && !loading(list));
        StringBuilder screen = new StringBuilder("[" + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + "]\n");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = text(row, R.id.text), state = text(row, R.id.state), button = text(row, R.id.button);
            if (!(text + state + button).isEmpty()) {
                String line = text + (state.isEmpty() ? "" : " | " + state) + (button.isEmpty() ? "" : " [" + button + "]");
                screen.append("  ").append(line.replace("\n", "\n    ")).append("\n");
            }
        }
        if (!screen.toString().equals(shown)) {
            shown = screen.toString();
            System.out.print(shown);
        }
    }

    /**
     * Lays the list out on a tall screen, so that every row has a view, and tells whether one of
     * them still shows the loading image.
     */
    private static boolean loading(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ItemListView.ViewHolder) list.getChildViewHolder(list.getChildAt(i))).mItem instanceof LoadingImageItem) {
                return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /**
     * The row with this text, or with this text and state as printed ("App list | Apps used ...").
     */
    private static View row(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.text).equals(text) || (text(row, R.id.text) + " | " + text(row, R.id.state)).equals(text)) {
                return row;
            }
        }
        throw new IllegalArgumentException("No row \"" + text + "\" on this screen");
    }

    /**
     * What the swipe layout does at the end of a pull: it shows its spinner and calls its
     * listener.
     */
    private static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        if (bar.getVisibility() == View.VISIBLE) {
            System.out.println("refreshing, progress bar at " + bar.getProgress() + " of " + bar.getMax());
        }
    }
}
