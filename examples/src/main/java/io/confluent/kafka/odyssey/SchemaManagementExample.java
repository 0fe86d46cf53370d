/*
 * Dispatches on the first argument. metrics parses targets and records, drives
 * SchemaManagementDependencyMetrics, and reads its results back through the platform MBean server;
 * any other value runs clients against an in-process SchemaRegistryServer. Beans are found by one
 * pattern on domain and type, so the counts taken before recording, after recording and after
 * close show what the metrics object registers and removes. clients registers one Avro schema,
 * then for each BrokerType builds a factory and reads the schema back once per given id, printing
 * which distinct client served each read.
 */
package io.confluent.kafka.odyssey;

import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.ErrorClass;
import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.Outcome;
import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.Stage;
import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.Target;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryServer;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.kafka.common.config.BrokerType;

/**
 * Calls the schema-management library on input given as arguments.
 * {@code metrics TARGET,... record...}: builds SchemaManagementDependencyMetrics for the targets given, records
 * each {@code call:TARGET:STAGE:OUTCOME[:ms]}, {@code latency:TARGET:STAGE:ms} and
 * {@code error:TARGET:STAGE:(srErrorCode|ERROR_CLASS)[:count]}, prints the JMX beans that counted something, then
 * closes it and counts the beans left. {@code clients SCHEMA lsrc...}: registers the Avro schema with the stand-in
 * registry and reads it back once per logical cluster through SchemaRegistryClientFactory, on premises and in the cloud.
 */
public class SchemaManagementExample {

  public static void main(String[] args) throws Exception {
    if (args[0].equals("metrics")) {
      metrics(args[1], Arrays.asList(args).subList(2, args.length));
    } else {
      clients(args[1], Arrays.asList(args).subList(2, args.length));
    }
  }

  private static void metrics(String targets, List<String> records) throws Exception {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // The trailing * makes this a pattern that matches every bean of this type, whatever its other
    // key properties are.
    ObjectName group = new ObjectName("io.confluent.kafka.schema-management:type=SchemaManagementDependency,*");
    Set<Target> owned = EnumSet.noneOf(Target.class);
    // An unknown target name throws IllegalArgumentException here, outside the per-record catch,
    // and ends the run. Repeated names collapse into one entry in the EnumSet.
    Arrays.stream(targets.split(",")).forEach(target -> owned.add(Target.valueOf(target)));
    try (SchemaManagementDependencyMetrics metrics = new SchemaManagementDependencyMetrics(owned)) {
      System.out.println("built for " + owned + ": " + server.queryNames(group, null).size() + " beans");
      for (String record : records) {
        // Fields are split on ':', with p[0] as the kind, p[1] the target and p[2] the stage. For
        // example, call:TARGET:STAGE:OUTCOME:12 has five fields and goes to recordOutcome with 12
        // ms, while the four-field form goes to recordCall.
        String[] p = record.split(":");
        // Unknown enum names and bad numbers throw IllegalArgumentException (NumberFormatException
        // is a subclass), so the record is printed as refused and skipped. A record with too few
        // fields throws ArrayIndexOutOfBoundsException, which is not caught.
        try {
          Target target = Target.valueOf(p[1]);
          Stage stage = Stage.valueOf(p[2]);
          if (p[0].equals("call") && p.length > 4) {
            metrics.recordOutcome(target, stage, Outcome.valueOf(p[3]), Long.parseLong(p[4]));
          } else if (p[0].equals("call")) {
            metrics.recordCall(target, stage, Outcome.valueOf(p[3]));
          } else if (p[0].equals("latency")) {
            metrics.recordLatency(target, stage, Long.parseLong(p[3]));
          } else {
            // An all-digit fourth field is read as a registry error code and mapped by fromSrCode;
            // any other value must be an ErrorClass name.
            ErrorClass errorClass = p[3].matches("\\d+") ? ErrorClass.fromSrCode(Integer.parseInt(p[3])) : ErrorClass.valueOf(p[3]);
            if (p.length > 4) {
              metrics.recordError(target, stage, errorClass, Long.parseLong(p[4]));
            } else {
              metrics.recordError(target, stage, errorClass);
            }
          }
        } catch (IllegalArgumentException e) {
          System.out.println("refused " + record + ": " + e.getMessage());
        }
      }
      // TreeSet orders ObjectName by its canonical string, so the output order is stable. The type
      // key is dropped because every matched bean shares it.
      for (ObjectName name : new TreeSet<>(server.queryNames(group, null))) {
        Map<String, String> tags = new TreeMap<>(name.getKeyPropertyList());
        tags.remove("type");
        Object count = server.getAttribute(name, "Count");
        if (((Number) count).longValue() > 0) {
          // Beans named LatencyMs also print their Min, Max and Mean attributes.
          System.out.println(tags + " Count=" + count + (tags.get("name").equals("LatencyMs")
              ? " Min=" + server.getAttribute(name, "Min") + " Max=" + server.getAttribute(name, "Max")
                  + " Mean=" + server.getAttribute(name, "Mean") : ""));
        }
      }
    }
    // Runs after try-with-resources has closed the metrics object, so this count shows how many
    // beans close left registered.
    System.out.println("closed: " + server.queryNames(group, null).size() + " beans");
  }

  private static void clients(String schema, List<String> lsrcIds) throws Exception {
    try (SchemaRegistryServer registry = new SchemaRegistryServer(List.of(), "7.9.0")) {
      // A plain CachedSchemaRegistryClient registers the schema under orders-value, and each
      // factory client below reads it back by the returned id.
      int id = new CachedSchemaRegistryClient(registry.url(), 10, Map.of(), null).register("orders-value", new AvroSchema(schema));
      System.out.println("registered schema " + id + " with the registry at " + registry.url());
      for (BrokerType type : BrokerType.values()) {
        // One factory per BrokerType value, so clients are never shared across types. Each factory
        // gets the same empty config and the same 5_000 setting.
        SchemaRegistryClientFactory factory = new SchemaRegistryClientFactory(Map.of(), type, 5_000);
        List<SchemaRegistryClient> clients = new ArrayList<>();
        for (String lsrcId : lsrcIds) {
          SchemaRegistryClient client = factory.createClient(registry.url(), Optional.of(lsrcId),
              Map.of("Authorization", "Bearer token-of-" + lsrcId), 10);
          // clients keeps distinct clients by equals. The printed number is the client's 1-based
          // position in the list, so two ids that print the same number received equal clients
          // from the factory.
          if (!clients.contains(client)) {
            clients.add(client);
          }
          System.out.println(type + " " + lsrcId + ": client " + (clients.indexOf(client) + 1) + " reads schema " + id
              + ": " + client.getSchemaBySubjectAndId(null, id).canonicalString());
        }
      }
    }
  }
}
