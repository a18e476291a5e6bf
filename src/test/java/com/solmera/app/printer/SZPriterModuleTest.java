/*
 * Sends parking-ticket print jobs to the printer module and checks, entry by entry, what AidlUtil
 * records in its roll list: alignment padding, bold escape codes, empty lines, the date, a QR
 * marker and a rule line. The second test checks that nothing is recorded while the helper is
 * unbound, and that initPrinter clears alignment and bold set before it.
 */
package com.solmera.app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmera.app.PageTest;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sunmi.printerhelper.utils.AidlUtil;

@RunWith(RobolectricTestRunner.class)
public class SZPriterModuleTest extends PageTest {
    private static final String TICKET = "[{\"data\":["
            + "{\"type\":\"text\",\"content\":\"PARKING\",\"align\":\"center\",\"isBold\":\"yes\"},"
            + "{\"type\":\"blank\",\"content\":\"2\",\"align\":\"left\",\"isBold\":\"no\"},"
            + "{\"type\":\"date\",\"content\":\"IN \",\"align\":\"left\",\"isBold\":\"no\"},"
            + "{\"type\":\"qrcode\",\"content\":\"P1\",\"align\":\"center\",\"isBold\":\"no\"},"
            + "{\"type\":\"line\",\"content\":\"32\",\"align\":\"right\",\"isBold\":\"no\"},"
            + "{\"type\":\"text\",\"content\":\"BYE\",\"align\":\"right\",\"isBold\":\"no\"}]}]";

    /**
     * The roll list belongs to the AidlUtil singleton, so each test clears it before printing.
     */
    private final List<String> roll = AidlUtil.getInstance().getRoll();

    @Test
    public void parkingTicketPrintsEachItemWithItsAlignmentAndBold() throws Exception {
        roll.clear();

        send("SZPriterModule.parkingTicket", TICKET);

        // The printed width is 32: centring the 7-letter PARKING pads (32 − 7) / 2 = 12 spaces,
        // right-aligning BYE pads 29, and bold wraps the text in escape codes that turn bold on
        // and off.
        assertEquals("            \033[1mPARKING\033[0m", roll.get(0));
        // Four empty entries sit between the title and the date line; entries 6, 8, 10 and 12 are
        // checked only through the total of 13.
        assertEquals(List.of("", "", "", ""), roll.subList(1, 5));
        assertTrue(roll.get(5).matches("IN \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(" ".repeat(12) + "[QR P1]", roll.get(7));
        assertEquals("-".repeat(32), roll.get(9));
        assertEquals(" ".repeat(29) + "BYE", roll.get(11));
        assertEquals(13, roll.size());
    }

    @Test
    public void nothingIsPrintedBeforeThePrinterIsBoundAndInitPrinterResetsIt() throws Exception {
        Field bound = AidlUtil.class.getDeclaredField("bound");
        bound.setAccessible(true);
        // Reflection sets the private bound flag to false so that the module prints while the
        // printer counts as unbound.
        bound.set(AidlUtil.getInstance(), false);
        roll.clear();
        send("SZPriterModule.parkingTicket", TICKET);
        assertTrue(roll.isEmpty());

        PrinterHelper.createPrinter();
        AidlUtil.getInstance().setAlignment(2);
        AidlUtil.getInstance().setBoldCmd(true);
        // createPrinter followed by initPrinter drops the alignment 2 and bold set just before, so
        // A is recorded with no padding or escape codes.
        PrinterHelper.initPrinter();
        AidlUtil.getInstance().printText("A");
        assertEquals(List.of("A"), roll);
    }
}
