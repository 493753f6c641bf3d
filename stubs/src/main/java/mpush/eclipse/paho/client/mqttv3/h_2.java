// Stand-in for the push library's modified MQTT client (not served): a message.
package mpush.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class h_2 {
    private final MqttMessage message;

    h_2(MqttMessage message) {
        this.message = message;
    }

    /** getPayload */
    public byte[] c() {
        return message.getPayload();
    }
}
