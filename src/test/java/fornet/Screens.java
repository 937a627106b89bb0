package fornet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;

/** Drives the app's screens under Robolectric, against the stand-in server. */
final class Screens {
    private Screens() {
    }

    static void startServer() throws Exception {
        ForumServer.start();
    }

    /** Runs the main looper until done holds; AsyncTasks work on real threads meanwhile. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a toast with this text, then forgets the toasts shown. */
    static void awaitToast(String text) throws InterruptedException {
        waitUntil(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a list screen and waits until its list is filled from the server. */
    static ListView openList(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        ListView list = open(screen, intent).findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The row that shows this subject, as the list draws it, or null. */
    static View row(ListView list, String subject) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (subject.equals(text(row, R.id.subject))) {
                return row;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Writes a post through PostActivity, as the user does. */
    static void writePost(String mobile, String subject, String post, int category) throws InterruptedException {
        PostActivity screen = open(PostActivity.class, new Intent().putExtra("mobile", mobile).putExtra("city", "yes"));
        type(screen, R.id.editText, subject);
        type(screen, R.id.editText2, post);
        type(screen, R.id.editText3, "560001");
        click(screen, category);
        click(screen, R.id.submit);
        awaitToast("Post added Successfully!");
    }
}
