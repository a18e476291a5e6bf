/*
 * Names the two requests doAction sends: a card sale and receipt-header setup.
 */
package com.solmera.app.paySDK.bankCardPay.sunmi;

public enum ShengPayAction {
	Consume_Bank, // 消费
	SET_RISE, // 设置签购单抬头
}
