/*
 * Converts between a count of seconds since 2000-01-01 00:00:00 in the fixed zone GMT+1 and either
 * a formatted string or a Date.
 */
package util;

import java.util.Date;

public class Time {
    public static String sec2Time(long sec){
        java.util.TimeZone tz = java.util.TimeZone.getTimeZone("GMT+1");
        java.util.Calendar date0 = java.util.Calendar.getInstance(tz);
        java.util.Calendar date  = java.util.Calendar.getInstance(tz);
        // Calendar months are zero-based, so month 0 is January.
        date0.set(2000,00,01,00,00,00);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // For example, 86400 seconds formats as 02/01/2000 00:00:00.
        date.setTimeInMillis(sec*1000+date0.getTimeInMillis());
        format.setTimeZone(tz);
        return format.format(date.getTime());
    }
    public static long DateTime2Sec(Date d){
        java.util.TimeZone tz = java.util.TimeZone.getTimeZone("GMT+1");
        java.util.Calendar date0 = java.util.Calendar.getInstance(tz);
        java.util.Calendar date  = java.util.Calendar.getInstance(tz);
        date0.set(2000,00,01,00,00,00);
        // The Date getters return fields in the default time zone, which are then read as GMT+1
        // wall-clock time, so a Date showing 2000-01-02 00:00:00 gives 86400.
        date.set(d.getYear()+1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
        long result = (date.getTimeInMillis()-date0.getTimeInMillis())/1000;
        return result;
    }
}
