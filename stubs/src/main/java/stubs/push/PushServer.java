// Stand-in for the push server: its receiver-server .ctl endpoints, its campaign endpoints (mobile/purchase,
// mobile/last-session) and its MQTT (UPNS) broker, on 127.0.0.1.
package stubs.push;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Keeps in memory the auth keys it issued, the registered services (by PSID: app, device, user,
 * tags, badge number), the messages it sent (by SEQNO, with the device's receive and read
 * confirmations), the campaigns each user purchased and the uploaded logs; every answer is
 * computed from them. {@link #start()} sets the system property "ssamplus.push" to its base URL,
 * which the library takes as its receiver, log and campaign server; registrations answer with the
 * broker's address.
 */
public class PushServer {

    /** A registered service: one app on one device, and its user. */
    public static class Service {
        public final String psid, appId, deviceId, pnsId;
        public String cuid, cname;
        /** The user's tags (groups), set by rcv_register_usergroup_user and rcv_delete_usergroup_user. */
        public final Set<String> tags = Collections.synchronizedSet(new TreeSet<>());
        /** The device's badge number: set by rcv_init_badgeNo, one more with each message sent to it. */
        public int badge;

        Service(String psid, String appId, String deviceId, String pnsId) {
            this.psid = psid;
            this.appId = appId;
            this.deviceId = deviceId;
            this.pnsId = pnsId;
        }
    }

    /** A message sent to one service, and what its device confirmed. */
    private static class Message {
        final String seqno, psid;
        boolean received, read;

        Message(String seqno, String psid) {
            this.seqno = seqno;
            this.psid = psid;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicInteger SEQNO = new AtomicInteger();

    private final HttpServer http;
    private final Server broker = new Server();
    private final int brokerPort;
    private final Map<String, String> authKeys = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, Service> services = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Message> messages = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Campaign ids purchased, by app and user ("appId/cuid"), in order. */
    private final Map<String, List<String>> purchases = Collections.synchronizedMap(new HashMap<>());
    /** Clients that hold a subscription on their current connection. */
    private final Set<String> subscribed = Collections.synchronizedSet(new HashSet<>());
    /** How many times each client has subscribed, over all its connections. */
    public final Map<String, Integer> subscriptions = Collections.synchronizedMap(new HashMap<>());
    /** Paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private PushServer() throws IOException {
        brokerPort = freePort();
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(brokerPort));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        broker.startServer(new MemoryConfig(properties), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push-server";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscribed.add(message.getClientID());
                subscriptions.merge(message.getClientID(), 1, Integer::sum);
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage message) {
                subscribed.remove(message.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage message) {
                subscribed.remove(message.getClientID());
            }
        }));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PushServer start() throws IOException {
        PushServer server = new PushServer();
        System.setProperty("ssamplus.push", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    /** Publishes payload on the topic, as the push server does for a user's PSID. */
    public void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.wrappedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "push-server");
    }

    /** The PSID registered for the user cuid, or null. */
    public String psidOf(String cuid) {
        synchronized (services) {
            for (Service service : services.values()) {
                if (cuid.equals(service.cuid)) {
                    return service.psid;
                }
            }
        }
        return null;
    }

    /** Whether the client psid has subscribed on its current connection, so that a message published now arrives. */
    public boolean isSubscribed(String psid) {
        return subscribed.contains(psid);
    }

    /** Whether the client psid holds a connection to the broker. */
    public boolean isConnected(String psid) {
        return broker.listConnectedClients().stream().anyMatch(client -> psid.equals(client.getClientID()));
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.substring(path.lastIndexOf('/') + 1);
        requests.add(path);
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // the campaign calls post JSON, the receiver-server calls a form
        Map<String, String> form = request.startsWith("{") ? JSON.readValue(request, new TypeReference<Map<String, String>>() {})
                : parseForm(request);
        String answer;
        try {
            answer = answer(path, form);
        } catch (Exception e) {
            answer = result("9999", e.toString(), JSON.createArrayNode()).toString();
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "asking_authorization.ctl": {
                if (empty(form.get("APP_ID"))) {
                    return result("1001", "APP_ID is required", JSON.createArrayNode()).toString();
                }
                String key = UUID.randomUUID().toString();
                authKeys.put(key, form.get("APP_ID"));
                return result("0000", "", JSON.createArrayNode().add(JSON.createObjectNode().put("AUTHKEY", key))).toString();
            }
            case "putAppLog.ctl":
                if (empty(form.get("log"))) {
                    return result("1001", "log is required", JSON.createArrayNode()).toString();
                }
                logs.add(form.get("log"));
                return result("0000", "", JSON.createArrayNode()).toString();
            case "rcv_register_sent_ack.ctl":
            case "rcv_register_send_result.ctl": {
                // a device's receive (sent ack) and read (send result) confirmations carry no auth key
                Message message = messages.get(form.get("SEQNO"));
                if (message == null || !message.psid.equals(form.get("PSID"))) {
                    return result("3002", "no such message", JSON.createArrayNode()).toString();
                }
                if (path.equals("rcv_register_sent_ack.ctl")) {
                    message.received = true;
                } else {
                    message.read = true;
                }
                return result("0000", "", JSON.createObjectNode().put("SEQNO", message.seqno)
                        .put("RECEIVED", message.received ? "Y" : "N").put("READ", message.read ? "Y" : "N")).toString();
            }
            case "purchase": {
                String id = form.get("id");
                if (empty(id)) {
                    return JSON.createObjectNode().put("code", 400).put("message", "id is required").toString();
                }
                List<String> ids = purchases.computeIfAbsent(form.get("appId") + "/" + form.get("cuid"), user -> new ArrayList<>());
                if (ids.contains(id)) {
                    return JSON.createObjectNode().put("code", 201).put("message", "campaign " + id + " is already purchased").toString();
                }
                ids.add(id);
                return JSON.createObjectNode().put("code", 200).put("message", "purchased").toString();
            }
            case "last-session": {
                // the user's last session: the campaign they purchased last (not under "id", a key the library drops)
                List<String> ids = purchases.getOrDefault(form.get("appId") + "/" + form.get("cuid"), List.of());
                if (ids.isEmpty()) {
                    return JSON.createObjectNode().put("code", 404).put("message", "no session").toString();
                }
                return JSON.createObjectNode().put("code", 200).put("message", "").put("campaign", ids.get(ids.size() - 1)).toString();
            }
            default:
                break;
        }
        if (!path.endsWith(".ctl")) {
            return null;
        }
        String app = authKeys.get(form.get("AUTHKEY"));
        // the group calls send no APP_ID: the key's app stands for it
        if (app == null || form.containsKey("APP_ID") && !app.equals(form.get("APP_ID"))) {
            return result("40100", "invalid auth key", JSON.createArrayNode()).toString();
        }
        Service service = services.get(form.get("PSID"));
        if (service != null && !service.appId.equals(app)) {
            service = null;
        }
        switch (path) {
            case "rcv_register_service.ctl":
            case "new_rcv_register_service_and_user.ctl": {
                if (service == null) {
                    synchronized (services) {
                        for (Service known : services.values()) {
                            if (known.appId.equals(form.get("APP_ID")) && known.deviceId.equals(form.get("DEVICE_ID"))) {
                                service = known;
                            }
                        }
                    }
                }
                if (service == null) {
                    service = new Service(UUID.randomUUID().toString().replace("-", ""), form.get("APP_ID"), form.get("DEVICE_ID"), form.get("PNSID"));
                    services.put(service.psid, service);
                }
                if (path.startsWith("new_")) {
                    service.cuid = form.get("CUID");
                    service.cname = form.get("CNAME");
                }
                return registration(service, form);
            }
            case "rcv_delete_service.ctl": {
                if (service == null) {
                    return notRegistered();
                }
                services.remove(service.psid);
                return result("0000", "", JSON.createArrayNode()).toString();
            }
            case "rcv_get_service.ctl": {
                // C: registered for another user, who must be registered again
                String state = service == null ? "N" : service.cuid != null && !service.cuid.equals(form.get("CUID")) ? "C" : "Y";
                return result("0000", "", JSON.createArrayNode().add(JSON.createObjectNode().put("ISREGISTERED", state))).toString();
            }
            case "rcv_register_user.ctl": {
                if (service == null) {
                    return notRegistered();
                }
                service.cuid = form.get("CUID");
                service.cname = form.get("CNAME");
                return registration(service, form);
            }
            case "rcv_register_usergroup_user.ctl":
            case "rcv_delete_usergroup_user.ctl": {
                if (service == null) {
                    return notRegistered();
                }
                List<String> groups = List.of(form.get("GROUPSEQ").split("\\s*,\\s*"));
                if (path.startsWith("rcv_register")) {
                    service.tags.addAll(groups);
                } else {
                    service.tags.removeAll(groups);
                }
                return result("0000", "", JSON.createObjectNode().put("PSID", service.psid).put("GROUPSEQ", String.join(",", service.tags))).toString();
            }
            case "rcv_init_badgeNo.ctl": {
                if (service == null) {
                    return notRegistered();
                }
                service.badge = Integer.parseInt(form.get("BADGENO"));
                return result("0000", "", JSON.createObjectNode().put("PSID", service.psid).put("BADGENO", String.valueOf(service.badge))).toString();
            }
            case "rcv_appAlive.ctl":
                return service == null ? notRegistered() : result("0000", "", JSON.createArrayNode()).toString();
            case "rcv_register_message.ctl": {
                // TARGET=CUID: one message to each service of the user, on its PSID's topic
                List<String> sent = new ArrayList<>();
                List<Service> targets = new ArrayList<>();
                synchronized (services) {
                    for (Service known : services.values()) {
                        if (known.appId.equals(app) && form.get("CUID").equals(known.cuid)) {
                            targets.add(known);
                        }
                    }
                }
                for (Service target : targets) {
                    String seqno = String.valueOf(SEQNO.incrementAndGet());
                    messages.put(seqno, new Message(seqno, target.psid));
                    ObjectNode payload = JSON.createObjectNode();
                    payload.putObject("HEADER").put("ACTION", "SENDMSG");
                    payload.putObject("BODY").put("APPID", app).put("PSID", target.psid).put("CUID", target.cuid).put("SEQNO", seqno)
                            .put("MESSAGE", form.get("MESSAGE")).put("EXT", form.get("EXT")).put("SENDERCODE", form.get("SENDERCODE"))
                            .put("BADGENO", String.valueOf(++target.badge));
                    // the library URL-decodes what arrives
                    publish(target.psid, URLEncoder.encode(payload.toString(), StandardCharsets.UTF_8));
                    sent.add(seqno);
                }
                if (sent.isEmpty()) {
                    return result("3001", "no such user", JSON.createArrayNode()).toString();
                }
                return result("0000", "", JSON.createObjectNode().put("CUID", form.get("CUID")).put("SEQNO", String.join(",", sent))).toString();
            }
            default:
                return null;
        }
    }

    /** The answer to a registration: the service's PSID and the broker to connect to. */
    private String registration(Service service, Map<String, String> form) {
        ObjectNode body = JSON.createObjectNode().put("AUTHKEY", form.get("AUTHKEY")).put("PSID", service.psid)
                .put("UPNSIP", "127.0.0.1").put("PORT", String.valueOf(brokerPort));
        return result("0000", "", JSON.createArrayNode().add(body)).toString();
    }

    private static String notRegistered() {
        return result("2001", "not registered", JSON.createArrayNode()).toString();
    }

    private static ObjectNode result(String code, String message, JsonNode body) {
        ObjectNode result = JSON.createObjectNode();
        result.putObject("HEADER").put("RESULT_CODE", code).put("RESULT_BODY", message);
        result.set("BODY", body);
        return result;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
