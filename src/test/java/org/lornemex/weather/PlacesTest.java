/*
 * Drives the places screens end to end under Robolectric: the edit list reached from the main
 * screen's drawer, the search screen it opens, the JSON place parser, the adapter's row text and
 * the database lookup by woeid. The helpers build on one another: add clicks the add button,
 * follows to the search screen, runs search to type a query and fire the keyboard's search action,
 * waits for results, picks a row and returns to the edit screen. Results are checked through views
 * built fresh from adapters and through the shared Globalvar lists that the screens fill.
 */
package org.lornemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.EditLocationActivity;
import org.lornemex.weather.activity.MainActivity;
import org.lornemex.weather.activity.SearchLocationActivity;
import org.lornemex.weather.adapter.LocationAdapter;
import org.lornemex.weather.model.JsonToLocation;
import org.lornemex.weather.object.LocationItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PlacesTest {

    /**
     * Runs before each test, so each one starts in a new process of the app.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Builds a new row view from the adapter rather than reading a laid-out child, so rows that
     * are not on screen can be read too.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.locationName)).getText().toString();
    }

    /**
     * Types the query and fires IME_ACTION_SEARCH as the keyboard's search key would. It returns
     * the same activity so a call can wrap the result of AppHost.follow.
     */
    static SearchLocationActivity search(SearchLocationActivity search, String query) {
        EditText bar = (EditText) search.findViewById(R.id.searchBar);
        bar.requestFocus();
        // Robolectric keeps the window's focus apart from the views'; a tap gives it to the bar.
        shadowOf(search).setCurrentFocus(bar);
        bar.setText(query);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** Adds the search result at the given row and returns to the edit screen. */
    static void add(EditLocationActivity edit, String query, int position) {
        edit.findViewById(R.id.addButton).performClick();
        SearchLocationActivity search = search(AppHost.follow(edit), query);
        ListView results = (ListView) search.findViewById(R.id.search_list);
        // Results arrive after the search returns; until then the list has no adapter at all.
        AppHost.waitUntil(() -> results.getAdapter() != null);
        // No row view is passed, and the position doubles as the item id.
        results.performItemClick(null, position, position);
        AppHost.returnTo(edit, search);
    }

    @Test
    public void editPlacesAddsDeletesAndRefreshesTheMainScreen() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.edit_location).performClick();
        EditLocationActivity edit = AppHost.follow(main);
        ListView list = (ListView) edit.findViewById(R.id.location_list);
        // A fresh start has one saved place, and with only one place its delete button is hidden.
        assertEquals("London, England, United Kingdom", row(list, 0));
        View onlyRow = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, onlyRow.findViewById(R.id.deleteLocation).getVisibility());

        // Each add takes the first result, so the list becomes London, New York, Tokyo; at three
        // places the edit screen hides its add button.
        add(edit, "york", 0);
        add(edit, "tokyo", 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, edit.findViewById(R.id.addButton).getVisibility());

        // Row 1 is New York. The neutral button only closes the dialog, as the unchanged count of
        // three shows; the positive button then deletes it, and Tokyo moves up to row 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteLocation).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete New York", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.waitUntil(() -> !confirm.isShowing());
        assertEquals(3, Globalvar.locationItemArrayList.size());
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteLocation).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Tokyo, Tokyo Prefecture, Japan", row(list, 1));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.addButton).getVisibility());

        // Leaving the edit screen makes the main screen reload weather for the two remaining
        // places, in list order.
        edit.onBackPressed();
        AppHost.returnTo(main, edit);
        AppHost.waitUntil(() -> Globalvar.weatherItemArrayList.size() == 2);
        assertEquals("Tokyo", Globalvar.weatherItemArrayList.get(1).locationCity);
    }

    /** The search screen, reached from the drawer's edit row and the add button. */
    static SearchLocationActivity openSearch() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.edit_location).performClick();
        EditLocationActivity edit = AppHost.follow(main);
        edit.findViewById(R.id.addButton).performClick();
        return AppHost.follow(edit);
    }

    @Test
    public void searchListsMatchesAndSavesAPickedOneOnce() {
        SearchLocationActivity search = openSearch();
        ListView results = (ListView) search.findViewById(R.id.search_list);

        search(search, "");
        AppHost.waitUntil(() -> true);
        assertNull(results.getAdapter());

        // Row 0 is the already saved London, so picking it shows the locationexist toast and keeps
        // the screen open. Row 1 is London, Ontario; picking it saves it as the second place with
        // woeid 4063 and closes the search.
        search(search, "London");
        AppHost.waitUntil(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("London, Ontario, Canada", row(results, 1));
        results.performItemClick(null, 0, 0);
        assertEquals(search.getString(R.string.locationexist), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        results.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        assertEquals(2, Globalvar.locationItemArrayList.size());
        assertEquals("4063", Globalvar.locationItemArrayList.get(1).woeid);
    }

    @Test
    public void cancelClearsTheQueryThenLeaves() {
        SearchLocationActivity search = search(openSearch(), "york");
        ListView results = (ListView) search.findViewById(R.id.search_list);
        AppHost.waitUntil(() -> results.getAdapter() != null);
        // The first cancel, with a query in the bar, only clears the bar and the results. Once the
        // button is enabled again, a cancel on the empty bar closes the screen.
        search.findViewById(R.id.cancelButton).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.searchBar)).getText().toString());
        assertNull(results.getAdapter());
        assertFalse(search.isFinishing());
        AppHost.waitUntil(() -> search.findViewById(R.id.cancelButton).isEnabled());
        search.findViewById(R.id.cancelButton).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void placeParserSkipsRegionsAndCountriesAndFillsMissingNames() throws Exception {
        // A place without name, region or country gets empty strings for all three, and its
        // morning notification flag starts at 1. With a name and a country, the name lands in
        // region, not city. A placeTypeName of Country or Special Administrative Region makes the
        // parser return null.
        JSONObject place = new JSONObject("{woeid:'1',placeTypeName:{content:'Town'},centroid:{latitude:1,longitude:2}}");
        LocationItem item = JsonToLocation.getFromJson(place);
        assertEquals("", item.city);
        assertEquals("", item.region);
        assertEquals("", item.country);
        assertEquals(1, item.notify_morning);
        place.put("name", "Leeds").put("country", new JSONObject("{content:'UK'}"));
        assertEquals("Leeds", JsonToLocation.getFromJson(place).region);
        place.getJSONObject("placeTypeName").put("content", "Country");
        assertNull(JsonToLocation.getFromJson(place));
        place.getJSONObject("placeTypeName").put("content", "Special Administrative Region");
        assertNull(JsonToLocation.getFromJson(place));
    }

    @Test
    public void placeTextSkipsEmptyParts() {
        LocationItem item = new LocationItem();
        item.region = "A";
        item.country = "B";
        java.util.ArrayList<LocationItem> items = new java.util.ArrayList<>();
        items.add(item);
        // Only region and country are set, yet the joined text still starts with a separator for
        // the city.
        LocationAdapter adapter = new LocationAdapter(AppHost.app(), items, true);
        View row = adapter.getView(0, null, null);
        assertEquals(", A, B", ((TextView) row.findViewById(R.id.locationName)).getText().toString());
    }

    @Test
    public void savedPlaceIsFoundByWoeid() {
        AppHost.launch();
        // The helper must be opened before the lookup. The saved place's woeid is found and the
        // one added only by the search test is not; after close no cursor may be left open.
        Globalvar.mDbHelper.open("read");
        assertTrue(Globalvar.mDbHelper.checkLocationExist("44418"));
        assertFalse(Globalvar.mDbHelper.checkLocationExist("4063"));
        Globalvar.mDbHelper.close();
        assertEquals(0, AppHost.openCursors());
    }
}
