/*
 * Holds the base API address as a public, non-final static string.
 */
package com.caldalix.sunseducation.utils;

public class MainUtil {
    public static String BaseUrl = "https://api-host.example/api/";
}
