package org.lornemex.weather;

import static org.lornemex.weather.AppHost.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric, as a user would on a device, and prints the
 * main screen. Run by the README's start command, not by the test command:
 *
 *   mvn -q test -Dtest=StartApp -Dlauncher.exclude=none
 *
 * The host's part only: the weather stand-in as the query service, the permissions allowed, a last
 * known position (-Dposition=lat,lng; New York by default) and the network up, as Robolectric has it.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        // The app leaves its cursors to the collector; keep the leak reports off the screen.
        dalvik.system.CloseGuard.setEnabled(false);
        String[] position = System.getProperty("position", "40.71,-74.0").split(",");
        AppHost.reportPosition(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        Activity main = AppHost.launch();
        try {
            System.out.println("Toolbar: " + text(main, R.id.toolbar_address) + "  " + text(main, R.id.toolbar_name));
            ListView list = main.findViewById(R.id.my_listview);
            ListAdapter rows = list.getAdapter();
            View header = rows.getView(0, null, list);
            System.out.println("Now: " + text(header, R.id.condition_text) + "  " + text(header, R.id.iv_tempAvg)
                    + "  high " + text(header, R.id.tempHigh) + "  low " + text(header, R.id.tempLow));
            ListView forecast = rows.getView(2, null, list).findViewById(R.id.listview);
            for (int i = 0; i < forecast.getAdapter().getCount(); i++) {
                View day = forecast.getAdapter().getView(i, null, forecast);
                System.out.println("Forecast: " + text(day, R.id.day) + "  " + text(day, R.id.tempHigh_inside)
                        + " / " + text(day, R.id.tempLow_inside));
            }
            View wind = rows.getView(4, null, list);
            System.out.println("Wind: " + text(wind, R.id.wind_value) + "  Pressure: " + text(wind, R.id.barometer_value));
            System.out.println("Sun: " + text(rows.getView(6, null, list), R.id.sunrise_sunset_value));
            for (int id : new int[]{R.id.current_location, R.id.location1, R.id.location2, R.id.location3}) {
                View row = main.findViewById(id);
                if (row.getVisibility() == View.VISIBLE) {
                    TextView name = (TextView) ((android.view.ViewGroup) row).getChildAt(0);
                    System.out.println("Drawer: " + name.getText());
                }
            }
            saveScreen(main);
        } finally {
            AppHost.stopWeather();
        }
    }

    private static void saveScreen(Activity main) {
        View window = main.getWindow().getDecorView();
        try {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as " + png.getPath());
        } catch (Throwable e) {
            System.out.println("No screen picture: " + e);
        }
    }
}
