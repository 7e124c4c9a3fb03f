/*
 * Checks how the app schedules, posts and clears alarms, using Robolectric's shadow AlarmManager
 * and NotificationManager in place of the system services. Each test seeds the app's private files
 * through AppTestBase (today's cells, id.txt, alarm files), then drives a screen, receiver or
 * broadcast. It then checks the pending alarms, the alarm files and the latest toast or
 * notification. Alarms are told apart by the type of the Intent saved in each PendingIntent:
 * "slot_level" such as "2_2" for a timetable slot, "15m" style keys for elapsed timers, and
 * "cancel" or "cancel_keika" for the alarms that clear a posted notification.
 */
package com.zalnelix.teratime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

public class AlarmTest extends AppTestBase {
    /**
     * The shadow of a PendingIntent keeps the Intent it was built from, and that Intent's type is
     * the key every helper below matches on.
     */
    static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Two alarms with one type collapse into a single entry, so comparing with Set.of checks which
     * keys are pending, not how many alarms there are.
     */
    Set<String> alarmTypes() {
        Set<String> types = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            types.add(intentOf(alarm).getType());
        }
        return types;
    }

    /**
     * Returns the first match, or null when none matches. Calling equals on the argument keeps
     * intents without a type from throwing. Callers dereference the result directly, so a missing
     * alarm fails as a NullPointerException.
     */
    ScheduledAlarm alarm(String type) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (type.equals(intentOf(alarm).getType())) {
                return alarm;
            }
        }
        return null;
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps button1 until textView2 shows the slot. */
    static void showSlot(MainActivity main, String text) {
        // Each tap on button1 moves to the next slot and wraps round, so five taps reach any of
        // the few slots these tests store. The cap stops the loop if the text never appears, and
        // the assertion then reports it.
        for (int i = 0; i < 5 && !text.equals(text(main, R.id.textView2)); i++) {
            MainScreenTest.button1(main).performClick();
        }
        assertEquals(text, text(main, R.id.textView2));
    }

    @Test
    public void checkBox1SetsTheSlotsAlarmAndRefusesRunningOrFinishedSlots() throws Exception {
        // The cells are two hours ahead, twenty minutes past (still running) and three hours past
        // (finished). Sorted by time they become slot 0 finished, slot 1 running and slot 2 the
        // king, which is why the king's alarm is keyed "2_2".
        String king = hourFromNow(120);
        String running = hourFromNow(-20);
        String done = hourFromNow(-180);
        saveToday(cells("2:" + king, "2:" + running, "1:" + done));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox box = main.findViewById(R.id.checkBox1);

        showSlot(main, "Lv20-29キング(" + label(king) + ")まで");
        box.performClick();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // hourFromNow and tokyoTime read the same quarter-hour string, so the tolerance only
        // covers time that passes while the test runs.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - tokyoTime(king)) < 2000);
        String text = "Lv20-29キング(" + label(king) + ")が始まりました";
        assertEquals(text, intentOf(alarm).getStringExtra("dangionName"));
        assertEquals(AlarmBroadcastReceiver.class.getName(), intentOf(alarm).getComponent().getClassName());
        assertEquals("2_2", intentOf(alarm).getType());
        // The alarm file keeps "triggerMillis:text", the same form storeAlarmFiles writes for the
        // reboot tests.
        assertEquals(alarm.getTriggerAtMs() + ":" + text, read(Common.getTodayAlmFileName(2, 2)));
        // Unchecking must both cancel the alarm and delete its file.
        box.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(exists(Common.getTodayAlmFileName(2, 2)));

        // A running slot's label has no "まで". The click must toast instead of scheduling, and
        // leave the box unchecked.
        showSlot(main, "Lv20-29キング(" + label(running) + ")");
        box.performClick();
        assertEquals("絶賛開催中です", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        showSlot(main, "Lv20-29メタル(" + label(done) + ")");
        box.performClick();
        assertEquals("本日分完了しています", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void checkBox2KeepsZidouTxtAndSetsEverySlotAhead() throws Exception {
        // Sorted, slot 0 finished three hours ago, slot 1 is two hours ahead and slot 2 four hours
        // ahead; only slots 1 and 2 get alarms and files.
        saveToday(cells("1:" + hourFromNow(-180), "2:" + hourFromNow(120), "1:" + hourFromNow(240)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox box = main.findViewById(R.id.checkBox2);
        box.performClick();
        assertTrue(exists("zidou.txt"));
        assertEquals(Set.of("1_2", "2_2"), alarmTypes());
        assertTrue(exists(Common.getTodayAlmFileName(2, 2)));
        assertFalse(exists(Common.getTodayAlmFileName(0, 2)));

        box.performClick();
        assertFalse(exists("zidou.txt"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(exists(Common.getTodayAlmFileName(2, 2)));

        // Checking again leaves zidou.txt in place, and a newly built activity then starts with
        // the box checked.
        box.performClick();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
    }

    @Test
    public void aTapOnAListSlotSetsOrCancelsItsAlarm() throws Exception {
        String king = hourFromNow(120);
        // Only levels 1 to 7 get files here. Each holds a finished metal, a king running for
        // twenty minutes and a king two hours ahead, which sort into slots 0, 1 and 2.
        for (int level = 1; level <= 7; level++) {
            write(Common.getTodayFileName(level), cells("1:" + hourFromNow(-180), "2:" + hourFromNow(-20), "2:" + king));
        }
        ListsActivity list = Robolectric.buildActivity(ListsActivity.class).setup().get();
        // As its "2_2" alarm type shows, listbutton8 is Lv20-29's future king. listbutton7 and
        // listbutton6 are that level's running and finished slots.
        Button slot = list.findViewById(R.id.listbutton8);
        slot.performClick();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - tokyoTime(king)) < 2000);
        assertEquals("Lv -29キング(" + label(king) + ")が始まりました", intentOf(alarm).getStringExtra("dangionName"));
        assertEquals("2_2", intentOf(alarm).getType());
        assertTrue(exists(Common.getTodayAlmFileName(2, 2)));
        // The background is btn_yellow_line while an alarm is set, and goes back to plain
        // btn_yellow once the alarm is cancelled.
        assertEquals(R.drawable.btn_yellow_line, shadowOf(slot.getBackground()).getCreatedFromResId());

        slot.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(exists(Common.getTodayAlmFileName(2, 2)));
        assertEquals(R.drawable.btn_yellow, shadowOf(slot.getBackground()).getCreatedFromResId());

        list.findViewById(R.id.listbutton7).performClick();
        assertEquals("絶賛開催中です", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.listbutton6).performClick();
        assertEquals("本日分完了しています", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_ltgray, shadowOf(list.findViewById(R.id.listbutton6).getBackground()).getCreatedFromResId());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void subScreenButtonsSetAlarmsMinutesAhead() {
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("id", 2)).setup().get();
        int[] buttons = {R.id.subbutton7, R.id.subbutton8, R.id.subbutton9};
        for (int i = 0; i < 3; i++) {
            // Buttons 7, 8 and 9 give 15, 30 and 45 minutes. Each alarm is keyed "<minutes>m", so
            // the earlier ones staying pending do not disturb the lookup.
            int minutes = 15 * (i + 1);
            sub.findViewById(buttons[i]).performClick();
            ScheduledAlarm alarm = alarm(minutes + "m");
            // The trigger should be now plus the minutes; for example 30 minutes is 1800000 ms
            // ahead, within 2 s of drift while the test runs.
            assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - minutes * 60000L) < 2000);
            assertEquals(minutes + "分経過しました", intentOf(alarm).getStringExtra("dangionName"));
            assertEquals(minutes + "分後に通知実行します", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void resetDeletesFilesButIdAndIchiranAndCancelsSlotAlarms() throws Exception {
        // saveToday also writes first.txt, id.txt, ipad.txt and all eight level files. The reset
        // must delete every one except id.txt and ichiran.txt.
        saveToday(cells("2:7"));
        write("ichiran.txt", "ON");
        write(Common.getTodayAlmFileName(1, 2), "1:x");
        // The arguments are slot 1, a trigger a minute ahead, the text and level 2, which gives a
        // pending alarm of type "1_2" for the reset to cancel.
        Common.retryAlarmBroadcast(app, 1, System.currentTimeMillis() + 60000, "x", 2);
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("id", 2)).setup().get();
        sub.findViewById(R.id.subbutton4).performClick();
        assertEquals(Set.of("id.txt", "ichiran.txt"), Set.of(app.fileList()));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("再読み込み完了しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlarmPostsTheSlotsNotificationThatOpensTheGameAndIsClearedLater() throws Exception {
        // The launcher entry lets the notification's content intent resolve to the game's package.
        installGame();
        Common.retryAlarmBroadcast(app, 1, System.currentTimeMillis() + 60000, "Lv20-29キング(7時)が始まりました", 2);
        // fireAlarm only sends the broadcast; idle runs the receiver on the main looper before the
        // notification is read.
        alarms().fireAlarm(alarm("1_2"));
        idle();
        Notification notification = notifications().getNotification(R.string.app_name);
        assertEquals("Lv20-29キング(7時)が始まりました", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("爆速テラバト時間割", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(GAME, shadowOf(notification.contentIntent).getSavedIntent().getComponent().getPackageName());
        // Masking the defaults means any other default flags do not affect the check.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
                notification.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS));

        // Posting the notification schedules a "cancel" alarm 59 minutes later, and firing that
        // alarm must remove the notification.
        ScheduledAlarm cancel = alarm("cancel");
        assertTrue(Math.abs(cancel.getTriggerAtMs() - System.currentTimeMillis() - 59 * 60000L) < 2000);
        alarms().fireAlarm(cancel);
        idle();
        assertNull(notifications().getNotification(R.string.app_name));
    }

    @Test
    public void ringDurationSetsTheVibration() throws Exception {
        installGame();
        write("eternal.txt", "2");
        // The receiver is called directly with an untyped Intent, so only the eternal.txt setting
        // differs between the two posts.
        new AlarmBroadcastReceiver().onReceive(app, new Intent().putExtra("dangionName", "Lv30-39キング(7時)が始まりました"));
        long[] round = {1500, 500, 1000, 500, 1000, 500};
        // An Android vibrate pattern starts with an off delay, so index 0 stays 0. The six-step
        // round fills indexes 1 to 6 and again 7 to 12, which makes thirteen entries for setting
        // "2".
        long[] twoRounds = new long[13];
        System.arraycopy(round, 0, twoRounds, 1, 6);
        System.arraycopy(round, 0, twoRounds, 7, 6);
        assertArrayEquals(twoRounds, notifications().getNotification(R.string.app_name).vibrate);

        write("eternal.txt", "6");
        new AlarmBroadcastReceiver().onReceive(app, new Intent().putExtra("dangionName", "Lv30-39キング(7時)が始まりました"));
        assertTrue((notifications().getNotification(R.string.app_name).flags & Notification.FLAG_INSISTENT) != 0);
    }

    @Test
    public void elapsedAndLevelOneMetalNotificationsHaveTheirOwnIdsAndCancelTimes() throws Exception {
        installGame();
        // The sub screen opens for level 1, and subbutton7 sets the 15-minute timer there.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("id", 1)).setup().get();
        sub.findViewById(R.id.subbutton7).performClick();
        alarms().fireAlarm(alarm("15m"));
        // Slot 0 of level 1 is a Lv1-19 metal, which runs two hours rather than one.
        Common.retryAlarmBroadcast(app, 0, System.currentTimeMillis() + 60000, "Lv1-19メタル(7時)が始まりました", 1);
        alarms().fireAlarm(alarm("0_1"));
        idle();
        // The elapsed notification is posted under id 15, apart from the slot notification's
        // R.string.app_name, so both stay posted together.
        assertEquals("15分経過しました", notifications().getNotification(15).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notifications().getNotification(R.string.app_name));
        // "cancel_keika" clears elapsed timers 59 minutes after posting, while the Lv1-19 metal's
        // "cancel" waits 119 minutes.
        assertTrue(Math.abs(alarm("cancel_keika").getTriggerAtMs() - System.currentTimeMillis() - 59 * 60000L) < 2000);
        assertTrue(Math.abs(alarm("cancel").getTriggerAtMs() - System.currentTimeMillis() - 119 * 60000L) < 2000);

        // Firing the elapsed cancel removes only notification 15.
        alarms().fireAlarm(alarm("cancel_keika"));
        idle();
        assertNull(notifications().getNotification(15));
        assertNotNull(notifications().getNotification(R.string.app_name));
    }

    /** Stores Lv20-29's slot 1 alarm file at the given time, and one already past for slot 3. */
    long storeAlarmFiles() throws Exception {
        // The time is one hour ahead. It is returned so tests can compare exact trigger times,
        // which come unchanged from the file.
        long ahead = System.currentTimeMillis() + 3600000;
        write("id.txt", "2");
        write(Common.getTodayAlmFileName(1, 2), ahead + ":Lv20-29キング(7時)が始まりました");
        // Slot 3's time passed a minute ago, so rescheduling must skip it.
        write(Common.getTodayAlmFileName(3, 2), (System.currentTimeMillis() - 60000) + ":Lv20-29メタル(6時)が始まりました");
        return ahead;
    }

    @Test
    public void bootCompletedSetsTodaysStoredAlarmsAgain() throws Exception {
        long ahead = storeAlarmFiles();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Only the future slot 1 file yields an alarm, and it fires at exactly the stored millis.
        assertEquals(Set.of("1_2"), alarmTypes());
        assertEquals(ahead, alarm("1_2").getTriggerAtMs());
        assertEquals("Lv20-29キング(7時)が始まりました", intentOf(alarm("1_2")).getStringExtra("dangionName"));

        // Rewriting the file with new text and rebooting again shows that the alarm's text is read
        // from the file on each reschedule.
        write(Common.getTodayAlmFileName(1, 2), ahead + ":Lv20-29メタル(8時)が始まりました");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("Lv20-29メタル(8時)が始まりました", intentOf(alarm("1_2")).getStringExtra("dangionName"));
    }

    @Test
    public void appReplacedOrClockChangesSetTheStoredAlarmsAgainAndOthersAreIgnored() throws Exception {
        long ahead = storeAlarmFiles();
        // Robolectric registers manifest receivers with their actions only, so a package: broadcast
        // never matches there: the system's PACKAGE_REPLACED is handed to the receiver directly.
        VesionUpBroadcastReceiver receiver = new VesionUpBroadcastReceiver();
        // A replaced package other than this app and a date change must schedule nothing. Only
        // this app's own package replacement reschedules.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        receiver.onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.zalnelix.teratime")));
        assertEquals(ahead, alarm("1_2").getTriggerAtMs());

        // Each action first cancels the pending alarm, so the assertions prove the broadcast set
        // it again. The action string is the failure message.
        for (String action : new String[] {Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED}) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm("1_2").operation);
            app.sendBroadcast(new Intent(action));
            idle();
            assertEquals(Set.of("1_2"), alarmTypes());
            assertEquals(action, ahead, alarm("1_2").getTriggerAtMs());
        }
    }

    @Test
    public void theMenuOpensSettingsWhereTheRingDurationIsKept() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onCreateOptionsMenu is called on a RoboMenu so the inflated settings item can be looked
        // up and clicked.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.setbutton1).performClick();
        // Item 2 of the duration list stores "2" in eternal.txt and labels it "10秒"; a newly built
        // screen then shows the same label read from the file.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("2", read("eternal.txt"));
        assertEquals("10秒", text(screen, R.id.settextView2));

        screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertEquals("10秒", text(screen, R.id.settextView2));
        screen.findViewById(R.id.setbutton1).performClick();
        AlertDialog choice = dialog();
        // The negative button leaves the stored setting as it was.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2", read("eternal.txt"));
        screen.findViewById(R.id.setbutton1).performClick();
        choice = dialog();
        // Cancelling the dialog and tapping again yields a new dialog, not the cancelled one
        // reopened.
        choice.cancel();
        idle();
        screen.findViewById(R.id.setbutton1).performClick();
        assertNotSame(choice, dialog());
        // Item 0 deletes eternal.txt and shows "標準" instead of storing a value.
        shadowOf(dialog()).clickOnItem(0);
        assertFalse(exists("eternal.txt"));
        assertEquals("標準", text(screen, R.id.settextView2));
    }
}
