package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItwellTest {

    /** 0 for a real calendar date YYYYMMDD, 1 otherwise. */
    @Test
    public void checkDateFollowsTheCalendar() {
        assertEquals(0, Itwell.CheckDate(b("20250228")));
        assertEquals(1, Itwell.CheckDate(b("20250229")));
        assertEquals(0, Itwell.CheckDate(b("20240229")));
        assertEquals(1, Itwell.CheckDate(b("19000229")));
        assertEquals(0, Itwell.CheckDate(b("20000229")));
        assertEquals(0, Itwell.CheckDate(b("20250131")));
        assertEquals(1, Itwell.CheckDate(b("20250431")));
        assertEquals(1, Itwell.CheckDate(b("20251301")));
        assertEquals(1, Itwell.CheckDate(b("20250001")));
        assertEquals(1, Itwell.CheckDate(b("20250100")));
        assertEquals(1, Itwell.CheckDate(b("2025013A")));
        assertEquals(1, Itwell.CheckDate(b("202501")));
    }

    /** Card expiry dates: the month must be 01..12, in YYMM or MMYY order. */
    @Test
    public void expiryMonthMustBeOneToTwelve() {
        assertEquals(0, Itwell.CheckYYMM(b("2512")));
        assertEquals(1, Itwell.CheckYYMM(b("2513")));
        assertEquals(1, Itwell.CheckYYMM(b("2500")));
        assertEquals(1, Itwell.CheckYYMM(b("2A12")));
        assertEquals(0, Itwell.CheckMMYY(b("1225")));
        assertEquals(1, Itwell.CheckMMYY(b("1325")));
        assertEquals(1, Itwell.CheckMMYY(b("0025")));
        assertEquals(1, Itwell.CheckMMYY(b("1")));
    }

    /** Amounts in cents become text with two decimals and at least one integer digit. */
    @Test
    public void amountsInCentsGetTwoDecimals() {
        byte[] out = new byte[32];
        assertEquals(0, Itwell.ConvertAmountFormat(out, b("1215"), 4));
        assertEquals("12.15", text(out));
        assertEquals(0, Itwell.ConvertAmountFormat(out, b("5"), 1));
        assertEquals("0.05", text(out));
        assertEquals(0, Itwell.ConvertAmountFormat(out, b("12"), 2));
        assertEquals("0.12", text(out));
        assertEquals(-1, Itwell.ConvertAmountFormat(out, b(""), 0));
        assertEquals("0.00", text(out));

        Itwell.FormatAMT(out, b("000000001215"), 0, 12);
        assertEquals("12.15", text(out));
        Itwell.FormatAMT(out, b("000000000005"), 49, 12);
        assertEquals("-0.05", text(out));

        Itwell.format_amt(out, 1215, 0);
        assertEquals("RMB:12.15", text(out));
        Itwell.format_amt(out, 5, 1);
        assertEquals("-RMB:0.05", text(out));

        byte[] balance = Arrays.copyOf(b("BAL:"), 32);
        assertEquals(0, Itwell.ConvertDisBalanceFormat(balance, b("0000000001215")));
        assertEquals("BAL:12.15", text(balance));
    }

    /** Twelve BCD digits in six bytes, leading zeros dropped; the result's length is returned. */
    @Test
    public void bcdAmountBecomesDecimalText() {
        byte[] out = new byte[32];
        assertEquals(5, Itwell.ConvBcdAmount(new byte[] {0, 0, 0, 0, 0x12, 0x15}, out));
        assertEquals("12.15", text(out));
        assertEquals(4, Itwell.ConvBcdAmount(new byte[] {0, 0, 0, 0, 0, 0x05}, out));
        assertEquals("0.05", text(out));
        assertEquals(4, Itwell.ConvBcdAmount(new byte[6], out));
        assertEquals("0.00", text(out));
    }

    /** Bitmap fields count from 1, most significant bit first. */
    @Test
    public void bitmapFieldsCountFromOneHighBitFirst() {
        byte[] map = new byte[8];
        Itwell.AddField(1, map);
        Itwell.AddField(28, map);
        Itwell.AddField(64, map);
        assertEquals(Arrays.toString(new byte[] {(byte) 0x80, 0, 0, 0x10, 0, 0, 0, 0x01}), Arrays.toString(map));
        assertNotEquals(0, Itwell.map_test(map, 28));
        assertEquals(0, Itwell.map_test(map, 27));
        Itwell.RemoveField(28, map);
        assertEquals(0, Itwell.map_test(map, 28));
        assertNotEquals(0, Itwell.map_test(map, 64));
    }

    private static byte[] b(String s) {
        return s.getBytes();
    }
}
