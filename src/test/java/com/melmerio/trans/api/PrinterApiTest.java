/*
 * Checks PrinterApi's status codes on two terminals. On the A90Z, CloudposHook answers
 * printerQueryStatus with a packed int; on the A90S, the PosPrinter simulator supplies the paper
 * flag and records each printed line. The A90Z part calls open() first, which sets both contexts
 * and opens and clears the printer. tearDown resets the A90Z parameters and buffer only if that
 * model is still set, then restores the simulator and the model.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import cn.com.lornelix.CloudposHook;

import com.melmerio.trans.api.constants.PosType;
import com.pos.sdk.printer.PosPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The printers' paper and head-temperature answers on both terminals.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterApiTest {

    private final String model = PosType.model;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The test leaves the model on A90S, so this branch runs only when a test ends while the
        // A90Z is still selected.
        if (PosType.model.equals("A90Z")) {
            PrinterApi.PrnSetParams_Api(new Bundle());
            PrinterApi.PrnClrBuff_Api();
        }
        CloudposHook.ANSWERS.clear();
        PosPrinter.simHavePaper = 1;
        PosPrinter.simPrinted.clear();
        PosType.model = model;
    }

    /** No paper gives 0x02, a head past 70 C 0x03, a ready printer 0x88; the A90S prints each line. */
    @Test
    public void paperAndHeadFaultsAreReportedOnBothTerminals() {
        PosType.model = "A90Z";
        open();
        // Bit 0 is the paper flag and bits 8 to 15 carry the head temperature; here the head is at
        // 30 C and bit 0 is clear, so the status is no paper, 0x02.
        int[] status = {(100 << 16) | (30 << 8)};
        CloudposHook.ANSWERS.put("printerQueryStatus", args -> status[0]);
        assertEquals(0x02, PrinterApi.PrnStatus_Api());
        assertEquals(0x02, PrinterApi.PrnStart_Api());
        // With paper present but the head at 80 C, past the 70 C limit, the status is 0x03.
        status[0] = (100 << 16) | (80 << 8) | 1;
        assertEquals(0x03, PrinterApi.PrnStatus_Api());
        status[0] = (100 << 16) | (30 << 8) | 1;
        assertEquals(0x88, PrinterApi.PrnStatus_Api());
        assertEquals(0, PrinterApi.PrnStart_Api());

        PosType.model = "A90S";
        PosPrinter.simHavePaper = 0;
        assertEquals(0x02, PrinterApi.PrnStatus_Api());
        PosPrinter.simHavePaper = 1;
        assertEquals(0x88, PrinterApi.PrnStatus_Api());
        // The empty line between TOTAL and 12.00 is sent as a single space, and each line is
        // printed with its own newline.
        PrinterApi.PrnStr_Api("TOTAL\n\n12.00");
        assertEquals(0, PrinterApi.PrnStart_Api());
        assertEquals(Arrays.asList("TOTAL\n", " \n", "12.00\n"), PosPrinter.simPrinted);
    }

    private void open() {
        PrnStrToImage.setContext(app);
        PrinterApi.setContext(app);
        assertEquals(0, PrinterApi.PrnOpen_Api("", app));
        PrinterApi.PrnClrBuff_Api();
    }
}
