/* Stand-in for the device's built-in printer service (the printer library is not served). Until
 * connectPrinterService binds it the device reports "none_inner_printer"; then each item is laid
 * out on a 32-column roll with the current alignment and bold, and the roll goes to standard
 * output (bold lines in the terminal's bold). */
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

    public void printText(String content) {
        for (int start = 0; start < content.length(); start += COLUMNS) {
            String part = content.substring(start, Math.min(content.length(), start + COLUMNS));
            int pad = alignment == 1 ? (COLUMNS - part.length()) / 2 : alignment == 2 ? COLUMNS - part.length() : 0;
            feed(" ".repeat(pad) + (bold ? "\033[1m" + part + "\033[0m" : part));
        }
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
