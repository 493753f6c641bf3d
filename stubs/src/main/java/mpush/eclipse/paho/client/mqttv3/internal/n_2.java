// Stand-in for the push library's modified MQTT client (not served): in-memory persistence, handing on to Paho's.
package mpush.eclipse.paho.client.mqttv3.internal;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class n_2 {
    public final MemoryPersistence persistence = new MemoryPersistence();
}
