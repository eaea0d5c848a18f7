/*
 * Exercises the settings screen and the daily notifications it controls: the unit buttons, the
 * notification switch that sets or cancels an AlarmManager alarm, the per-slot time and place
 * choices, and the slot lists read from the database. Several tests call AppHost.newProcess part
 * way through and launch again, to show that the choices are read back from storage, not just held
 * in Globalvar. alarms exposes the shadowed AlarmManager. posted waits for a run's notifications,
 * then clears them and the scheduled alarms, so each later call sees only what the next alarm
 * produced. checkSlot recomputes the expected trigger time itself and compares it with what
 * setNotificationPending scheduled.
 */
package org.lornemex.weather;

import static org.lornemex.weather.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.MainActivity;
import org.lornemex.weather.activity.NotificationSettingActivity;
import org.lornemex.weather.activity.SettingActivity;
import org.lornemex.weather.boardcast.MyIntentService;
import org.lornemex.weather.function.NumberPicker;
import org.lornemex.weather.object.LocationItem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(AppRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * The shadow records every alarm the app schedules, so tests can read the next one or clear
     * the list.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Clicks the drawer's settings row and follows to the SettingActivity it starts.
     */
    static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.setting_row).performClick();
        return AppHost.follow(main);
    }

    @Test
    public void unitsChangeRedrawsTheWeatherAndNotificationSwitchSetsTheAlarm() throws Exception {
        MainActivity main = AppHost.launch();
        // Daily notifications start off, so nothing is scheduled on a fresh launch.
        assertNull(alarms().getNextScheduledAlarm());
        SettingActivity settings = openSettings(main);
        // The morning slot's default summary: 07:30, counting the current position and the saved
        // place.
        assertEquals("07:30AM, 2 locations>", text(settings, R.id.morningText));
        settings.findViewById(R.id.cButton).performClick();
        settings.findViewById(R.id.kmhButton).performClick();
        settings.findViewById(R.id.onButton).performClick();
        // The chosen unit button takes Globalvar.onColor as its background.
        assertEquals(Globalvar.onColor, ((android.graphics.drawable.ColorDrawable) settings.findViewById(R.id.cButton).getBackground()).getColor());
        assertTrue(alarms().getNextScheduledAlarm() != null);
        settings.onBackPressed();
        AppHost.returnTo(main, settings);
        View header = WeatherScreenTest.row(main, 0);
        // London's 52.0°F, shown by default elsewhere, becomes (52 - 32) × 5/9 = 11.11, shown to
        // one decimal as 11.1°C after the switch.
        assertEquals("11.1°C", text(header, R.id.iv_tempAvg));
        assertEquals("14.5 km/h SW", text(WeatherScreenTest.row(main, 4), R.id.wind_value));

        settings = openSettings(main);
        // Turning notifications off cancels the alarm set by the on button.
        settings.findViewById(R.id.offButton).performClick();
        assertNull(alarms().getNextScheduledAlarm());

        AppHost.newProcess();
        AppHost.launch();
        // After a new process the Celsius and km/h choices (both 2) and the off switch (0) are
        // still in place, so they were stored.
        assertEquals(2, Globalvar.unit_temp);
        assertEquals(2, Globalvar.unit_wind);
        assertEquals(0, Globalvar.daily_notification);
    }

    @Test
    public void notificationSlotSetsTimeAndPlacesAndIsKept() throws Exception {
        MainActivity main = AppHost.launch();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.onButton).performClick();
        settings.findViewById(R.id.eveningButton).performClick();
        NotificationSettingActivity slot = AppHost.follow(settings);
        // The evening slot defaults to 06:00PM.
        assertEquals("06:00PM", text(slot, R.id.timeText));

        slot.findViewById(R.id.timeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.hour)).setValue(9);
        // Cancel drops the picker values, so the time stays unchanged.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals("06:00PM", text(slot, R.id.timeText));
        slot.findViewById(R.id.timeButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.hour)).setValue(9);
        ((NumberPicker) dialog.findViewById(R.id.minute)).setValue(5);
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // The evening slot keeps PM: hour 9 becomes 09:05PM, not AM.
        assertEquals("09:05PM", text(slot, R.id.timeText));

        // Current position off, and London switched off then on again, leaves London as the only
        // place, hence "1 location" in the singular.
        slot.findViewById(R.id.currentOffButton).performClick();
        ListView places = (ListView) slot.findViewById(R.id.location_list);
        View london = places.getAdapter().getView(0, null, places);
        london.findViewById(R.id.locationOffButton).performClick();
        london.findViewById(R.id.locationOnButton).performClick();
        slot.onBackPressed();
        AppHost.returnTo(settings, slot);
        assertEquals("09:05PM, 1 location>", text(settings, R.id.eveningText));

        AppHost.newProcess();
        settings = openSettings(AppHost.launch());
        // Both slots read back the same after a new process, and the morning slot was not touched
        // by the evening changes.
        assertEquals("09:05PM, 1 location>", text(settings, R.id.eveningText));
        assertEquals("07:30AM, 2 locations>", text(settings, R.id.morningText));
    }

    /** Waits for the daily run's notifications and the next alarm, and gives the texts posted. */
    static Set<String> posted() {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for both the notifications and the next alarm that a daily run sets.
        AppHost.waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty() && alarms().getNextScheduledAlarm() != null);
        Set<String> texts = new HashSet<>();
        // The set drops duplicate texts, so callers compare the distinct messages only.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            texts.add(shadowOf(posted).getContentText().toString());
        }
        // Clearing both makes the next call wait for fresh notifications and a fresh alarm.
        manager.cancelAll();
        alarms().getScheduledAlarms().clear();
        return texts;
    }

    @Test
    public void dailyAlarmPostsOneNotificationPerFlaggedPlaceAndSetsTheNext() throws Exception {
        // The reported position is New York, so the current position gives the New York
        // notification.
        AppHost.reportPosition(40.71, -74.0);
        MainActivity main = AppHost.launch();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.cButton).performClick();
        settings.findViewById(R.id.onButton).performClick();
        // The pending intent is kept and sent by hand later to act as the alarm firing; the list
        // is cleared so posted waits for a newly set one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        alarms().getScheduledAlarms().clear();

        // In a new process, with no network for the first request.
        AppHost.newProcess();
        AppHost.reportPosition(40.71, -74.0);
        AppHost.network(false);
        alarm.operation.send();
        // The first request fails with the network down; the notifications still arrive once the
        // network is back.
        AppHost.stepUntil(() -> Globalvar.countTimes > 0);
        AppHost.network(true);
        assertEquals(new HashSet<>(Arrays.asList("New York - High: 6.1°C Low: 0.6°C", "London - High: 12.2°C Low: 7.2°C")), posted());
        // Runs the service the alarm run started, then waits until its wake lock is released.
        Robolectric.buildService(MyIntentService.class, shadowOf(AppHost.app()).getNextStartedService()).create().startCommand(0, 1);
        AppHost.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());

        // With the app open and the slot's current-position switch off.
        main = AppHost.launch();
        settings = openSettings(main);
        // The alarm's isMorning extra tells which slot it belongs to, so the slot screen opened is
        // the one this alarm reads.
        boolean morning = shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("isMorning", false);
        settings.findViewById(morning ? R.id.morningButton : R.id.eveningButton).performClick();
        NotificationSettingActivity slot = AppHost.follow(settings);
        slot.findViewById(R.id.currentOffButton).performClick();
        alarms().getScheduledAlarms().clear();
        alarm.operation.send();
        // With the current position off for the slot, only London is notified.
        assertEquals(Collections.singleton("London - High: 12.2°C Low: 7.2°C"), posted());
        // The drawer's first saved place shows London's weather on the main screen.
        main.findViewById(R.id.location1).performClick();
        assertEquals("Cloudy", text(WeatherScreenTest.row(main, 0), R.id.condition_text));

        // With only the current position on for the slot.
        slot.findViewById(R.id.currentOnButton).performClick();
        ListView places = (ListView) slot.findViewById(R.id.location_list);
        places.getAdapter().getView(0, null, places).findViewById(R.id.locationOffButton).performClick();
        alarms().getScheduledAlarms().clear();
        alarm.operation.send();
        assertEquals(Collections.singleton("New York - High: 6.1°C Low: 0.6°C"), posted());
    }

    /**
     * Schedules with the given morning (AM) and evening (PM) times, and checks that the alarm takes
     * the first of this morning, this evening and tomorrow morning still ahead of the clock.
     */
    static void checkSlot(String morning, String evening) throws Exception {
        // Parsing HH:mm gives a Date on the epoch day; only the hour and minute are used.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        Globalvar.notify_morning = time.parse(morning);
        Globalvar.notify_evening = time.parse(evening);
        Globalvar.daily_notification = 1;
        // Requires daily_notification set to 1, or no alarm is scheduled, as the end of this
        // method shows.
        GlobalFunction.setNotificationPending(AppHost.app());
        Calendar now = Calendar.getInstance();
        Calendar[] slots = new Calendar[3];
        for (int i = 0; i < 3; i++) {
            slots[i] = (Calendar) now.clone();
            String[] at = (i == 1 ? evening : morning).split(":");
            // The hour is taken modulo 12, plus 12 for the evening slot: a morning of 12:00
            // becomes 00:00, and an evening of 11:59 becomes 23:59.
            slots[i].set(Calendar.HOUR_OF_DAY, Integer.parseInt(at[0]) % 12 + (i == 1 ? 12 : 0));
            slots[i].set(Calendar.MINUTE, Integer.parseInt(at[1]));
            slots[i].set(Calendar.SECOND, 0);
            slots[i].add(Calendar.DATE, i == 2 ? 1 : 0);
        }
        // The first slot still after now wins. If both of today's have passed, tomorrow morning is
        // expected.
        int expected = slots[0].after(now) ? 0 : slots[1].after(now) ? 1 : 2;
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Compared to the minute, since the expected Calendar keeps the milliseconds of now.
        assertEquals(minute.format(slots[expected].getTime()), minute.format(alarm.triggerAtTime));
        // isMorning must be true for either morning slot and false only for the evening one.
        assertEquals(expected != 1, shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("isMorning", false));
        Globalvar.daily_notification = 0;
        GlobalFunction.setNotificationPending(AppHost.app());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void alarmTakesTheNextSlotOrTomorrowMorningAndCancels() throws Exception {
        // Whatever the hour, these between them reach at least two of the three slots; 12 is the
        // first hour of its half of the day.
        checkSlot("11:59", "11:59");
        // Example: 12:00 and 12:00 give slots at 00:00 and 12:00 today, and 00:00 tomorrow.
        checkSlot("12:00", "12:00");
        checkSlot("12:00", "11:59");
    }

    @Test
    public void notifyListKeepsOnlyPlacesFlaggedForTheSlot() {
        AppHost.launch();
        LocationItem evening = new LocationItem();
        evening.city = "York";
        evening.woeid = "41415";
        // York is flagged for the evening slot only.
        evening.notify_evening = 1;
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.addLocation(evening);
        // After this call the saved place 44418 stays in the morning list but not the evening one.
        Globalvar.mDbHelper.setLocationNotify("44418", 0, false);
        List<LocationItem> mornings = Globalvar.mDbHelper.getLocationItemArray(true, true);
        List<LocationItem> evenings = Globalvar.mDbHelper.getLocationItemArray(true, false);
        Globalvar.mDbHelper.close();
        // Each slot's list holds only the places flagged for it: the saved place in the morning,
        // York in the evening.
        assertEquals(1, mornings.size());
        assertEquals("44418", mornings.get(0).woeid);
        assertEquals(1, evenings.size());
        assertEquals("41415", evenings.get(0).woeid);
    }
}
