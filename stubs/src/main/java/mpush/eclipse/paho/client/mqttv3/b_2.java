// Stand-in for the push library's modified MQTT client (not served): the client, handing on to Paho's MqttClient.
package mpush.eclipse.paho.client.mqttv3;

import javax.net.ssl.HttpsURLConnection;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import mpush.eclipse.paho.client.mqttv3.internal.n_2;

public class b_2 {
    private final MqttClient client;

    public b_2(String serverUri, String clientId, n_2 persistence) throws g_2 {
        try {
            client = new MqttClient(serverUri, clientId, persistence.persistence);
        } catch (MqttException e) {
            throw new g_2(e);
        }
    }

    /** setCallback */
    public void q(final a_2 callback) {
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.a(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                callback.e(new l_2(topic), new h_2(message));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.c(new f_2(token));
            }
        });
    }

    /** connect */
    public void c(d_2 options) throws g_2 {
        if (mpush.eclipse.paho.client.mqttv3.internal.comms.d_2.privateSsl) {
            options.options.setSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        }
        try {
            client.connect(options.options);
        } catch (MqttException e) {
            throw new g_2(e);
        }
    }

    /** subscribe */
    public void s(String topic, int qos) throws g_2 {
        try {
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            throw new g_2(e);
        }
    }

    /** isConnected */
    public boolean m() {
        return client.isConnected();
    }

    /** disconnect; called from this client's own callback (a system message), it disconnects once the callback returns */
    public void e() throws g_2 {
        try {
            client.disconnect();
        } catch (MqttException e) {
            if (e.getReasonCode() != MqttException.REASON_CODE_CLIENT_DISCONNECT_PROHIBITED) {
                throw new g_2(e);
            }
            new Thread(() -> {
                try {
                    client.disconnect();
                } catch (MqttException ignored) {
                    // already closed by the broker
                }
            }).start();
        }
    }
}
