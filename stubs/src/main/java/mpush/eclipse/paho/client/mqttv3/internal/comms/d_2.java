// Stand-in for the push library's modified MQTT client (not served): the private-SSL switch.
package mpush.eclipse.paho.client.mqttv3.internal.comms;

public class d_2 {
    /** While set, ssl:// connections use the process's default SSL socket factory (the push requests keep their private one to themselves). */
    public static volatile boolean privateSsl;

    public static void b(boolean privateSsl) {
        d_2.privateSsl = privateSsl;
    }
}
