/*
 * Drives the list, sub, event and main screens through Robolectric, checking what each shows,
 * which intents it starts, which files it writes and when it finishes. Each test builds a fresh
 * activity, acts on it by clicks or swipes, then reads the result from the activity's shadow, the
 * latest dialog or toast, or the app's files. Files written by one step, such as saved levels,
 * ipad.txt, event.txt or BugReport, are read by later activities in the same test, so the order of
 * writes and builds within a test matters.
 */
package com.zalnelix.teratime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreensTest extends AppTestBase {
    /**
     * Prefix of the app's own share text; tests compare with startsWith because only this prefix
     * is checked.
     */
    static final String APP_TEXT = "「爆速テラバト時間割」 https://play.google.com/store/apps/details?id=com.zalnelix.teratime";

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees the
     * oldest intent not yet read, or null when none was started.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(AlertDialog dialog, int button) {
        // The caller checks the click's effects only after idle() returns.
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Writes one timetable for each of levels 1 to 7 under today's file name, all from the same
     * DAY cells, so the list screen has data for every level.
     */
    void saveLevels() throws Exception {
        for (int level = 1; level <= 7; level++) {
            write(Common.getTodayFileName(level), cells(DAY.split(" ")));
        }
    }

    @Test
    public void theListShowsEveryLevelsSlotHoursAndTodaysDateOrClosesWithoutData() throws Exception {
        // With no level files saved, setup opens a dialog whose positive button finishes the
        // activity.
        ListsActivity empty = Robolectric.buildActivity(ListsActivity.class).setup().get();
        assertEquals("データ読み込み途中です。残り時間画面へ一旦戻ります", shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(empty.isFinishing());

        saveLevels();
        // The alarm entry is written before the screen is built, so the screen can read it at
        // setup.
        write(Common.getTodayAlmFileName(1, 3), "1:x");
        ListsActivity list = Robolectric.buildActivity(ListsActivity.class).setup().get();
        // Level 1 and level 7 bound the list, so checking their labels covers the first and last
        // rows.
        assertEquals("Lv -19", text(list, R.id.listtextLv1));
        assertEquals("LvOver", text(list, R.id.listtextLv7));
        int[] row = {R.id.listbutton1, R.id.listbutton2, R.id.listbutton3, R.id.listbutton4, R.id.listbutton5};
        String[] hours = {" 7", "12", "15", "19", "22"};
        // Expected backgrounds of the first row's five slots, in the same order as the hour
        // labels.
        int[] looks = {R.drawable.btn_yellow, R.drawable.btn_ltgray, R.drawable.btn_yellow, R.drawable.btn_yellow, R.drawable.btn_ltgray};
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(hours[slot], text(list, row[slot]));
            assertEquals(looks[slot], shadowOf(list.findViewById(row[slot]).getBackground()).getCreatedFromResId());
        }
        // The lined gray background is checked on listbutton12, a look that none of the first
        // row's slots has.
        assertEquals(R.drawable.btn_ltgray_line, shadowOf(list.findViewById(R.id.listbutton12).getBackground()).getCreatedFromResId());
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // The expected date is formatted in Tokyo time rather than the device zone, so it matches
        // the screen even near midnight; the screen puts a full-width space before it.
        format.setTimeZone(TOKYO);
        assertEquals("　" + format.format(new Date()), text(list, R.id.listtextView0));
    }

    @Test
    public void theListsCheckBoxKeepsIchiranTxt() throws Exception {
        saveLevels();
        ListsActivity list = Robolectric.buildActivity(ListsActivity.class).setup().get();
        CheckBox box = list.findViewById(R.id.listcheckBox1);
        // Checking the box creates ichiran.txt and unchecking deletes it; the third click leaves
        // the box checked.
        box.performClick();
        assertTrue(exists("ichiran.txt"));
        box.performClick();
        assertFalse(exists("ichiran.txt"));
        box.performClick();
        // The new activity must restore the checked state at setup, after the last click left the
        // box checked.
        list = Robolectric.buildActivity(ListsActivity.class).setup().get();
        assertTrue(((CheckBox) list.findViewById(R.id.listcheckBox1)).isChecked());
    }

    @Test
    public void theListClosesOrOpensTheEventScreen() throws Exception {
        saveLevels();
        ListsActivity list = Robolectric.buildActivity(ListsActivity.class).setup().get();
        // Tapping listtextView6 or swiping one way starts EventActivity; tapping listtextView7 or
        // swiping the other way finishes the list.
        list.findViewById(R.id.listtextView6).performClick();
        assertEquals(EventActivity.class.getName(), started(list).getComponent().getClassName());
        swipe(list, 5, 300);
        assertEquals(EventActivity.class.getName(), started(list).getComponent().getClassName());
        list.findViewById(R.id.listtextView7).performClick();
        assertTrue(list.isFinishing());
        // A fresh activity is built because the first one is already finishing.
        ListsActivity swiped = Robolectric.buildActivity(ListsActivity.class).setup().get();
        swipe(swiped, 315, 10);
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void subScreenLinksShareRateAndOpenHelpAndContactPages() {
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        // started() removes each intent it returns, so each check sees only the intent from the
        // click just before it.
        sub.findViewById(R.id.subbutton1).performClick();
        Intent share = started(sub);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(APP_TEXT));
        sub.findViewById(R.id.subbutton2).performClick();
        assertEquals("market://details?id=com.zalnelix.teratime", started(sub).getDataString());
        sub.findViewById(R.id.subbutton3).performClick();
        assertEquals("http://help.example/", started(sub).getDataString());
        sub.findViewById(R.id.subbutton6).performClick();
        assertEquals("http://203.0.113.10/tr/index.html", started(sub).getDataString());
    }

    @Test
    public void subScreenOpensTheOfferWallAndClosesByTextOrSwipe() {
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        // GameFeatAppController.show opens an AlertDialog, so the latest dialog showing is what
        // this click produced.
        sub.findViewById(R.id.subbutton5).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sub.findViewById(R.id.subtextView2).performClick();
        assertTrue(sub.isFinishing());
        SubActivity swiped = Robolectric.buildActivity(SubActivity.class).setup().get();
        swipe(swiped, 5, 300);
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void aTapOnTheSubScreenForecastsTomorrowFromTheNextLevel() throws Exception {
        // The id extra starts the screen at level 2; a tap needs today's level 3 file to forecast
        // tomorrow.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("id", 2)).setup().get();
        // With no level 3 file yet, the tap only shows a toast asking for the level above.
        swipe(sub, 5, 5);
        assertEquals("1つ上のLvを読み込むと、明日予想を表示できます", ShadowToast.getTextOfLatestToast());
        // The cells are written out of hour order (19.5, 7, 22, 12, 15), and the forecast reads 7,
        // 12, 15, 19, 22, so the hours must come out sorted, with 19.5 shown as 19.
        write(Common.getTodayFileName(3), cells("2:19.5", "1:7", "0:22", "2:12", "1:15"));
        swipe(sub, 5, 5);
        assertEquals("明日は7,12,15,19,22時に開催かも", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEventScreenShowsFetchesSharesAndCloses() throws Exception {
        EventActivity event = Robolectric.buildActivity(EventActivity.class).setup().get();
        assertEquals("イベント情報はボタンを押すと読み込みます。", text(event, R.id.eventeditText1));
        // Before ipad.txt exists the fetch ends in an error toast; once the file names the local
        // address, the fetch succeeds.
        event.findViewById(R.id.eventbutton1).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("データ取得中に問題発生しました"));

        write("ipad.txt", "127.0.0.1");
        event.findViewById(R.id.eventbutton1).performClick();
        // The fetch finishes after the click returns, so the test idles until both the text box
        // and event.txt hold the event text.
        idleUntil(() -> EVENT_TEXT.equals(text(event, R.id.eventeditText1)) && exists("event.txt"));
        assertEquals(EVENT_TEXT, read("event.txt"));
        event.findViewById(R.id.eventbutton5).performClick();
        // Sharing sends the event text with two hashtags appended.
        assertEquals(EVENT_TEXT + "#爆速テラバト時間割  #爆速時間割", started(event).getStringExtra(Intent.EXTRA_TEXT));
        event.findViewById(R.id.eventtextView5).performClick();
        assertTrue(event.isFinishing());

        EventActivity again = Robolectric.buildActivity(EventActivity.class).setup().get();
        // A new screen loads the saved event.txt at start, and the text it shows ends in CRLF,
        // which the fetched text did not.
        assertEquals(EVENT_TEXT + "\r\n", text(again, R.id.eventeditText1));
    }

    @Test
    public void button5SharesTheStatusWhileCountingDownAndTheAppOtherwise() throws Exception {
        String king = hourFromNow(120);
        // The level 2 cell lies ahead of now and the level 1 cell behind it, so the countdown runs
        // toward the level 2 hour.
        saveToday(cells("2:" + king, "1:" + hourFromNow(-180)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The countdown is read before the click so that the share text is compared with the same
        // value.
        String countdown = text(main, R.id.button1);
        main.findViewById(R.id.button5).performClick();
        assertEquals("Lv20-29の方はLv20-29キング(" + label(king) + ")まで" + countdown + " #爆速テラバト時間割　 "
                + "https://play.google.com/store/apps/details?id=com.zalnelix.teratime  iPhone版も作成中  #爆速時間割",
                started(main).getStringExtra(Intent.EXTRA_TEXT));
        // Tapping button1 ends the countdown state, after which button5 shares the app text
        // instead.
        main.findViewById(R.id.button1).performClick();
        main.findViewById(R.id.button5).performClick();
        assertTrue(started(main).getStringExtra(Intent.EXTRA_TEXT).startsWith(APP_TEXT));
    }

    @Test
    public void button4StartsTheGameOrToastsWhenItIsMissing() throws Exception {
        saveToday(cells("2:7"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the game installed the launch fails with a toast; after installGame() the intent
        // targets GAME's package and the main screen finishes.
        main.findViewById(R.id.button4).performClick();
        assertEquals("対象のアプリがありません", ShadowToast.getTextOfLatestToast());
        installGame();
        main.findViewById(R.id.button4).performClick();
        assertEquals(GAME, started(main).getComponent().getPackageName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void button2MailsTheAnalysisOrAfterAFailureOffersTheOtherServer() throws Exception {
        saveToday(cells("2:7"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button2).performClick();
        Intent mail = started(main);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("【調査依頼】爆速テラバト時間割1.0,35", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With a numeric saved cell, button2 mails a report whose body records a successful id
        // read.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("getID Success!2"));

        // create() alone, so that no repaint runs after the switch to the other server.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // A cell that is not a number makes button2 ask in a dialog, naming the current and
            // the other server address, whether to switch servers.
            saveToday(cells("2:abc"));
            main = Robolectric.buildActivity(MainActivity.class).create().get();
            main.findViewById(R.id.button2).performClick();
            assertEquals("127.0.0.1\n↓\n203.0.113.10", shadowOf(dialog()).getMessage().toString());
            click(dialog(), answer);
            // Declining still sends the mail and keeps ipad.txt as it was.
            if (answer == DialogInterface.BUTTON_NEGATIVE) {
                assertEquals("mailto:support@mail.example", started(main).getDataString());
                assertEquals("127.0.0.1", read("ipad.txt"));
            }
        }
        // Checked after the loop because only the last round, the positive answer, switches the
        // saved address.
        assertEquals("203.0.113.10", read("ipad.txt"));
    }

    @Test
    public void refusedDataSwitchesToTheOtherServer() throws Exception {
        // Saved data ending in DOCOMO is treated as refused: the level 2 file is not kept and
        // ipad.txt is switched to the other server.
        saveToday(cells("2:7") + "DOCOMO");
        // create() alone: the switch happens in onCreate's repaint, and no later repaint may fetch
        // from the address switched to.
        Robolectric.buildActivity(MainActivity.class).create();
        assertFalse(exists(Common.getTodayFileName(2)));
        assertEquals("203.0.113.10", read("ipad.txt"));
    }

    @Test
    public void anUncaughtExceptionIsReportedAtTheNextStart() throws Exception {
        // Both answers are tried, and each round crashes a new thread, so each round starts with a
        // fresh bug report.
        for (int answer : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // After MainActivity is set up, an exception left uncaught on another thread ends up
            // in the BugReport file.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crash.start();
            crash.join();
            assertTrue(read("BugReport").contains("java.lang.IllegalStateException: boom"));

            // The next start finds BugReport and shows an ERROR dialog; either answer deletes the
            // file, and only the positive one mails its contents.
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("ERROR", shadowOf(dialog()).getTitle().toString());
            click(dialog(), answer);
            assertFalse(exists("BugReport"));
            if (answer == DialogInterface.BUTTON_POSITIVE) {
                Intent mail = started(next);
                assertEquals("mailto:bugreport@mail.example", mail.getDataString());
                assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom"));
            }
        }
    }
}
