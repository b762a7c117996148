/*
 * Drives the main screen's gardens tab with Robolectric against the test server. The @Before step
 * logs in, gives the user one device, makes two gardens on the server and binds the device to the
 * first. Every test therefore starts from a grid of Herbs, Roses and the create cell. Tests
 * measure and lay out the grid themselves, read the cell names, then click the first cell to reach
 * the dashboard or, through fromHerbsOpen, a menu screen. The filled helper returns null for text
 * that has not loaded yet, which is what the lambdas given to later hand back while they are still
 * waiting.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.SceneControlActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.SceneGroupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;

import peripheral.SimulatedDevice;

/** The gardens tab, its edit mode and a garden's dashboard, against the server and a device. */
@Config(qualifiers = "w400dp-h2000dp")
public class GardenTabTest extends AppTestBase {
    /**
     * Key that the server store and bindDevice both take for the user's one device; it is bound to
     * Herbs only.
     */
    private static final String SC6400 = "C4BE84640001";

    /** Two gardens on the server, the first at Anchorage with the user's SC6400 in it. */
    @Before
    public void gardens() throws Exception {
        // The API key from the logged-in user's record goes with every http call below.
        JSONObject user = loggedIn();
        String key = user.getString("API_KEY");
        MyMasterHttp http = new MyMasterHttp(ctx);
        // Replies are appended to bundles, and each reply(...) below wraps one call on this http.
        http.setOnMasterHttpCallBackListener(bundles::add);
        // The device is put in the user's name in the store first, so the bind below has a device
        // to attach.
        server.store().addDevice(user, SC6400);
        reply(() -> http.createGarden(key, "Herbs", "Anchorage", "outdoor", false));
        reply(() -> http.bindDevice(key, new String[]{SC6400}, "Herbs"));
        // Roses has an empty location and is indoor, so of the two gardens only Herbs names a
        // place.
        reply(() -> http.createGarden(key, "Roses", "", "indoor", false));
        // the devices tab keeps the phone's device table, which the dashboard reads names from
        reply(() -> http.getDeviceAll(key));
    }

    /** The gardens tab's grid, shown and laid out. */
    private static RecyclerView grid(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Switches the pager to the page whose title is the gardens tab's; if none matches, the
        // current page stays as it is.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(R.string.tab_garden))) pager.setCurrentItem(i);
        }
        // The fragment for the current page supplies the root view that holds the grid.
        RecyclerView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.re_postList);
        // RecyclerView creates its child cells only during layout, so the grid is measured and
        // laid out at the 400×2000 size of the @Config qualifiers; without this, getChildCount
        // stays 0 and no test ever sees three cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 2000);
        return grid;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_SceneName);
            // A cell without a tv_SceneName is the create cell and is recorded as "+", so a full
            // grid reads [Herbs, Roses, +].
            names.add(name == null ? "+" : name.getText().toString());
        }
        return names;
    }

    @Test
    public void tabListsTheServersGardensAndTheCreateCell() throws Exception {
        MainActivity main = start();

        // The lambda yields null until the grid holds all three cells, so the names are read only
        // once the server's gardens have arrived.
        assertEquals("[Herbs, Roses, +]", later(() -> grid(main).getChildCount() == 3 ? names(grid(main)).toString() : null));
    }

    @Test
    public void menuTogglesEditMode() throws Exception {
        MainActivity main = start();
        // Waits for the full grid first, so the first cell exists when its iv_set is read.
        later(() -> grid(main).getChildCount() == 3 ? true : null);
        // RoboMenu is an in-memory menu; filling it through onCreateOptionsMenu gives the real
        // edit_gardens item to pass to onOptionsItemSelected.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        // Selecting the same item twice turns edit mode on and then off, which shows on the first
        // cell's settings icon.
        main.onOptionsItemSelected(menu.findItem(R.id.edit_gardens));
        assertEquals(View.VISIBLE, grid(main).getChildAt(0).findViewById(R.id.iv_set).getVisibility());
        main.onOptionsItemSelected(menu.findItem(R.id.edit_gardens));
        assertEquals(View.GONE, grid(main).getChildAt(0).findViewById(R.id.iv_set).getVisibility());
    }

    @Test
    public void dashboardShowsThePlacesWeatherAndTheAdvertisedState() throws Exception {
        // The simulated device starts advertising before the main screen starts.
        SimulatedDevice.seeded("SC6400-0001").advertise();
        MainActivity main = start();
        later(() -> grid(main).getChildCount() == 3 ? true : null);
        // Clicking the first cell, Herbs, opens its dashboard.
        grid(main).getChildAt(0).findViewById(R.id.fl_Circle).performClick();
        SceneControlActivity dashboard = next(main, SceneControlActivity.class);

        // Anchorage is 41°F on the server: 5°C; the closed valve advertises state 1
        assertEquals("5°C", later(() -> filled(dashboard, R.id.tv_weatherTemperature)));
        assertEquals("Close", later(() -> filled(dashboard, R.id.tv_values)));
    }

    /** The Herbs garden tapped on the tab (which makes it the current garden), then a menu screen opened. */
    private MainActivity fromHerbsOpen(int title) throws Exception {
        MainActivity main = start();
        later(() -> grid(main).getChildCount() == 3 ? true : null);
        grid(main).getChildAt(0).findViewById(R.id.fl_Circle).performClick();
        // Takes the dashboard's intent off the activity queue, so the next started activity is the
        // one the menu opens.
        shadowOf(main).getNextStartedActivity();
        fromMenu(main, title);
        return main;
    }

    /** The phone's geocoder, which places 61°N 150°W in Anchorage. */
    @Implements(Geocoder.class)
    public static class AnchorageGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            // Math.round(61.2) is 61 and Math.round(-149.9) is -150, so the test's location
            // matches; any other point gets an Address with no locality, never an empty list.
            if (Math.round(latitude) == 61 && Math.round(longitude) == -150) place.setLocality("Anchorage");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = AnchorageGeocoder.class)
    public void overviewShowsThePhonesCitysForecastAndTheGardensDevices() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(61.2);
        here.setLongitude(-149.9);
        // Only the passive provider has a last known location here.
        shadowOf(ctx.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        SceneGroupActivity overview = next(fromHerbsOpen(R.string.menu_garden_overview), SceneGroupActivity.class);
        RecyclerView list = overview.findViewById(R.id.re_postList);
        assertEquals(Arrays.asList(0, 64), Arrays.asList(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(1)));
        int[] days = {R.id.tv_day_temperature1, R.id.tv_day_temperature2, R.id.tv_day_temperature3, R.id.tv_day_temperature4, R.id.tv_day_temperature5, R.id.tv_day_temperature6};
        // Waits for the sixth day's text; the other five are then read without waiting.
        later(() -> filled(overview, days[5]));
        List<String> temperatures = new ArrayList<>();
        for (int day : days) temperatures.add(filled(overview, day));
        assertEquals(Arrays.asList("35/44", "34/43", "36/48", "38/50", "37/47", "35/44"), temperatures);
    }

    /** A view's text once it is there and no longer empty or "Scanning...". */
    private static String filled(android.app.Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // A missing view counts as empty text; empty text or the "Scanning..." placeholder yields
        // null, and anything else yields the text itself.
        String text = view == null ? "" : view.getText().toString();
        return text.isEmpty() || text.equals("Scanning...") ? null : text;
    }
}
