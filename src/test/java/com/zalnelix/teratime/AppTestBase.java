package com.zalnelix.teratime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

/** Starts the data server stand-in with a schedule of the test's own, and reads the app's files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    static final String GAME = "com.mistwalkercorp.guardians";
    static final String EVENT_TEXT = "イベント開催中";
    static final String DAY = "2:7 1:12 0:15 2:19.5 1:22";

    Application app;
    Path schedule;
    private DataServer server;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        schedule = Files.createTempFile("schedule", ".txt");
        Path event = Files.createTempFile("event", ".txt");
        Files.writeString(event, EVENT_TEXT);
        server = new DataServer("127.0.0.1", schedule, event);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A slot's hour, on the quarter hour at or before now plus the given minutes in Tokyo. It may
     * fall outside 0 to 24: the app's lenient calendar carries it into the day before or after.
     */
    static String hourFromNow(int minutes) {
        Calendar now = Calendar.getInstance(TOKYO);
        int quarter = Math.floorDiv(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes, 15) * 15;
        return quarter % 60 == 0 ? String.valueOf(quarter / 60) : String.valueOf(quarter / 60.0);
    }

    /** The slot's time as the app labels it: 19.5 is 19:30, 7 is 7時. */
    static String label(String hour) {
        String[] parts = hour.split("\\.");
        return parts.length == 1 ? hour + "時" : parts[0] + ":" + (int) (Double.parseDouble("0." + parts[1]) * 60);
    }

    /** Table cells as the app keeps them, one "kind:hour" a slot. */
    static String cells(String... slots) {
        StringBuilder sb = new StringBuilder();
        for (String slot : slots) {
            String[] kindHour = slot.split(":");
            sb.append("<td class=\"style").append(kindHour[0]).append("\">").append(kindHour[1]).append("</td>");
        }
        return sb.substring(1) + "</tr></table></body></html>";
    }

    void writeSchedule(String... lines) throws IOException {
        Files.write(schedule, java.util.Arrays.asList(lines));
    }

    void write(String file, String text) throws IOException {
        try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    String read(String file) throws IOException {
        return new String(Files.readAllBytes(app.getFileStreamPath(file).toPath()), StandardCharsets.UTF_8);
    }

    boolean exists(String file) {
        return app.getFileStreamPath(file).exists();
    }

    /** Today's files as fetched, Lv20-29 chosen: level 2 holds the given cells, the others DAY. */
    void saveToday(String level2Cells) throws IOException {
        write("first.txt", "");
        write("id.txt", "2");
        write("ipad.txt", "127.0.0.1");
        for (int level = 1; level <= 8; level++) {
            write(Common.getTodayFileName(level), level == 2 ? level2Cells : cells(DAY.split(" ")));
        }
    }

    /** Runs the main looper while real threads fetch, until the condition holds (at most 20 s). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch from one x to another, on the screen's left or right edge where no view takes it. */
    static void swipe(Activity activity, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    ShadowAlarmManager alarms() {
        return shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The instant of a slot's hour on today's date in Tokyo. */
    static long tokyoTime(String hour) {
        Calendar slot = Calendar.getInstance(TOKYO);
        slot.set(Calendar.HOUR_OF_DAY, 0);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        slot.add(Calendar.MINUTE, (int) Math.round(Double.parseDouble(hour) * 60));
        return slot.getTimeInMillis();
    }

    /** Registers a plain launcher entry for the game, which is another program. */
    void installGame() {
        ComponentName game = new ComponentName(GAME, GAME + ".Launcher");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(game, filter);
    }
}
