/*
 * Replacements for the app's servers, which are not here, on this machine's loopback address:
 *  - ForumServer, a small working replacement for the forum's server: it answers the app's forum
 *    client (config, guest session, sign-in, sign-out, statistics) from its own data file
 *    (forum.properties beside this file), checks credentials against its members and computes the
 *    statistics from its data and the sessions that are open.
 *  - AuthService, a plain stand-in for the app's auth service (a sign-in service, not rebuilt
 *    here): a Google login request that carries a token gets "SUCCESS" and a new session, any other
 *    request the status "FAILED".
 * Every reply is a JSON object. Start both from the project's folder:
 *   java stubs/server/stubserver/StubServers.java [forum port] [auth port] [data file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public final class StubServers {

    public static final int FORUM_PORT = 8765;
    public static final int AUTH_PORT = 8766;
    public static final String DATA_FILE = "stubs/server/stubserver/forum.properties";

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : FORUM_PORT, args.length > 1 ? Integer.parseInt(args[1]) : AUTH_PORT,
                args.length > 2 ? args[2] : DATA_FILE);
        System.out.println("Forum server and auth service are running; stop them with Ctrl+C");
    }

    /** Starts both servers; they run until the process ends. */
    public static void start(int forumPort, int authPort, String dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader in = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        serve(forumPort, new ForumServer(data));
        serve(authPort, new AuthService());
    }

    interface Service {
        String answer(String path, Map<String, String> form);
    }

    private static void serve(int port, Service service) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] reply;
            synchronized (service) {
                reply = service.answer(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** A JSON object of names and values in turn; a null value is left out. */
    static String json(Object... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value != null) {
                json.append(json.length() > 1 ? "," : "").append(quote(namesAndValues[i].toString())).append(':')
                        .append(value instanceof String ? quote((String) value) : value.toString());
            }
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static String failure(String message) {
        return json("success", false, "message", message);
    }

    /** The forum: its members, threads and posts come from the data file; sessions live here. */
    static final class ForumServer implements Service {
        private final Properties data;
        /** Open sessions: the member id of each, "" for a guest. */
        private final Map<String, String> sessions = new HashMap<>();

        ForumServer(Properties data) {
            this.data = data;
        }

        @Override
        public String answer(String path, Map<String, String> form) {
            String session = form.get("session");
            switch (path) {
                case "/config":
                    return json("success", true, "signUpEnabled", this.data.getProperty("config.signUpEnabled"),
                            "peopleEnabled", this.data.getProperty("config.peopleEnabled"),
                            "guestSearchEnabled", this.data.getProperty("config.guestSearchEnabled"),
                            "messageEnabled", this.data.getProperty("config.messageEnabled"),
                            "conversationEnabled", this.data.getProperty("config.conversationEnabled"));
                case "/session":
                    return json("success", true, "session", open(""));
                case "/signin":
                    return signIn(session, form.get("userName"), form.get("password"));
                case "/signout":
                    return session != null && this.sessions.remove(session) != null ? json("success", true) : failure("Unknown session");
                case "/statistics":
                    return session != null && this.sessions.containsKey(session) ? statistics() : failure("Unknown session");
                default:
                    return failure("Unknown request " + path);
            }
        }

        private String open(String memberId) {
            String session = UUID.randomUUID().toString();
            this.sessions.put(session, memberId);
            return session;
        }

        /** member.<id>=<name>|<password>|<avatar URL>; a guest's session, when given, is ended. */
        private String signIn(String session, String userName, String password) {
            for (String key : this.data.stringPropertyNames()) {
                String[] member = this.data.getProperty(key).split("\\|", -1);
                if (key.startsWith("member.") && member[0].equals(userName) && member[1].equals(password)) {
                    if (session != null) {
                        this.sessions.remove(session);
                    }
                    String id = key.substring("member.".length());
                    return json("success", true, "session", open(id), "userName", member[0], "userId", id,
                            "avatarUrl", member[2].isEmpty() ? null : member[2]);
                }
            }
            return failure("Wrong user name or password");
        }

        /** posts.<thread id>.<member id>=<how many posts that member wrote in that thread> */
        private String statistics() {
            long threads = 0, members = 0, posts = 0;
            Set<String> activeMembers = new HashSet<>();
            for (String key : this.data.stringPropertyNames()) {
                if (key.startsWith("thread.")) {
                    threads++;
                } else if (key.startsWith("member.")) {
                    members++;
                } else if (key.startsWith("posts.")) {
                    long count = Long.parseLong(this.data.getProperty(key).trim());
                    posts += count;
                    if (count > 0) {
                        activeMembers.add(key.substring(key.lastIndexOf('.') + 1));
                    }
                }
            }
            Set<String> online = new HashSet<>(this.sessions.values());
            long guests = this.sessions.values().stream().filter(String::isEmpty).count();
            online.remove("");
            return json("success", true, "totalThreads", threads, "totalPosts", posts, "totalMembers", members,
                    "activeMembers", (long) activeMembers.size(), "totalOnline", (long) online.size(), "guestOnline", guests);
        }
    }

    static final class AuthService implements Service {
        @Override
        public String answer(String path, Map<String, String> form) {
            String token = form.get("token");
            if (path.equals("/login") && "GOOGLE".equals(form.get("provider")) && token != null && !token.isEmpty()) {
                return json("status", "SUCCESS", "session", UUID.randomUUID().toString());
            }
            return json("status", "FAILED");
        }
    }
}
