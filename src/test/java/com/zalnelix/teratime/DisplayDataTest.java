/*
 * Checks DisplayData, which turns one level's saved table cells into time-sorted slots with
 * labels, button drawables and a countdown or state text. Cell hours come from hourFromNow around
 * the current Tokyo time, so the expected running, finished and ahead states hold whenever the
 * tests run.
 */
package com.zalnelix.teratime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DisplayDataTest extends AppTestBase {
    static DisplayData parse(String data, int level) {
        // sort() hands back the data ordered by time, and every index below depends on that order.
        return new DisplayData(data, level).sort();
    }

    @Test
    public void cellsAreReadWithOrWithoutTheirOwnClassAndSortedByTime() {
        // Sorted, the hours are 7 (kind 3), 12.25, 15, 19.5 and 22. getMaxCount is the last index,
        // 4 for five slots, and 12.25 is shown as 12:15.
        DisplayData day = parse(cells("2:19.5", "3:7", "1:12.25", "0:15", "2:22"), 2);
        assertEquals(4, day.getMaxCount());
        String[] names = {"新ダンジョン(7時)まで", "メタル(12:15)まで", "メンテ完了(15時)まで", "キング(19:30)まで", "キング(22時)まで"};
        int[] looks = {R.drawable.btn_white, R.drawable.btn_ltgray, R.drawable.btn_white, R.drawable.btn_yellow, R.drawable.btn_yellow};
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(names[slot], day.getText(slot));
            assertEquals(looks[slot], day.getColor(slot));
        }

        // One cell with hours split by <br> gives three slots that share its class, so the max
        // count is 2; a single one-hour cell gives 0.
        DisplayData shared = parse("td class=\"style1\">7<br>12<br>19</td></tr>", 2);
        assertEquals(2, shared.getMaxCount());
        assertEquals("メタル(19時)まで", shared.getText(2));
        assertEquals(0, parse(cells("2:7"), 2).getMaxCount());
    }

    @Test
    public void passedSlotsRunForAnHourOrTwoForLevelOneMetalThenFinish() {
        String recent = hourFromNow(-20);
        String earlier = hourFromNow(-90);
        // At level 1, a metal is still running 90 minutes after its hour, and a kind-0 slot past
        // its hour shows "時間確認中".
        DisplayData levelOne = parse(cells("1:" + earlier, "2:" + recent, "0:" + recent), 1);
        assertEquals("絶賛開催中", levelOne.getTimeString(0));
        assertEquals("絶賛開催中", levelOne.getTimeString(1));
        assertEquals("時間確認中", levelOne.getTimeString(2));
        // At level 2, the same metal 90 minutes past is already finished.
        DisplayData levelTwo = parse(cells("1:" + earlier, "2:" + hourFromNow(-180)), 2);
        assertEquals("本日分完了", levelTwo.getTimeString(0));
        assertEquals("本日分完了", levelTwo.getTimeString(1));
    }

    @Test
    public void theFirstSlotShownIsTheFirstNotYetPastAndCountUpWrapsRound() {
        // The slots are three hours past, two hours ahead and four hours ahead. The first shown is
        // index 1, and two countUps go to 2 and then wrap to 0.
        DisplayData day = parse(cells("2:" + hourFromNow(-180), "2:" + hourFromNow(120), "1:" + hourFromNow(240)), 2);
        assertEquals(1, day.getNowCount());
        day.countUp();
        day.countUp();
        assertEquals(0, day.getNowCount());
    }

    @Test
    public void slotTimesAreTodayInTokyoWhateverTheDeviceZone() {
        TimeZone device = TimeZone.getDefault();
        boolean late = Calendar.getInstance(TOKYO).get(Calendar.HOUR_OF_DAY) >= 19;
        // The device's date is a day ahead of Tokyo's (UTC+14 from 19:00 in Tokyo) or behind it (UTC-11).
        TimeZone.setDefault(TimeZone.getTimeZone(late ? "Pacific/Kiritimati" : "Pacific/Pago_Pago"));
        try {
            String shown = parse(cells("2:" + (late ? "0" : "23.75")), 2).getTimeString(0);
            assertTrue(shown, late ? shown.equals("本日分完了") : shown.matches("\\d\\d:\\d\\d:\\d\\d"));
        } finally {
            // Restoring the default zone keeps it from leaking into later tests.
            TimeZone.setDefault(device);
        }
    }
}
