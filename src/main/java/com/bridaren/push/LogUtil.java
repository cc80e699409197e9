/*
 * Builds a log tag from a class's simple name, so class Foo gives "Androidpn_Foo".
 */
package com.bridaren.push;

/**
 * Log util class.
 *
 */
public class LogUtil {

    public static String makeLogTag(Class cls) {
        return "Androidpn_" + cls.getSimpleName();
    }

}
