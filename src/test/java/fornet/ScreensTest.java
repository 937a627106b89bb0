package fornet;

import static fornet.Screens.click;
import static fornet.Screens.nextStarted;
import static fornet.Screens.open;
import static fornet.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import forumserver.ForumServer;

/** The start, the categories and the way up from every screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        ForumServer.start();
    }

    @Test
    public void startOpensEachScreenWithTheMobile() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        type(main, R.id.mobile, "9000000001");
        int[] buttons = {R.id.register, R.id.categories, R.id.all_posts};
        Class<?>[] screens = {RegisterActivity.class, CategoryActivity.class, OtherActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            Intent started = nextStarted(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("9000000001", started.getStringExtra("mobile"));
        }
    }

    @Test
    public void categoriesOpenTheForumAndNewPost() {
        CategoryActivity categories = open(CategoryActivity.class, new Intent().putExtra("mobile", "9000000002"));
        int[] buttons = {R.id.society, R.id.sports, R.id.medical, R.id.food, R.id.shop, R.id.jobs, R.id.others, R.id.travel};
        String[] names = {"society", "sports", "medical", "food", "shop", "jobs", "others", "travel"};
        for (int i = 0; i < buttons.length; i++) {
            click(categories, buttons[i]);
            assertForum(nextStarted(categories), "yes", names[i]);
        }

        click(categories, R.id.my_posts);
        assertForum(nextStarted(categories), "", "");

        click(categories, R.id.new_post);
        Intent started = nextStarted(categories);
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9000000002", started.getStringExtra("mobile"));
    }

    private static void assertForum(Intent started, String city, String category) {
        assertEquals(ForumActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9000000002", started.getStringExtra("mobile"));
        assertEquals(city, started.getStringExtra("city"));
        assertEquals(category, started.getStringExtra("category"));
    }

    @Test
    public void homeArrowGoesUp() {
        Intent extras = new Intent().putExtra("mobile", "9000000003").putExtra("city", "yes")
                .putExtra("category", "food").putExtra("mobile_user", "9000000003").putExtra("post_id", "0");
        assertUp(CategoryActivity.class, extras, MainActivity.class);
        assertUp(OtherActivity.class, extras, MainActivity.class);
        assertUp(RegisterActivity.class, extras, MainActivity.class);
        assertUp(ForumActivity.class, extras, CategoryActivity.class);
        assertUp(PostActivity.class, extras, CategoryActivity.class);
        assertUp(DescrActivity.class, extras, ForumActivity.class);
    }

    private static void assertUp(Class<? extends AppCompatActivity> screen, Intent extras, Class<?> parent) {
        Activity activity = open(screen, new Intent(extras));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(parent.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}
