/*
 * Static helpers for an Android app: file-size strings, date and time conversion and display,
 * checks by regular expression, file-name splitting, and a reversible character scramble. Date
 * display reads the system 12/24-hour setting and writes the chosen pattern into the mutable
 * static HH_MM_A before formatting with it, so utc2LocalDate and getDate2 share that field.
 * utc2LocalDate, getDate and getDate2 print the stack trace and return an empty string on failure
 * instead of throwing. EncryptString and UnEncryptString are a matched pair built on stringToAscii
 * and asciiToString.
 */
package com.jd.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.format.DateUtils;

import business.solroza.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.ISODateTimeFormat;

/**
 * string 处理类
 */
@SuppressLint("SimpleDateFormat")
public class StringUtil
{
	
	
	/**
	 * 字节转换为带有单位的字符串文本
	 * */
	public static String toStringSize(Long size){
        // Each size constant is one unit larger than its name, so SIZE_BT is 1 KB and SIZE_KB is 1
        // MB, and the bands below pick the unit from that. A null size throws NullPointerException
        // when it is unboxed in the first comparison.
        String simpleSize = "";  
        if (size >= SIZE_BT && size < SIZE_KB){
        	// Long division truncates: 1536 bytes gives 1536 / 1024 = 1, so "1KB".
        	simpleSize =  size / SIZE_BT + "KB";
        }
        else if(size >= SIZE_KB && size < SIZE_MB){
        	simpleSize = size / SIZE_KB + "MB";
        }
        else if (size >= SIZE_MB && size < SIZE_GB) {
        	// GB and TB values go through BigDecimal to keep SACLE decimal places rounded half-up,
        	// e.g. 1610612736 bytes / 1073741824 gives "1.50GB".
        	BigDecimal bdA = new BigDecimal(Double.valueOf(size + "").toString());  
        	BigDecimal bdB = new BigDecimal(Double.valueOf(SIZE_MB + "").toString());  
        	String result = bdA.divide(bdB, SACLE,BigDecimal.ROUND_HALF_UP).toString();
        	simpleSize =  result + "GB";  
        }
        else if (size >= SIZE_GB){
        	BigDecimal bdA = new BigDecimal(Double.valueOf(size + "").toString());  
        	BigDecimal bdB = new BigDecimal(Double.valueOf(SIZE_GB + "").toString());  
        	String result = bdA.divide(bdB, SACLE,BigDecimal.ROUND_HALF_UP).toString();
        	simpleSize =  result + "TB";
        }
        else if (size < 0) {
        	// Negative sizes print as zero bytes; sizes from 0 to 1023 fall to the last branch and
        	// keep their raw byte count.
        	simpleSize =  "0B";
        }
        else{
        	simpleSize =  size + "B";  
        }
        return simpleSize;
    }
	 
    /**
     * Number of decimal places in the GB and TB results of toStringSize.
     */
    public static final int SACLE=2;
	public static final long SIZE_BT = 1024;
	public static final long SIZE_KB = 1024 * SIZE_BT; //1MB
	public static final long SIZE_MB = 1024 * SIZE_KB; //1GB
	public static final long SIZE_GB = 1024 * SIZE_MB; //1TB
	public static final long SIZE_TB = 1024 * SIZE_GB; //1PB
	public static final long UNLIMITED_SIZE = 90 * SIZE_GB; //90TB
	
	/***
	 * UTC To Local
	 * 
	 * @param context
	 * @param inputTime
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String utc2LocalDate(Context context, String inputTime) {
		Date input;
		String output = "";
		ParseException e1;
		try
		{
			// The input is read as UTC text in yyyy-MM-dd HH:mm:ss form, and the result is shown
			// in the device's default zone.
			TimeZone timezone = TimeZone.getDefault();
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			inputFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
			input = inputFormat.parse(inputTime);
			SimpleDateFormat outputFormat;
			// current_year is read before setTime so it reflects now; both years come from the
			// same default-zone Calendar.
			Calendar calendar = Calendar.getInstance();
			int current_year = calendar.get(Calendar.YEAR);
			calendar.setTime(input);
			int my_year = calendar.get(Calendar.YEAR);
			ContentResolver cv = context.getContentResolver();
			// A null setting or any value other than "24" gives the 12-hour hh:mm a pattern; the
			// choice is stored in the shared static HH_MM_A.
			String format = Settings.System.getString(cv, Settings.System.TIME_12_24);
			if (format != null && format.equals("24"))
			{
				HH_MM_A = HH_MM;
			} else
			{
				HH_MM_A = "hh:mm a";
			}
			// Today shows only the time, another day in the current year shows month,
			// R.string.middle, day and R.string.days, and any other year also appends ", " and the
			// year.
			if (DateUtils.isToday(input.getTime()))
			{
				outputFormat = new SimpleDateFormat(HH_MM_A);
				outputFormat.setTimeZone(timezone);
				output = outputFormat.format(input);
			} else if (current_year == my_year)
			{
				// Calendar.MONTH is 0-based, which is the index getMonth expects.
				int my_month = calendar.get(Calendar.MONTH);
				outputFormat = new SimpleDateFormat(DD);
				outputFormat.setTimeZone(timezone);
				output = outputFormat.format(input);
				output = getMonth(my_month, context) + context.getString(R.string.middle) + output + context.getString(R.string.days);
			} else
			{
				int my_month = calendar.get(Calendar.MONTH);
				outputFormat = new SimpleDateFormat(DD);
				outputFormat.setTimeZone(timezone);
				output = outputFormat.format(input);
				output = getMonth(my_month, context) + context.getString(R.string.middle) + output + context.getString(R.string.days) + ", "
						+ calendar.get(Calendar.YEAR);
			}

		} catch (ParseException e)
		{
			// A parse failure returns the empty string set before the try.
			e1 = e;
			e1.printStackTrace();
			return output;
		}
		return output;
	}
	
	/**
	 * Local UTC
	 * */
	public static String localDate2utc(long inputTime) {
		// Prints the epoch milliseconds as UTC wall time in the same form that utc2LocalDate and
		// utcIsLocalsDate parse, so the two round-trip to the second.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		inputFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
		return inputFormat.format(new Date(inputTime));
	}
	
	/**
	 * Local Long To String
	 * */
	public static String localDate2Str(long inputTime) {
		// Uses the default zone; a time from today drops month and day and shows only HH:mm.
		SimpleDateFormat inputFormat = new SimpleDateFormat(DD_HH_MM);
		if(DateUtils.isToday(inputTime)){
			inputFormat = new SimpleDateFormat(HH_MM);
		}
		return inputFormat.format(new Date(inputTime));
	}
	
	// 直接根据格式化的时间戳 对日期的显示做转换
	/**
	 * <p>
	 * Method Name: date2Str
	 * </p>
	 * <p>
	 * Description: 直接根据格式化的时间戳 对日期的显示做转换
	 * </p>
	 * 
	 * @param time
	 * @return
	 */
	public static String date2Str(long time, String formatStrig) {
		// The pattern comes from the caller and the default zone applies; an invalid pattern makes
		// the SimpleDateFormat constructor throw.
		DateFormat format = new SimpleDateFormat(formatStrig);
		Date date = new Date(time);
		return format.format(date);
	}
	
	//UTC Time Equals Is Local Date?
	public static boolean utcIsLocalsDate(String dataDate, long localTime){
		System.out.println(new Date(localTime));
		System.out.println("&" + dataDate + "&");
		// The pattern has no fraction, so a parsed value always has zero milliseconds and a
		// localTime with nonzero milliseconds never matches. Unparsable text leaves local null and
		// gives false.
		SimpleDateFormat locaDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		locaDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
		Date local = null;
		try
		{
			local  = locaDateFormat.parse(dataDate);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if(local != null && local.getTime() == localTime){
			return true;
		} else {
			return false;
		}
		
	}
	
	//判断是否是数字
	public static boolean isNumber(String text)
    {
        // The * quantifier lets the empty string pass as a number.
        return isMatch(text, "^[0-9]*$");
    }

	public static boolean isEmail(String text)
    {
        // Requires a letter or digit first, then a final part of 2 to 4 letters optionally
        // followed by up to two 2-letter parts.
        return isMatch(text, "^[a-zA-Z0-9]([\\w\\-\\.\\+]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,4}(\\.[a-zA-Z]{2}){0,2})$");
    }
    
    public static boolean isIp_s(String text)
    {
    	return isMatch(text, "((http|https):\\/\\/){0,1}([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    }
	
    //检查字符串是否合法的密码
    public static boolean isPassword(String text)
    {
        // One or more characters from '!' to '~', the printable ASCII range without the space.
        return isMatch(text, "^[!-~]+$");
    }

  //检查字符串是否合法的密码
    public static boolean isValiadPassword(String text)
    {
       // Requires only at least one uppercase letter, one lowercase letter and one digit somewhere
       // in the text; find() searches for a substring, unlike matches() in isMatch, and length is
       // not checked.
       String exp1 = "[A-Z]";
        Pattern pattern1 = Pattern.compile(exp1);
       
      String exp2 = "[a-z]";
       Pattern pattern2 = Pattern.compile(exp2);
       
      String exp3 = "[0-9]";
       Pattern pattern3 = Pattern.compile(exp3);
      
       Matcher m1 = pattern1.matcher(text);
      Matcher m2 = pattern2.matcher(text);
     Matcher m3 = pattern3.matcher(text);
       return (m1.find() && m2.find() && m3.find());
    }

    //判断是否和指定字符串是否匹配
    public static boolean isMatch(String src, String exp)
    {
        // The pattern is compiled on every call, and matches() must cover the whole of src, so
        // anchors in exp make no difference.
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    //判断字符串是否是手机号：纯数字，或以+开头的数字
    public static boolean isPhoneNumber(String account)
    {
        // Digits only, or a leading + followed by digits; both patterns allow zero digits, so ""
        // and "+" pass.
        return isNumber(account) ? true : isMatch(account, "^[\\+][0-9]*$");
    }
    
    /***
     * @param inputTime ISO 8601 eg. 2010-01-01T11:45:21.234Z
     * */
    public static String getDate(Context context, String inputTime){
    	String output = "";
    	try
		{
    		// Joda's Instant parses the ISO 8601 text, offset included; the result is shown in the
    		// default zone as yyyy-MM-dd HH:mm.
    		Instant instant = new Instant(inputTime);
    		long inputTimes = instant.getMillis();
    		Date date = new Date(inputTimes);
			SimpleDateFormat dateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
			output = dateFormat.format(date);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return output;
    }
    
    /***
     * @param inputTime ISO 8601 eg. 2010-01-01T11:45:21.234Z
     * */
    @SuppressWarnings("deprecation")
	public static String getDate2(Context context, String inputTime){
    	String output="";
    	try
		{
			// Same display rules as utc2LocalDate, but the input is ISO 8601 text read by Joda
			// rather than the plain UTC pattern.
			Instant instant = new Instant(inputTime);
			long inputTimes = instant.getMillis();
			Date input;
			TimeZone timezone = TimeZone.getDefault();
			SimpleDateFormat outputFormat;
			SimpleDateFormat inputFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			inputFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
			// Formatting as UTC and parsing back as UTC keeps the same instant, cut to whole
			// seconds.
			input = inputFormat.parse(inputFormat.format(new Date(inputTimes)));

			Calendar calendar;
			int current_year;
			int my_year;
			int my_month;

			calendar = Calendar.getInstance();
			current_year = calendar.get(Calendar.YEAR);
			calendar.setTime(input);
			my_year = calendar.get(Calendar.YEAR);
			ContentResolver cv = context.getContentResolver();
			String format = Settings.System.getString(cv, Settings.System.TIME_12_24);
			if (format != null && format.equals("24"))
			{
				HH_MM_A = HH_MM;
			} else
			{

				HH_MM_A = "hh:mm a";
			}
			// date
			if (DateUtils.isToday(input.getTime()))
			{
				outputFormat = new SimpleDateFormat(HH_MM_A);
				outputFormat.setTimeZone(timezone);
				output = outputFormat.format(input);
			} else if (current_year == my_year)
			{
				my_month = calendar.get(Calendar.MONTH);
				outputFormat = new SimpleDateFormat(DD);
				outputFormat.setTimeZone(timezone);
				output = outputFormat.format(input);
				output = getMonth(my_month, context)+context.getString(R.string.middle)+output+context.getString(R.string.days);
			} else
			{
				my_month = calendar.get(Calendar.MONTH);
				outputFormat = new SimpleDateFormat(DD);
				outputFormat.setTimeZone(timezone);
				output = outputFormat.format(input);
				output = getMonth(my_month, context)+context.getString(R.string.middle)+output+context.getString(R.string.days)+", "+calendar.get(Calendar.YEAR);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}			
    	return output;
    }

	/**
	 * @param my_month
	 * 
	 */
	public static String getMonth(int my_month,Context context) {
		String str_month = "";
		// my_month is 0-based as from Calendar.MONTH: 0 gives January's string, 11 December's, and
		// any other value returns "".
		switch (my_month) {
		case 0:
			str_month = context.getString(R.string.jan);
			break;
		case 1:
			str_month =context.getString(R.string.feb);
			break;
		case 2:
			str_month = context.getString(R.string.mar);
			break;
		case 3:
			str_month = context.getString(R.string.apr);
			break;
		case 4:
			str_month = context.getString(R.string.may);
			break;
		case 5:
			str_month = context.getString(R.string.jun);
			break;
		case 6:
			str_month = context.getString(R.string.jul);
			break;
		case 7:
			str_month = context.getString(R.string.aug);
			break;
		case 8:
			str_month = context.getString(R.string.sept);
			break;
		case 9:
			str_month = context.getString(R.string.oct);
			break;
		case 10:
			str_month = context.getString(R.string.nov);
			break;
		case 11:
			str_month = context.getString(R.string.dec);
			break;

		}

		return str_month;

	}
	
	/**
	 * 获取文件后缀名
	 * */
	public static String getExt(String name){
		try{
			// The extension keeps its dot and is lowercased in the default locale, so "a.TXT"
			// gives ".txt"; no dot gives "", and a null name is caught and also gives "".
			int index = name.lastIndexOf(".");
			if(index == -1){
				return "";
			}
			return name.substring(index).toLowerCase(Locale.getDefault());
		} catch(Exception e){
			return "";
		}
	}
	
	/**
	 * 获取文件名
	 * */
	public static String getFileOnlyName(String name){
		try{
			// Cuts at the last dot, so "a.tar.gz" gives "a.tar"; a name whose only dot is its
			// first character, such as ".profile", is returned whole, and null returns null.
			int index = name.lastIndexOf(".");
			if(index != -1){
				if(index != 0){
					name = name.substring(0,index);
				}
			}
		}catch(Exception e){
		}
		return name;
	}
	
	/**
	 * 获取 ISO8601
	 * */
	public static String getUTCISODate(long time){
		// Joda's Instant.toString prints ISO 8601 in UTC with milliseconds and a Z suffix.
		Instant instant = new Instant(time);
		return instant.toString();
	}
	
	/**
	 * 获取当前 UTC 时间 (ISO8601)
	 * */
	public static String getCurrentUTCTime(){
		Instant instant = new Instant();
		return instant.toString();
	}
	
	/**
	 * 获取日期
	 * */
	public static long getTimeStamp(String time) {
		long timeStamp = 0;
		// Parses with Joda's ISO dateTime format, the layout getUTCISODate and getCurrentUTCTime
		// print; text it rejects makes parseMillis throw.
		timeStamp = ISODateTimeFormat.dateTime().parseMillis(time); 
		return timeStamp;
	}
	
	/**
	 * 转成本地时间
	 * */
	public static String ConvertLocalTime(String date){
		// The text is read in the default zone, then withZoneRetainFields keeps the wall-clock
		// fields and relabels them as UTC. With a UTC+8 default, a 10:00 input is printed as 10:00
		// with a Z suffix, an instant eight hours later than the one parsed.
		Chronology chronology = ISOChronology.getInstance(DateTimeZone.getDefault());
		DateTime dateTime = new DateTime(date, chronology);
		System.out.println(dateTime.getZone());
		dateTime = dateTime.withZoneRetainFields(DateTimeZone.getProvider().getZone("UTC"));
		System.out.println(dateTime.getZone());
		return dateTime.toInstant().toString();
	}
	
	/**
	 * 转成UTC 时间
	 * */
	public static String ConvertUTCTime(String date){
		// The mirror of ConvertLocalTime: fields read in UTC are kept and relabelled in the
		// default zone, so with a UTC+8 default a 10:00 input prints as 02:00 UTC.
		Chronology chronology = ISOChronology.getInstance(DateTimeZone.getProvider().getZone("UTC"));
		DateTime dateTime = new DateTime(date, chronology);
		System.out.println(dateTime.getZone());
		dateTime = dateTime.withZoneRetainFields(DateTimeZone.getDefault());
		return dateTime.toInstant().toString();
	}
	
	/**
	 * 获取第三层ID 共享来源长者Id
	 * */
	public static String getParentId(String parent){
		String parents = null;
		try{
			// Returns the third comma-separated field, so "a,b,c,d" gives "c"; fewer than three
			// fields or a null input give null.
			String[] resparents = parent.split(",");
			if(resparents.length > 2)
				parents = resparents[2];
		}catch(Exception e){
		}
		return parents;
	}
	
	/**
	 *
	 * encrypt the string
	 *0->$ ,1->M ,2->!
	 *3->K ,4->% ,5->*
	 *6->+ ,7->, ,8->m
	 *9->.
	 * @param text
	 * @return
	 */
	public static String EncryptString(String text){
		StringBuilder strDest = new StringBuilder();
		// stringToAscii adds a trailing 0 slot, so pchTemp[i + 1] is in range for the last
		// character and acts as its XOR partner.
		int[] pchTemp = stringToAscii(text);
		char[] pchEncryptTable = {'$', 'M', '!', 'K' , '%', '*', '+', ',', 'm', '.'};
		int iIndex1 = 0;
		int iIndex2 = 0;
		int iIndex3 = 0;
		for (int i = 0; i < text.length(); i++){
			// pchTemp[i + 1] still holds the next original code, because only index i has been
			// overwritten. For the text "A": 65 ^ 0 ^ 0xAD = 236.
			pchTemp[i] = pchTemp[i] ^pchTemp[i + 1] ^0xAD;
			// The value is split into hundreds, tens and units, each an index into the table;
			// codes up to 0xFF keep it at most 255. 236 gives digits 2, 3, 6 and so "!K+".
			iIndex1 = (int)(pchTemp[i] / 100);
			iIndex2 = (int)(pchTemp[i] / 10 % 10);
			iIndex3 = (int)(pchTemp[i] % 10);
			strDest.append(pchEncryptTable[iIndex1]).append(pchEncryptTable[iIndex2]).append(pchEncryptTable[iIndex3]);
		}
		return strDest.toString();
	}

  /**
   * 0->$ ,1->M ,2->!
   * 3->K ,4->% ,5->*
   * 6->+ ,7->, ,8->m
   * 9->.
   *
   * @param str
   * @return
   */
	public static String UnEncryptString(String str) {

		StringBuilder strDest = new StringBuilder();
		char[] c_str = str.toCharArray();
		// Unused slots stay 0, so the slot after the last decoded value plays the trailing 0 that
		// EncryptString used.
		int[] pchTemp = new int[c_str.length+1];
		char[] pchEncryptTable = {'$', 'M', '!', 'K' , '%', '*', '+', ',', 'm', '.'};
		int iLength = 0;
		// Reads symbols in threes, so the length must be a multiple of 3 or the reads at i + 1 or
		// i + 2 run past the array and throw; a symbol not in the table counts as digit 0.
		for (int i = 0; i < str.length(); ) {
			int iIndex1 = 0;
			int iIndex2 = 0;
			int iIndex3 = 0;
			for(int j = 0; j < 10 ; j++){
				if(c_str[i] == pchEncryptTable[j]){
					iIndex1 = j;
					break;
				}
			}
			for(int j = 0; j < 10 ; j++){
				if(c_str[i+1] == pchEncryptTable[j]){
					iIndex2 = j;
					break;
				}
			}
			for(int j = 0; j < 10 ; j++){
				if(c_str[i+2] == pchEncryptTable[j]){
					iIndex3 = j;
					break;
				}
			}
			// "!K+" gives 2 * 100 + 3 * 10 + 6 = 236.
			pchTemp[iLength++] = iIndex1 * 100 + iIndex2 * 10 + iIndex3;
			i += 3;
		}
		// Undoes the chain from the end: the last value is XORed with the 0 at pchTemp[iLength],
		// and each earlier value with the already decoded next character. 236 ^ 0 ^ 0xAD = 65,
		// back to "A".
		for (int i = iLength; i > 0; i--){
			pchTemp[i - 1] = pchTemp[i] ^pchTemp[i - 1] ^0xAD;
		}
		strDest.append(asciiToString(pchTemp));
		return strDest.toString().trim();
	}
	
	/**
	 * 字符串转Ascii
	 * */
	private static int[] stringToAscii(String value) {
		// Returns the char codes plus one trailing 0 slot, which EncryptString needs as the last
		// XOR partner.
		char[] chars = value.toCharArray();
		int[] ints = new int[chars.length + 1];
		for (int i = 0; i < chars.length; i++) {
			ints[i] = (int) chars[i];
		}
		return ints;
	}
	
	/**
	 * Ascii转string
	 * */
	private static String asciiToString(int[] codes) {
		// Converts every slot, trailing zeros included, by casting each code to a char.
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < codes.length; i++) {
			stringBuilder.append((char) codes[i]);
		}
		return stringBuilder.toString();
	}
	
	private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	private static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	private static final String DD_HH_MM = "MM-dd HH:mm";
	/**
	 * Not final: utc2LocalDate and getDate2 overwrite it with the 12- or 24-hour pattern before
	 * each use.
	 */
	private static  String HH_MM_A = "hh:mm:a";
	private static final String HH_MM = "HH:mm";
	/**
	 * Day of month only; month names come from getMonth.
	 */
	private static final String DD = "dd";
}
