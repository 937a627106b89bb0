package fornet;

import static fornet.Screens.awaitToast;
import static fornet.Screens.click;
import static fornet.Screens.comment;
import static fornet.Screens.nextStarted;
import static fornet.Screens.open;
import static fornet.Screens.openList;
import static fornet.Screens.position;
import static fornet.Screens.register;
import static fornet.Screens.row;
import static fornet.Screens.tap;
import static fornet.Screens.text;
import static fornet.Screens.type;
import static fornet.Screens.writePost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import forumserver.ForumServer;

/** The lists, writing a post, reading a post and commenting on it. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @Before
    public void setUp() throws Exception {
        ForumServer.start();
    }

    private static Intent forum(String mobile, String city, String category) {
        return new Intent().putExtra("mobile", mobile).putExtra("city", city).putExtra("category", category);
    }

    @Test
    public void forumListsTheCategoryAndOpensAPost() throws Exception {
        register("9200000001", "ann");
        writePost("9200000001", "Bike for sale", "Almost new", R.id.shop);
        writePost("9200000001", "Lamp for sale", "Bright", R.id.shop);
        writePost("9200000001", "Nurse wanted", "Nights", R.id.jobs);

        ListView list = openList(ForumActivity.class, forum("9200000009", "yes", "shop"));
        assertEquals(-1, position(list, "Nurse wanted"));
        assertTrue(position(list, "Lamp for sale") >= 0);
        int bike = position(list, "Bike for sale");
        View row = row(list, bike);
        assertEquals("Almost new", text(row, R.id.post));
        assertEquals("ann", text(row, R.id.username));
        assertEquals("shop", text(row, R.id.category));
        assertTrue(text(row, R.id.date).matches(DATE));
        assertEquals("0 comments :-", text(row, R.id.comment_count));

        Intent started = tap(list, bike);
        assertEquals(DescrActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Bike for sale", started.getStringExtra("subject"));
        assertEquals("Almost new", started.getStringExtra("post"));
        assertEquals("9200000001", started.getStringExtra("mobile"));
        assertEquals("9200000009", started.getStringExtra("mobile_user"));
        assertEquals("shop", started.getStringExtra("category"));
    }

    @Test
    public void allPostsListsEveryCategory() throws Exception {
        writePost("9200000002", "Lost cat", "Grey", R.id.society);
        writePost("9200000002", "Match tonight", "At eight", R.id.sports);

        ListView list = openList(OtherActivity.class, new Intent().putExtra("mobile", "9200000008"));
        assertTrue(position(list, "Lost cat") >= 0);
        Intent started = tap(list, position(list, "Match tonight"));
        assertEquals(DescrActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("At eight", started.getStringExtra("post"));
        assertEquals("9200000008", started.getStringExtra("mobile_user"));

        OtherActivity screen = (OtherActivity) list.getContext();
        click(screen, R.id.my_posts);
        assertEquals(ForumActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        click(screen, R.id.new_post);
        assertEquals(PostActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aNewPostStandsInItsCategory() throws Exception {
        register("9200000003", "bob");
        PostActivity screen = writePost("9200000003", "Bob's shop", "Opens at 9", R.id.foodnr);

        Intent started = nextStarted(screen);
        assertEquals(ForumActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("food", started.getStringExtra("category"));
        ListView list = openList(ForumActivity.class, started);
        View row = row(list, position(list, "Bob's shop"));
        assertEquals("bob", text(row, R.id.username));
        assertEquals("food", text(row, R.id.category));
    }

    @Test
    public void aPostShowsItsComments() throws Exception {
        register("9200000004", "cid");
        writePost("9200000004", "Best tea?", "Where in town", R.id.foodnr);
        ListView list = openList(ForumActivity.class, forum("9200000004", "", ""));
        Intent post = tap(list, position(list, "Best tea?"));
        DescrActivity first = open(DescrActivity.class, post);
        comment(first, "The corner shop");
        comment(first, "Mine");

        View shown = open(DescrActivity.class, post).getWindow().getDecorView();
        assertEquals("Best tea?", text(shown, R.id.subject));
        assertEquals("Where in town", text(shown, R.id.post));
        assertTrue(text(shown, R.id.date).matches(DATE));
        LinearLayout comments = shown.findViewById(R.id.list_descr);
        Screens.waitUntil(() -> comments.getChildCount() == 2);
        String[] expected = {"The corner shop", "Mine"};
        for (int i = 0; i < 2; i++) {
            LinearLayout entry = (LinearLayout) comments.getChildAt(i);
            assertTrue(((TextView) entry.getChildAt(0)).getText().toString().matches("cid " + DATE + " :"));
            assertEquals(expected[i], ((TextView) entry.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void aCommentIsCounted() throws Exception {
        writePost("9200000005", "Car pool", "To the city", R.id.jobs);
        ListView list = openList(ForumActivity.class, forum("9200000005", "", ""));
        DescrActivity screen = open(DescrActivity.class, tap(list, position(list, "Car pool")));
        comment(screen, "I'm in");
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.comment_text));

        list = openList(ForumActivity.class, forum("9200000005", "", ""));
        assertEquals("1 comments :-", text(row(list, position(list, "Car pool")), R.id.comment_count));
    }

    @Test
    public void refusesAPostWithoutACategory() throws Exception {
        PostActivity screen = open(PostActivity.class, forum("9200000007", "yes", null));
        type(screen, R.id.editText, "Subject");
        type(screen, R.id.editText2, "Post");
        type(screen, R.id.editText3, "560001");
        click(screen, R.id.submit);
        awaitToast("one or more field is empty! ");
        assertEquals(0, openList(ForumActivity.class, forum("9200000007", "", "")).getCount());
    }

    @Test
    public void reportsAMissingPostAndAMissingServer() throws Exception {
        DescrActivity screen = open(DescrActivity.class, forum("9200000010", "yes", "food")
                .putExtra("mobile_user", "9200000010").putExtra("post_id", "999999"));
        type(screen, R.id.comment_text, "Hello?");
        click(screen, R.id.submit);
        awaitToast("No Post found ");

        ForumServer.stop();
        try {
            open(ForumActivity.class, forum("9200000010", "yes", "food"));
            awaitToast("Couldn't get data from server!");
        } finally {
            ForumServer.start();
        }
    }
}
