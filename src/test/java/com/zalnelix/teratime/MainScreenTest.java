package com.zalnelix.teratime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class MainScreenTest extends AppTestBase {
    String king;
    String metal;
    String done;

    @Before
    public void schedule() throws Exception {
        // Level 2 gets a king two hours ahead, a metal four hours ahead and a kind-0 slot three
        // hours past; every other level uses DAY.
        king = hourFromNow(120);
        metal = hourFromNow(240);
        done = hourFromNow(-180);
        // Each line is "level kind:hour ...". Level 2's line is out of time order: the saved file
        // keeps that order while the screen shows the slots sorted.
        writeSchedule("1 " + DAY, "2 2:" + king + " 1:" + metal + " 0:" + done,
                "3 " + DAY, "4 " + DAY, "5 " + DAY, "6 " + DAY, "7 " + DAY, "8 " + DAY);
    }

    /**
     * Starts the main screen on Lv20-29 and waits until every level's file has come from the
     * stand-in and the countdown shows.
     */
    MainActivity start() throws Exception {
        write("first.txt", "");
        write("id.txt", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fetch runs on real threads, so idleUntil sleeps between looper runs instead of only
        // idling.
        idleUntil(() -> allLevelsSaved() && button1(main).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // A last idle flushes work that was posted just as the condition came true.
        idle();
        return main;
    }

    boolean allLevelsSaved() {
        for (int level = 1; level <= 8; level++) {
            if (!exists(Common.getTodayFileName(level))) {
                return false;
            }
        }
        return true;
    }

    static Button button1(MainActivity main) {
        return main.findViewById(R.id.button1);
    }

    @Test
    public void firstStartShowsTheNoticeAndOkWritesFirstTxt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog notice = dialog();
        assertEquals("重要なお知らせ", shadowOf(notice).getTitle().toString());
        // Cancelling the notice brings up a new one within a second and writes nothing; only the
        // positive button writes first.txt.
        notice.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(notice, dialog());
        assertFalse(exists("first.txt"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exists("first.txt"));
    }

    @Test
    public void levelChoiceIsKeptInIdTxtAndCancelOrButton3BringsTheListBack() throws Exception {
        write("first.txt", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no id.txt, the seven-level list shows at once, together with a toast.
        AlertDialog list = dialog();
        assertEquals(Arrays.asList("Lv1-19", "Lv20-29", "Lv30-39", "Lv40-49", "Lv50-59", "Lv60-69", "LvOver"),
                Arrays.asList(shadowOf(list).getItems()));
        assertEquals("Lv再選択後も前Lvの通知は有効です", ShadowToast.getTextOfLatestToast());

        // Both the negative button and cancel leave id.txt absent and show a new list a second
        // later.
        list.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(exists("id.txt"));
        assertNotSame(list, dialog());
        assertTrue(dialog().isShowing());

        list = dialog();
        list.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(list, dialog());
        assertTrue(dialog().isShowing());

        // Item 1 is stored as "2", one more than its index.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("2", read("id.txt"));

        list = dialog();
        // button3 deletes id.txt and brings the list back.
        main.findViewById(R.id.button3).performClick();
        assertFalse(exists("id.txt"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(list, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void startKeepsTheStandInsAddressInIpadTxt() throws Exception {
        write("first.txt", "");
        write("id.txt", "2");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("127.0.0.1", read("ipad.txt"));
    }

    @Test
    public void todaysTimetableCountsDownToTheFirstSlotNotYetPast() throws Exception {
        MainActivity main = start();
        // The saved level 2 file starts at "td class", the form cells() also builds, with the king
        // cell first as sent.
        assertTrue(read(Common.getTodayFileName(2)).startsWith("td class=\"style2\">" + king + "</td>"));
        assertEquals("Lv20-29キング(" + label(king) + ")まで", text(main, R.id.textView2));
        assertEquals(R.drawable.btn_yellow, shadowOf(button1(main).getBackground()).getCreatedFromResId());

        String before = button1(main).getText().toString();
        // A real second passes and the looper runs for one second, so the countdown has ticked.
        // Fixed-width HH:MM:SS strings compare in time order, so the later text is smaller.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(before.compareTo(button1(main).getText().toString()) > 0);
    }

    @Test
    public void aLevelWithNoTimetableShowsTheWaitingTexts() throws Exception {
        // This schedule has no level 2 line, so Lv20-29 has no timetable to count down to.
        writeSchedule("1 " + DAY, "3 " + DAY, "4 " + DAY, "5 " + DAY, "6 " + DAY, "7 " + DAY, "8 " + DAY);
        write("first.txt", "");
        write("id.txt", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> "待っててね".equals(button1(main).getText().toString()));
        assertEquals("朝5時データ配信予定", text(main, R.id.textView2));
    }

    @Test
    public void theOtherLevelsArePrefetched() throws Exception {
        write("first.txt", "");
        write("id.txt", "2");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(this::allLevelsSaved);
        // Level 8's file comes from its DAY line and is fetched even though only level 2 is shown.
        assertTrue(read(Common.getTodayFileName(8)).startsWith("td class=\"style2\">7</td><td class=\"style1\">12</td>"));
    }

    @Test
    public void aTapOnButton1ShowsTheNextSlotAndWrapsRound() throws Exception {
        MainActivity main = start();
        // The king is index 1 of the sorted slots. Taps move to the metal, then wrap to the
        // finished slot 0, then return to the king.
        button1(main).performClick();
        assertEquals("Lv20-29メタル(" + label(metal) + ")まで", text(main, R.id.textView2));
        assertTrue(button1(main).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        button1(main).performClick();
        assertEquals("本日分完了", button1(main).getText().toString());
        assertEquals("Lv20-29メンテ完了(" + label(done) + ")", text(main, R.id.textView2));
        button1(main).performClick();
        assertEquals("Lv20-29キング(" + label(king) + ")まで", text(main, R.id.textView2));
    }

    @Test
    public void linksAndSwipesOpenTheOtherScreens() throws Exception {
        MainActivity main = start();
        // textView3 passes the chosen level to SubActivity as the "id" extra, 2 here.
        main.findViewById(R.id.textView3).performClick();
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(2, sub.getIntExtra("id", 0));
        main.findViewById(R.id.textView4).performClick();
        assertEquals(ListsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.textView5).performClick();
        assertEquals(EventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A swipe right from the left edge opens the list, and a swipe left opens the sub screen.
        swipe(main, 5, 300);
        assertEquals(ListsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        swipe(main, 315, 10);
        assertEquals(SubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With ichiran.txt set to "ON", a new main screen goes straight to the list.
        write("ichiran.txt", "ON");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ListsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapWhileCountingDownToastsTheStaminaRecovered() throws Exception {
        MainActivity main = start();
        // repaints() refreshes button1 so the text read here matches the time the tap uses.
        main.repaints();
        String[] countdown = button1(main).getText().toString().split(":");
        // A touch down and up at the same x is a tap, not a swipe.
        swipe(main, 5, 5);
        // Stamina is hours times 30 plus minutes halved, rounded down; for example 01:45:10 gives
        // 30 + 22 = 52.
        int stamina = Integer.parseInt(countdown[0]) * 30 + Integer.parseInt(countdown[1]) / 2;
        assertEquals("スタミナ回復量:" + stamina, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFourteenthCountAsksForARating() throws Exception {
        // Starting raises the count from 13 to 14 and shows the prompt on that launch.
        write(Common.KIDOU_COUNT_TXT, "13");
        MainActivity main = start();
        assertEquals("ご愛用ありがとうございます", shadowOf(dialog()).getTitle().toString());
        // The count file is checked only after three seconds of delayed main-looper work have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("14", read(Common.KIDOU_COUNT_TXT));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting opens the store page and sets the count to 100.
        assertEquals("market://details?id=com.zalnelix.teratime", shadowOf(main).getNextStartedActivity().getData().toString());
        assertEquals("100", read(Common.KIDOU_COUNT_TXT));

        // From a count of 27 the prompt comes up again, and declining it deletes the count file.
        write(Common.KIDOU_COUNT_TXT, "27");
        start();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exists(Common.KIDOU_COUNT_TXT));
    }
}
