/*
 * Int and string constants read unqualified by implementing classes such as ItemList and
 * ReleaseNotificationReceiver: time conversion factors, four numeric limits, a series of numbered
 * codes, a no-value sentinel, a broadcast action name and a notification id.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface ZonePlayerConstants {
    /**
     * Multiply to convert: 2 hours is 2 * SECONDS_PER_HOUR * MILLIS_PER_SECOND = 7,200,000 ms,
     * which still fits in an int.
     */
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int SECONDS_PER_HOUR = 3600; // # of seconds in an hour

    /**
     * Each limit's name carries its value; they are listed out of order as 20, 30, 21 and 5.
     */
    public static final int ZONE_LIMIT_20 = 20;
    public static final int ZONE_LIMIT_30 = 30;
    public static final int ZONE_LIMIT_21 = 21;
    public static final int ZONE_LIMIT_5  = 5;

    public static final String PLAYER_TAG    = "player";
    public static final String ZONEPLAYER_TAG    = "zoneplayer";

    /**
     * Each ZONE_CODE equals its number, from 1 to 42 with no 15 in the series; all are distinct
     * positive values.
     */
    public static final int ZONE_CODE_1  = 1;
    public static final int ZONE_CODE_2  = 2;
    public static final int ZONE_CODE_3  = 3;
    public static final int ZONE_CODE_4  = 4;
    public static final int ZONE_CODE_5  = 5;
    public static final int ZONE_CODE_6  = 6;
    public static final int ZONE_CODE_7  = 7;
    public static final int ZONE_CODE_8  = 8;
    public static final int ZONE_CODE_9  = 9;
    public static final int ZONE_CODE_10  = 10;
    public static final int ZONE_CODE_11  = 11;
    public static final int ZONE_CODE_12  = 12;
    public static final int ZONE_CODE_13  = 13;
    public static final int ZONE_CODE_14  = 14;
    public static final int ZONE_CODE_16  = 16;
    public static final int ZONE_CODE_17  = 17;
    public static final int ZONE_CODE_18  = 18;
    public static final int ZONE_CODE_19  = 19;
    public static final int ZONE_CODE_20  = 20;
    public static final int ZONE_CODE_21  = 21;
    public static final int ZONE_CODE_22  = 22;
    public static final int ZONE_CODE_23  = 23;
    public static final int ZONE_CODE_24  = 24;
    public static final int ZONE_CODE_25  = 25;
    public static final int ZONE_CODE_26  = 26;
    public static final int ZONE_CODE_27 = 27;
    public static final int ZONE_CODE_28 = 28;
    public static final int ZONE_CODE_29 = 29;
    public static final int ZONE_CODE_30 = 30;
    public static final int ZONE_CODE_31 = 31;
    public static final int ZONE_CODE_32 = 32;
    public static final int ZONE_CODE_33 = 33;
    public static final int ZONE_CODE_34 = 34;
    public static final int ZONE_CODE_35 = 35;
    public static final int ZONE_CODE_36 = 36;
    public static final int ZONE_CODE_37 = 37;
    public static final int ZONE_CODE_38 = 38;
    public static final int ZONE_CODE_39 = 39;
    public static final int ZONE_CODE_40 = 40;
    public static final int ZONE_CODE_41 = 41;
    public static final int ZONE_CODE_42 = 42;

    /**
     * -9999 lies far outside every code above, so it cannot be mistaken for one of them.
     */
    public static final int NO_VALUE_CODE  = -9999;

    /**
     * Action string built from the receiver's fully qualified class name; intent actions match
     * only on exact text, so senders must use this constant.
     */
    public static final String RELEASE_NOTIFICATION_ACTION    = "intent.action.kr.ixtevio.lib.zoneplayer.ReleaseNotificationReceiver";

    /**
     * ReleaseNotificationReceiver cancels the notification with this id, so the code that posts it
     * must use 1024 as well.
     */
    public static final int NOTIFICATION_ID  = 1024; // Notification ID

    public static final int ZERO_VALUE= 0;

}
