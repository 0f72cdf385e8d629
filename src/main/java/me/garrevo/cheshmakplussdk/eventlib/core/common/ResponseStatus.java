package me.garrevo.cheshmakplussdk.eventlib.core.common;

/**
 * Codes of the "messages" list in an events reply. Boxed, since they are compared with equals.
 */
public final class ResponseStatus {
    /**
     * Codes other than 1 to 3 match none of these constants.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer DUPLICATE = 2;
    public static final Integer ERROR = 3;
}
