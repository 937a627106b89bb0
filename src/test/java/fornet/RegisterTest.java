package fornet;

import static fornet.Screens.awaitToast;
import static fornet.Screens.click;
import static fornet.Screens.fillRegister;
import static fornet.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import forumserver.ForumServer;

/** Registering, and the checks before the request. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** A geocoder that names the place by its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setCountryName("Testland");
            address.setLocality(latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        ForumServer.start();
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void registersWithTheDevicePlace() throws Exception {
        RegisterActivity screen = fillRegister("9100000001", "O'Neil", "oneil@example.com", "secret123");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.5);
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        click(screen, R.id.submit);
        awaitToast("successfully registered");

        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        Map<String, String> user = ForumServer.user("9100000001");
        assertEquals("O'Neil", user.get("username"));
        assertEquals("oneil@example.com", user.get("email"));
        assertEquals("560001", user.get("pincode"));
        assertEquals("secret123", user.get("password"));
        assertEquals("Testland", user.get("country"));
        assertEquals("12.5,77.5", user.get("city"));
    }

    @Test
    public void refusesBadFieldsWithoutARequest() throws Exception {
        click(fillRegister("9100000002", "", "a@example.com", "secret123"), R.id.submit);
        awaitToast("one or more field is empty! ");
        click(fillRegister("9100000002", "ann", "not-an-email", "secret123"), R.id.submit);
        awaitToast("invalid email address");
        click(fillRegister("9100000002", "ann", "a@example.com", "short"), R.id.submit);
        awaitToast("password should be atleast 8 char long");
        assertNull(ForumServer.user("9100000002"));
    }

    @Test
    public void registersWithoutALocationAndOnlyOnce() throws Exception {
        // no location given to the device: the screen warns and goes on with 0,0
        click(fillRegister("9100000003", "ann", "ann@example.com", "secret123"), R.id.submit);
        awaitToast("successfully registered");

        RegisterActivity again = fillRegister("9100000003", "bob", "bob@example.com", "secret456");
        click(again, R.id.submit);
        awaitToast("Unsuccessfull Register ");
        assertEquals(RegisterActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("ann", ForumServer.user("9100000003").get("username"));
    }

    @Test
    public void quotesDoNotCountTowardsThePasswordLength() throws Exception {
        click(fillRegister("9100000004", "ann", "ann@example.com", "abc'def"), R.id.submit);
        awaitToast("password should be atleast 8 char long");
        assertNull(ForumServer.user("9100000004"));
    }
}
