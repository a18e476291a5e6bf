/*
 * Callback that receives a printer result string and returns it later.
 */
package sunmi.printerhelper.utils;

public interface PrinterCallback {
    void onReturnString(String result);
    String getResult();
}
