package com.brasazo.appstoenjoy.newappenterprise.localDatabase.converters;

import java.util.Date;

/**
 * Stores a Date as epoch milliseconds and reads it back the same way. Null maps to null in both
 * directions.
 */
public class DateConverters {
    //converters from Long to Date type
    public static Date fromTimestamp(Long value){
        return value == null ? null : new Date(value);
    }

    // converter from date to long type
    public static Long dateToTimestamp(Date date){
        return date == null ? null : date.getTime();
    }
}
