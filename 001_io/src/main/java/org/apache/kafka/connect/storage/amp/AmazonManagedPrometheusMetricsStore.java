/*
 * Reads worker heap load, worker CPU load and per-task CPU load from a Prometheus-compatible HTTP
 * query API, signing each GET with AWS SigV4 using role credentials obtained from STS. The
 * constructor only reads settings, and start must run before any query because
 * executePrometheusQuery needs both the HTTP client and the STS client that start creates. Each
 * public getter builds a PromQL string, runs it through executePrometheusQuery, and parses the
 * JSON reply into maps keyed by "connect-" plus the pod IP label. Any failure along that path
 * yields an empty map rather than an exception. Session credentials are cached in mutable fields
 * and refreshed only when missing or past their expiry.
 */
package org.apache.kafka.connect.storage.amp;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;
import org.apache.kafka.common.Confluent;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.connect.runtime.distributed.DistributedConfig;
import org.apache.kafka.connect.storage.MetricsStore;
import org.apache.kafka.connect.util.ConnectorTaskId;
import org.jose4j.json.internal.json_simple.JSONArray;
import org.jose4j.json.internal.json_simple.JSONObject;
import org.jose4j.json.internal.json_simple.parser.JSONParser;
import org.jose4j.json.internal.json_simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.http.HttpExecuteRequest;
import software.amazon.awssdk.http.HttpExecuteResponse;
import software.amazon.awssdk.http.SdkHttpClient;
import software.amazon.awssdk.http.SdkHttpFullRequest;
import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4HttpSigner;
import software.amazon.awssdk.http.auth.spi.signer.SignedRequest;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.model.AssumeRoleRequest;
import software.amazon.awssdk.services.sts.model.AssumeRoleResponse;
import software.amazon.awssdk.utils.IoUtils;

/**
 * {@link MetricsStore} implementation reading metrics from Prometheus using PromQL and AWS Managed Prometheus.
 * Uses {@code confluent.connect.amp.metrics.store.workspace.id} to get the Prometheus Workspace ID.
 * Uses {@code group.id} to get the connect cluster for querying metrics.
 * The worker and task load metric names are read from the config.
 */
@Confluent
public class AmazonManagedPrometheusMetricsStore implements MetricsStore {

    private static final Logger log = LoggerFactory.getLogger(AmazonManagedPrometheusMetricsStore.class);
    /**
     * Only the default query host; the signing region below and the STS client's Region.US_WEST_2
     * are set separately and do not follow an overridden endpoint.
     */
    private static final String ENDPOINT = "https://aps-workspaces.us-west-2.amazonaws.com";
    private static final String SERVICE_SIGNING_NAME = "aps";
    private static final String REGION_NAME = "us-west-2";
    private static final String AMP_SESSION_NAME = "connect-amp-session";
    /**
     * Label used both to group series in every query and to read the pod key back when parsing, so
     * changing it affects both sides.
     */
    private static final String CONNECT_WORKER_IP_METRIC = "k8s_pod_ip";

    private final String workerHeapUsageMetric;
    private final String workerCPULoadMetric;
    private final String taskCPULoadMetric;
    private final String workspaceId;
    private final String connectCluster;
    private final AwsV4HttpSigner signer;
    private final String arn;
    private final String endpoint;

    /**
     * Null until start runs; stop checks for null so it can be called without a prior start.
     */
    private SdkHttpClient httpClient;
    private StsClient stsClient;
    /**
     * Both fields are written only inside getSessionCredentials and together decide when STS is
     * called again.
     */
    private AwsSessionCredentials sessionCredentials;
    private Instant credentialsExpiration;



    public AmazonManagedPrometheusMetricsStore(DistributedConfig config) {

        // Each setting is cast from the raw originals map, so a non-String value throws
        // ClassCastException here and a missing one stays null until validate rejects it.
        this.workspaceId = (String) config.originals().get("confluent.connect.amp.metrics.store.workspace.id");
        String groupId = (String) config.originals().get("group.id");
        // Keeps group.id up to its first dot, e.g. "prod-connect.workers" gives "prod-connect"; a
        // missing group.id throws NullPointerException here, before validate can report it.
        connectCluster = groupId.split("\\.")[0];
        signer = AwsV4HttpSigner.create();
        this.arn = (String) config.originals().get("confluent.connect.amp.reader.arn");
        this.workerCPULoadMetric = (String) config.originals().get("confluent.connect.worker.cpu.load.metric.name");
        this.workerHeapUsageMetric = (String) config.originals().get("confluent.connect.worker.memory.load.metric.name");
        this.taskCPULoadMetric = (String) config.originals().get("confluent.connect.task.cpu.load.metric.name");
        // The workspace endpoint can be pointed elsewhere, such as a Prometheus on this machine.
        this.endpoint = (String) config.originals().getOrDefault("confluent.connect.amp.endpoint", ENDPOINT);
    }

    @Override
    public void start() throws Exception {
        // Validation runs before any client is created, so a missing setting fails start without
        // opening the HTTP or STS client.
        validate();
        this.httpClient = ApacheHttpClient.create();
        // STS is called with the default credential chain to assume the configured role; the
        // assumed role's credentials, not these, sign the queries.
        this.stsClient = StsClient.builder()
                .credentialsProvider(DefaultCredentialsProvider.create())
                .region(Region.US_WEST_2)
                .build();
    }

    @Override
    public void validate() throws IllegalArgumentException {
        // Utils.isBlank treats null, empty and whitespace-only values alike, so every required
        // setting must contain visible text.
        if (Utils.isBlank(workspaceId)) {
            throw new IllegalArgumentException("Workspace ID is required.");
        }
        if (Utils.isBlank(connectCluster)) {
            throw new IllegalArgumentException("Connect cluster is required.");
        }
        if (Utils.isBlank(arn)) {
            throw new IllegalArgumentException("ARN is required.");
        }
        if (Utils.isBlank(workerCPULoadMetric)) {
            throw new IllegalArgumentException("Worker CPU load metric is required.");
        }
        if (Utils.isBlank(workerHeapUsageMetric)) {
            throw new IllegalArgumentException("Worker heap usage metric is required.");
        }
        if (Utils.isBlank(taskCPULoadMetric)) {
            throw new IllegalArgumentException("Task CPU load metric is required.");
        }
    }

    @Override
    public void stop() throws Exception {
        if (httpClient != null) {
            this.httpClient.close();
        }
        if(stsClient != null) {
            this.stsClient.close();
        }
        log.info("PrometheusMetricsStore stopped.");
    }

    @Override
    public Map<String, Double> getWorkersMemoryLoad() {
        try {
            // Series are restricted to the namespace named after the cluster prefix and to
            // heap-type series; no multiplier is applied to memory values.
            String labels = String.format("k8s_namespace_name=\"%s\", type=\"heap\"", connectCluster);
            String query = buildWorkerPrometheusQuery(workerHeapUsageMetric, labels, false);
            String responseBody = executePrometheusQuery(query);
            return parseWorkerLoadResponse(responseBody);
        } catch (Exception e) {
            log.error("Error fetching workers memory load {}", e);
            return new HashMap<>();
        }
    }

    @Override
    public Map<String, Double> getWorkersCPULoad() {
        try {
            String labels = String.format("k8s_namespace_name=\"%s\"", connectCluster);
            // The multiplier scales the summed CPU value by 100, e.g. 0.37 becomes 37.0 before
            // rounding in the parser.
            String query = buildWorkerPrometheusQuery(workerCPULoadMetric, labels, true);
            String responseBody = executePrometheusQuery(query);
            return parseWorkerLoadResponse(responseBody);
        } catch (Exception e) {
            log.error("Error fetching workers cpu load {} ", e);
            return new HashMap<>();
        }
    }

    String buildWorkerPrometheusQuery(String metricName, String labels, boolean includeMultiplier) {
        // The doubled percent signs survive the first format as %s placeholders, so for metric "m"
        // and labels "a=\"b\"" the result is sum by(k8s_pod_ip) (avg_over_time(m{a="b"}[5m])).
        String queryTemplate = String.format("sum by(%s) (avg_over_time(%%s{%%s}[5m]))", CONNECT_WORKER_IP_METRIC);
        String query = String.format(queryTemplate, metricName, labels);
        if (includeMultiplier) {
            query += "*100";
        }
        return query;
    }

    @Override
    public Map<String, Map<ConnectorTaskId, Double>> getTasksLoad() {
        try {
            // Groups by pod IP, connector and task, the three labels parseTaskLoadResponse reads
            // back from each series; values are averaged over five minutes.
            String query = String.format(
                    "avg by (%s, connector, task) (avg_over_time(%s{k8s_namespace_name=\"%s\"}[5m]))",
                    CONNECT_WORKER_IP_METRIC, taskCPULoadMetric, connectCluster);
            String responseBody = executePrometheusQuery(query);
            return parseTaskLoadResponse(responseBody);
        } catch (Exception e) {
            log.error("Error fetching task load: ", e);
            return new HashMap<>();
        }
    }

    private AwsSessionCredentials getSessionCredentials() {
        // Credentials are fetched when none are cached or when credentialsExpired reports true,
        // which also covers a missing expiration.
        if (sessionCredentials == null || credentialsExpired()) {
            if (sessionCredentials == null) {
                log.info("Fetching session credentials for the first time.");
            } else {
                log.info("Session credentials expired. Fetching new session credentials.");
            }
            AssumeRoleRequest roleRequest = AssumeRoleRequest.builder()
                    .roleArn(arn)
                    .roleSessionName(AMP_SESSION_NAME)
                    .build();
            // Requires stsClient from start; an STS failure propagates out of
            // executePrometheusQuery, because this call sits outside its try block, and the
            // calling getter then returns an empty map.
            AssumeRoleResponse roleResponse = stsClient.assumeRole(roleRequest);
            this.sessionCredentials = AwsSessionCredentials.create(roleResponse.credentials().accessKeyId(), roleResponse.credentials().secretAccessKey(), roleResponse.credentials().sessionToken());
            this.credentialsExpiration = roleResponse.credentials().expiration();
        }
        return sessionCredentials;
    }

    private boolean credentialsExpired() {
        // Compares only against the current instant, so credentials expiring moments after this
        // check are still used for the request.
        return credentialsExpiration == null || Instant.now().isAfter(credentialsExpiration);
    }

    String executePrometheusQuery(String query) throws URISyntaxException {
        log.debug("Executing prometheus query: {}", query);
        // URIBuilder percent-encodes the PromQL text as the query parameter; a malformed endpoint
        // or workspace ID throws URISyntaxException here, outside the try block below.
        URI uri = new URIBuilder(new URI(endpoint + "/workspaces/" + this.workspaceId + "/api/v1/query"))
                .addParameter("query", query)
                .build();

        AwsSessionCredentials credentials = getSessionCredentials();
        SdkHttpFullRequest request = SdkHttpFullRequest.builder()
                .method(SdkHttpMethod.GET)
                .uri(uri)
                .build();
        // The service name and region constants are put into the SigV4 signature, so the request
        // must reach a host that accepts that region.
        SignedRequest signedRequest = signer.sign(r -> r
                .identity(credentials)
                .request(request)
                .putProperty(AwsV4HttpSigner.SERVICE_SIGNING_NAME, SERVICE_SIGNING_NAME)
                .putProperty(AwsV4HttpSigner.REGION_NAME, REGION_NAME));

        try {
            HttpExecuteRequest httpExecuteRequest = HttpExecuteRequest.builder()
                    .request(signedRequest.request())
                    .contentStreamProvider(signedRequest.payload().orElse(null))
                    .build();
            HttpExecuteResponse response = httpClient.prepareRequest(httpExecuteRequest).call();
            // Only status 200 returns a body; any other status closes the body, logs, and throws
            // into the catch below.
            if (response.httpResponse().statusCode() == 200) {
                return IoUtils.toUtf8String(response.responseBody().orElseThrow(() -> new RuntimeException("No Response Body found")));
            }
            response.responseBody().ifPresent(body -> IoUtils.closeQuietly(body, log));
            log.error("AMP query  {} request failed with status code {}", query, response.httpResponse().statusCode());
            throw new RuntimeException("Request failed with status code: " + response.httpResponse().toString());
        } catch (Exception e) {
            log.error("Error executing prometheus query: ", e);
            return null;
        }
    }

    private Map<String, Double> parseWorkerLoadResponse(String responseBody) throws ParseException {
        if (Utils.isBlank(responseBody)) {
            return new HashMap<>();
        }
        JSONParser parser = new JSONParser();
        log.debug("Parsing worker load response: {}", responseBody);
        JSONObject jsonResponse = (JSONObject) parser.parse(responseBody);
        JSONObject data = (JSONObject) jsonResponse.get("data");
        JSONArray results = (JSONArray) data.get("result");
        Map<String, Double> metricsMap = new HashMap<>();
        for (Object resultObject : results) {
            JSONObject result = (JSONObject) resultObject;
            JSONObject metric = (JSONObject) result.get("metric");
            // A series lacking the pod IP label produces the key "connect-null" through string
            // concatenation.
            String podName = "connect-" + metric.get(CONNECT_WORKER_IP_METRIC);
            JSONArray valueArray = (JSONArray) result.get("value");
            // Each result value is a two-element array of timestamp and value string, so index 1
            // holds the number as text.
            double rawValue = Double.parseDouble((String) valueArray.get(1));
            // Rounds to two decimals, e.g. 12.3456 becomes 1234.56, rounds to 1235, and divides
            // back to 12.35.
            double value = Math.round(rawValue * 100.0) / 100.0;
            // Keys repeat only if two series share a pod IP, in which case the later one
            // overwrites the earlier.
            metricsMap.put(podName, value);
        }
        return metricsMap;
    }

    private Map<String, Map<ConnectorTaskId, Double>> parseTaskLoadResponse(String responseBody) throws ParseException {
        if (Utils.isBlank(responseBody)) {
            return new HashMap<>();
        }
        log.debug("Parsing task load response: {}", responseBody);
        JSONParser parser = new JSONParser();
        JSONObject jsonResponse = (JSONObject) parser.parse(responseBody);
        JSONObject data = (JSONObject) jsonResponse.get("data");
        JSONArray results = (JSONArray) data.get("result");
        Map<String, Map<ConnectorTaskId, Double>> podTaskLoadMap = new HashMap<>();
        for (Object resultObject : results) {
            JSONObject result = (JSONObject) resultObject;
            JSONObject metric = (JSONObject) result.get("metric");
            String podName = "connect-" + metric.get(CONNECT_WORKER_IP_METRIC);
            // A missing connector or task label throws NullPointerException and a non-numeric task
            // throws NumberFormatException; either aborts the whole parse and getTasksLoad returns
            // an empty map.
            ConnectorTaskId taskId = new ConnectorTaskId(metric.get("connector").toString(), Integer.parseInt(metric.get("task").toString()));
            // Unlike worker values, task values are stored without rounding.
            double value = Double.parseDouble((String) ((JSONArray) result.get("value")).get(1));
            // Builds the inner per-pod map on first sight of a pod so later tasks on the same pod
            // are added to it.
            podTaskLoadMap.computeIfAbsent(podName, k -> new HashMap<>());
            podTaskLoadMap.get(podName).put(taskId, value);
        }
        return podTaskLoadMap;
    }
}
