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

/** Drives the app's screens under Robolectric, against the stand-in server. */
final class Screens {
    private Screens() {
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

    /** The position of the row that shows this subject, or -1. */
    static int position(ListView list, String subject) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (subject.equals(text(row(list, i), R.id.subject))) {
                return i;
            }
        }
        return -1;
    }

    /** A row as the list draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row and returns the screen that it starts. */
    static Intent tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        return nextStarted((Activity) list.getContext());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static RegisterActivity fillRegister(String mobile, String username, String email, String password) {
        RegisterActivity screen = open(RegisterActivity.class, new Intent());
        type(screen, R.id.mobile, mobile);
        type(screen, R.id.username, username);
        type(screen, R.id.email, email);
        type(screen, R.id.pincode, "560001");
        type(screen, R.id.password, password);
        return screen;
    }

    static void register(String mobile, String username) throws InterruptedException {
        click(fillRegister(mobile, username, username + "@example.com", "secret123"), R.id.submit);
        awaitToast("successfully registered");
    }

    /** Writes a post through PostActivity, as the user does, and returns that screen. */
    static PostActivity writePost(String mobile, String subject, String post, int category) throws InterruptedException {
        PostActivity screen = open(PostActivity.class, new Intent().putExtra("mobile", mobile).putExtra("city", "yes"));
        type(screen, R.id.editText, subject);
        type(screen, R.id.editText2, post);
        type(screen, R.id.editText3, "560001");
        click(screen, category);
        click(screen, R.id.submit);
        awaitToast("Post added Successfully!");
        return screen;
    }

    /** Comments on the post that a DescrActivity shows. */
    static void comment(DescrActivity screen, String comment) throws InterruptedException {
        type(screen, R.id.comment_text, comment);
        click(screen, R.id.submit);
        awaitToast("Comment successfully added! Will reflect in next session ");
    }
}
