package org.lornemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.MainActivity;

@RunWith(AppRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void startFetchesPositionAndSavedPlaceThenOpensMain() {
        AppHost.reportPosition(40.71, -74.0);
        MainActivity main = AppHost.launch();
        assertEquals(2, Globalvar.weatherItemArrayList.size());
        assertEquals("New York", Globalvar.weatherItemArrayList.get(0).locationCity);
        assertEquals("London", Globalvar.weatherItemArrayList.get(1).locationCity);
        assertTrue(main != null);
        assertEquals(0, AppHost.openCursors());
    }
}
