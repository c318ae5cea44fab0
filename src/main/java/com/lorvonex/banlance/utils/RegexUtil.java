/*
 * Validates ID card numbers: null is rejected, and 0 from IdCardUtil.isCorrect means valid.
 */
package com.lorvonex.banlance.utils;

public class RegexUtil {

	/**
	 * 验证身份证号码
	 */
	public static boolean isRealIDCard(String card) {
		return card!=null&&new IdCardUtil(card).isCorrect()==0;
	}

}
