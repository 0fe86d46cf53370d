// Stand-in for Amazon Managed Prometheus and the STS AssumeRole call in front of it: a small HTTP
// server on 127.0.0.1 that hands out session credentials, accepts only queries signed with them,
// and answers the instant PromQL queries of the form
//   (sum|avg) by (labels) (avg_over_time(metric{label="value", ...}[5m])) [*100]
// from the samples it was given.
package local.prometheus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Queries are answered from the samples given to addSample, which carry no timestamps, so
 * avg_over_time averages every matching sample of a series regardless of age, where Prometheus
 * averages only those in the five minutes before the evaluation time.
 */
public class ManagedPrometheusServer implements AutoCloseable {

    private static final Pattern QUERY = Pattern.compile(
        "(sum|avg) by ?\\(([^)]*)\\) \\(avg_over_time\\((\\w+)\\{([^}]*)\\}\\[5m\\]\\)\\)(\\*100)?");
    private static final Pattern MATCHER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private record Sample(String metric, Map<String, String> labels, double value) {
    }

    private final HttpServer server;
    private final List<Sample> samples = new CopyOnWriteArrayList<>();
    private final Set<String> sessionTokens = ConcurrentHashMap.newKeySet();

    public ManagedPrometheusServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addSample(String metric, Map<String, String> labels, double value) {
        samples.add(new Sample(metric, Map.copyOf(labels), value));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // Any POST is taken as an STS call and granted without checking the caller's signature
            // or the role, and the session always runs one hour, whereas STS authorizes the caller
            // and honours DurationSeconds.
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!"AssumeRole".equals(form.get("Action"))) {
                    respond(exchange, 400, "text/plain", "unsupported action");
                    return;
                }
                respond(exchange, 200, "text/xml", assumeRole(form.get("RoleArn"), form.get("RoleSessionName")));
                return;
            }
            URI uri = exchange.getRequestURI();
            String token = exchange.getRequestHeaders().getFirst("X-Amz-Security-Token");
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Only an issued session token and the header's algorithm prefix are checked; Amazon
            // Managed Prometheus verifies the SigV4 signature as well.
            if (token == null || !sessionTokens.contains(token) || auth == null || !auth.startsWith("AWS4-HMAC-SHA256")) {
                respond(exchange, 403, "text/plain", "request not signed with an issued session");
                return;
            }
            if (!uri.getPath().matches("/workspaces/[^/]+/api/v1/query")) {
                respond(exchange, 404, "text/plain", "not found");
                return;
            }
            String query = parseForm(uri.getRawQuery()).get("query");
            Matcher m = query == null ? null : QUERY.matcher(query.trim());
            if (m == null || !m.matches()) {
                respond(exchange, 400, "application/json", "{\"status\":\"error\",\"error\":\"unsupported query\"}");
                return;
            }
            respond(exchange, 200, "application/json", evaluate(m));
        }
    }

    private String assumeRole(String roleArn, String sessionName) {
        String token = UUID.randomUUID().toString();
        sessionTokens.add(token);
        return "<AssumeRoleResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><AssumeRoleResult>"
            + "<Credentials><AccessKeyId>ASIA" + token.substring(0, 8).toUpperCase() + "</AccessKeyId>"
            + "<SecretAccessKey>" + UUID.randomUUID() + "</SecretAccessKey>"
            + "<SessionToken>" + token + "</SessionToken>"
            + "<Expiration>" + Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS) + "</Expiration>"
            + "</Credentials><AssumedRoleUser><Arn>" + roleArn + "/" + sessionName + "</Arn>"
            + "<AssumedRoleId>AROA:" + sessionName + "</AssumedRoleId></AssumedRoleUser>"
            + "</AssumeRoleResult><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
            + "</AssumeRoleResponse>";
    }

    private String evaluate(Matcher m) {
        boolean sum = m.group(1).equals("sum");
        List<String> by = new ArrayList<>();
        for (String label : m.group(2).split(",")) {
            if (!label.isBlank()) {
                by.add(label.trim());
            }
        }
        String metric = m.group(3);
        Map<String, String> required = new HashMap<>();
        Matcher lm = MATCHER.matcher(m.group(4));
        while (lm.find()) {
            required.put(lm.group(1), lm.group(2));
        }
        double factor = m.group(5) != null ? 100.0 : 1.0;

        // avg_over_time: one average per series (metric and full label set)
        Map<Map<String, String>, double[]> series = new LinkedHashMap<>();
        for (Sample s : samples) {
            if (s.metric.equals(metric) && s.labels.entrySet().containsAll(required.entrySet())) {
                double[] acc = series.computeIfAbsent(s.labels, k -> new double[2]);
                acc[0] += s.value;
                acc[1]++;
            }
        }
        // then sum or avg of those averages per group of the "by" labels
        Map<Map<String, String>, double[]> groups = new LinkedHashMap<>();
        series.forEach((labels, acc) -> {
            Map<String, String> key = new LinkedHashMap<>();
            for (String label : by) {
                if (labels.containsKey(label)) {
                    key.put(label, labels.get(label));
                }
            }
            double[] g = groups.computeIfAbsent(key, k -> new double[2]);
            g[0] += acc[0] / acc[1];
            g[1]++;
        });

        StringBuilder json = new StringBuilder("{\"status\":\"success\",\"data\":{\"resultType\":\"vector\",\"result\":[");
        // The query's time parameter is ignored and each point is stamped with the current second,
        // where Prometheus evaluates at the requested time.
        String now = String.valueOf(Instant.now().getEpochSecond());
        boolean first = true;
        for (Map.Entry<Map<String, String>, double[]> g : groups.entrySet()) {
            double value = (sum ? g.getValue()[0] : g.getValue()[0] / g.getValue()[1]) * factor;
            json.append(first ? "" : ",").append("{\"metric\":{");
            first = false;
            boolean firstLabel = true;
            for (Map.Entry<String, String> l : g.getKey().entrySet()) {
                json.append(firstLabel ? "" : ",").append('"').append(l.getKey()).append("\":\"").append(l.getValue()).append('"');
                firstLabel = false;
            }
            json.append("},\"value\":[").append(now).append(",\"").append(value).append("\"]}");
        }
        return json.append("]}}").toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
