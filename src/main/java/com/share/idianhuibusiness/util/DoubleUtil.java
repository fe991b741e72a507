/*
 * Rounds doubles to a set number of decimal places, either as a number or as two-place text.
 */
package com.share.idianhuibusiness.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DoubleUtil
{
	/**
	 * 保留多少位小数点
	 * @param value
	 * @return
	 */
	public static double decimal(double value, int placeNum)
	{
		String format=".";

		for (int i=0;i<placeNum;i++)
		{
			format+="#";
		}
		

		// Locale.US keeps the '.' separator that parseDouble expects, so 3.14159 at two places
		// becomes "3.14" and then 3.14.
		DecimalFormat df = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));

		return Double.parseDouble(df.format(value));
	}
	
	/**
	 * 保留两位小数点
	 * @param value
	 * @return
	 */
	public static double decimalTwo(double value)
	{
		return decimal(value,2);
	}
	
	public static String decimalString(double value){
		return String.format("%.2f", value);
	}
}
