/*
 * Converts between date strings and epoch milliseconds. It also turns time differences into day
 * counts or short Chinese relative-time labels. The parse methods return 0 when the text does not
 * match the pattern.
 */
package com.share.idianhuibusiness.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	public static long getMillByString(String strTime)
	{

		SimpleDateFormat simpleDateFormat = null;
		// The pattern is picked by separator: slash-dated text is checked first, then dash-dated
		// text.
		if(strTime.contains("/")){
			simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		}else if(strTime.contains("-")){
			simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		  
		try {
			Date date=simpleDateFormat.parse(strTime);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static long getMillByString(String strTime,String format)
	{

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		  
		try {
			Date date=simpleDateFormat.parse(strTime);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static String getStringFormatByMill(long mill)
	{

			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String date=format.format(new Date (mill));
			return date;

	}
	public static String getStringFormatByMill(long mill,String format1)
	{

			SimpleDateFormat format=new SimpleDateFormat(format1);
			String date=format.format(new Date (mill));
			return date;

	}
	
	public static String getStringFormatByMillExactDay(long mill)
	{

			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd");
			String date=format.format(new Date (mill));
			// Appends a fixed midnight time to the formatted day.
			return date+" 00:00:00";

	}
	public static long GetDeffDay(long millis1,long millis2,boolean isLenient)
	{
		 Calendar cal1 = Calendar.getInstance();
		 cal1.setTimeInMillis(millis1);  
		 
		 Calendar cal2 = Calendar.getInstance();
		 cal2.setTimeInMillis(millis2);
		 
		 long diffMills =cal2.getTimeInMillis()-cal1.getTimeInMillis();
		 // Integer division counts whole days, so 36 hours gives 1. With isLenient, any positive
		 // remainder rounds up, so 36 hours gives 2.
		 long diffDays  =diffMills/(24*60*60*1000);	
		 
		 if(isLenient==true &&diffMills%(24*60*60*1000)>0)
		 {
			 diffDays+=1;
		 }
		 
		 return diffDays;	
	}
	public static String GetDeffTime(long millis1,long millis2)
	{
		 Calendar cal1 = Calendar.getInstance();
		 cal1.setTimeInMillis(millis1);  
		 
		 Calendar cal2 = Calendar.getInstance();
		 cal2.setTimeInMillis(millis2);
		 
		 long diffMills =cal2.getTimeInMillis()-cal1.getTimeInMillis();
		 // Months count as 30 days, and the largest nonzero unit wins, so 90 minutes gives "1小时前".
		 // Minutes must exceed one, so anything under two minutes, or a negative difference, gives
		 // "刚刚".
		 long M  =diffMills/(30L*24*60*60*1000);
		 long D  =diffMills/(24*60*60*1000);	
		 long H=diffMills/(60*60*1000);	
		 long m=diffMills/(60*1000);	
		 

		 if(M>0){return M+"个月前";}
		 if(D>0){return D+"天前";}
		 if(H>0){return H+"小时前";}
		 if (m>1){return m+"分钟前";}
		 return "刚刚";	
	}
	public static String msToM(int ms){
	    int s = ms / 1000;
	    int m = s / 60;
	    s = s % 60;
	    // A zero result shows as one second, so 500 ms gives "00:01", and 125000 ms gives "02:05".
	    if (m == 0 && s == 0){
	        s = 1;
	    }
	    String m1 = m < 10 ? ("0" + m) : ("" + m);
	    String s1 = s < 10 ? ("0" + s) : ("" + s);
	    return m1 + ":" + s1;
	}
}
