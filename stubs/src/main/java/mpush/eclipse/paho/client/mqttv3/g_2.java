// Stand-in for the push library's modified MQTT client (not served): its checked exception.
package mpush.eclipse.paho.client.mqttv3;

public class g_2 extends Exception {
    g_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
