// Stand-in for the push library's modified MQTT client (not served): a delivery token.
package mpush.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class f_2 {
    final IMqttDeliveryToken token;

    f_2(IMqttDeliveryToken token) {
        this.token = token;
    }
}
