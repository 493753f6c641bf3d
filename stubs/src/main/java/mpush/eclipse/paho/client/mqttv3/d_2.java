// Stand-in for the push library's modified MQTT client (not served): connect options, handing on to Paho's.
package mpush.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class d_2 {
    final MqttConnectOptions options = new MqttConnectOptions();

    /** setCleanSession */
    public void k(boolean cleanSession) {
        options.setCleanSession(cleanSession);
    }

    /** setConnectionTimeout, in seconds */
    public void l(int seconds) {
        options.setConnectionTimeout(seconds);
    }

    /** setKeepAliveInterval, in seconds */
    public void m(int seconds) {
        options.setKeepAliveInterval(seconds);
    }

    /** setMaxInflight */
    public void n(int maxInflight) {
        options.setMaxInflight(maxInflight);
    }

    /** setUserName */
    public void r(String userName) {
        options.setUserName(userName);
    }

    /** setPassword */
    public void o(char[] password) {
        options.setPassword(password);
    }
}
