/* Stand-in for the device's built-in printer service (the printer library is not served). Until
 * connectPrinterService binds it the device reports "none_inner_printer"; then each item is laid
 * out on a 32-column roll (a CJK character takes two) with the current alignment and bold, and the
 * roll goes to standard output (bold lines in the terminal's bold). */
package sunmi.printerhelper.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AidlUtil {
    public static final int COLUMNS = 32;
    private static final AidlUtil instance = new AidlUtil();

    private boolean bound;
    private int alignment;
    private boolean bold;
    private final List<String> roll = new ArrayList<>();

    public static AidlUtil getInstance() {
        return instance;
    }

    public void connectPrinterService(Context context) {
        bound = true;
    }

    public String getInnerPrinterModal() {
        return bound ? "T1mini" : "none_inner_printer";
    }

    /** Back to the power-on state: left aligned, not bold. */
    public void initPrinter() {
        alignment = 0;
        bold = false;
    }

    /** 0 left, 1 center, 2 right. */
    public void setAlignment(int align) {
        alignment = align;
    }

    public void setBoldCmd(boolean on) {
        bold = on;
    }

    /** Wraps at 32 columns; a CJK character takes two. */
    public void printText(String content) {
        int start = 0;
        while (start < content.length()) {
            int end = start;
            int width = 0;
            while (end < content.length() && width + columns(content.charAt(end)) <= COLUMNS) {
                width += columns(content.charAt(end++));
            }
            String part = content.substring(start, end);
            int pad = alignment == 1 ? (COLUMNS - width) / 2 : alignment == 2 ? COLUMNS - width : 0;
            feed(" ".repeat(pad) + (bold ? "\033[1m" + part + "\033[0m" : part));
            start = end;
        }
    }

    private static int columns(char c) {
        return c >= 0x2E80 ? 2 : 1;
    }

    public void printLines(int lines) {
        for (int i = 0; i < lines; i++) {
            feed("");
        }
    }

    public void printQr(String content, int moduleSize, int errorLevel) {
        printText("[QR " + content + "]");
    }

    /** The lines printed so far. */
    public List<String> getRoll() {
        return roll;
    }

    private synchronized void feed(String line) {
        roll.add(line);
        System.out.println("| " + line);
    }
}
