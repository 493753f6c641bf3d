// Stand-in for the push library's modified MQTT client (not served): a topic.
package mpush.eclipse.paho.client.mqttv3;

public class l_2 {
    private final String name;

    l_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
