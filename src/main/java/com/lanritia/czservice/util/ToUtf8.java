package com.lanritia.czservice.util;

import java.nio.charset.StandardCharsets;

/**
 * The text as UTF-8, for what the user typed before it is sent and shown.
 */
public class ToUtf8 {
    public static String toUtf8(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
