// Stand-in for the push library's modified MQTT client (not served): its callback, as the library calls it.
package mpush.eclipse.paho.client.mqttv3;

public interface a_2 {
    /** The connection was lost. */
    void a(Throwable cause);

    /** A message arrived that carries the broker's message id. */
    void b(l_2 topic, h_2 message, String messageId) throws Exception;

    /** A published message was delivered. */
    void c(f_2 token);

    /** The broker answered a ping. */
    void d();

    /** A message arrived. */
    void e(l_2 topic, h_2 message) throws Exception;
}
