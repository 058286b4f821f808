package com.zalletec.rangeseconomy;

/** The small amount of economy state cached on a client. */
public final class ClientEconomyState {
    /**
     * Volatile so values written on one thread are seen by others.
     */
    public static volatile long wallet = 0L;
    public static volatile long limit = 10_000L;

    public static String bounds = "";

    public static String subdivisionBounds = "";

    private ClientEconomyState() {
    }
}
