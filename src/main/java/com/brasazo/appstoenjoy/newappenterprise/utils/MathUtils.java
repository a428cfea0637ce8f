package com.brasazo.appstoenjoy.newappenterprise.utils;

import java.text.DecimalFormat;

/**
 * Number texts of the measure and cost screens, in the default locale's separators.
 */
public class MathUtils {

    /** An amount with thousands grouping and at most two decimals, e.g. 1234.5 gives "1,234.5". */
    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    /** The number without trailing zeros, e.g. 2.0 gives "2" and 2.50 gives "2.5". */
    public static String removeTrailing(double number) {
        return new DecimalFormat("0.##").format(number);
    }
}
