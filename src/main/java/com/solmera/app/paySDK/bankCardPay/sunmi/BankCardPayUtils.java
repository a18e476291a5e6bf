/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.solmera.app.paySDK.bankCardPay.sunmi;

public class BankCardPayUtils {
}
