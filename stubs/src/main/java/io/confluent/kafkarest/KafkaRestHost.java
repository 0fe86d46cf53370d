// Stands in for the maker's REST server that loads the REST extension: a Jersey 3.1 application on the Grizzly HTTP
// server that serves the given features and binders, with JSON by Jackson (java.util.Optional included) and the
// exception mappers. The caller picks the address, such as http://127.0.0.1:8082/.
package io.confluent.kafkarest;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import io.confluent.kafkarest.exceptions.KafkaRestExceptionMapper;
import jakarta.ws.rs.ext.ContextResolver;
import java.net.URI;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public final class KafkaRestHost {

  private KafkaRestHost() {
  }

  public static HttpServer start(URI baseUri, Object... components) {
    ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    ResourceConfig config = new ResourceConfig()
        .register(JacksonFeature.class)
        .register(new MapperResolver(mapper))
        .register(KafkaRestExceptionMapper.class);
    for (Object component : components) {
      config.register(component);
    }
    return GrizzlyHttpServerFactory.createHttpServer(baseUri, config);
  }

  private static final class MapperResolver implements ContextResolver<ObjectMapper> {
    private final ObjectMapper mapper;

    MapperResolver(ObjectMapper mapper) {
      this.mapper = mapper;
    }

    @Override
    public ObjectMapper getContext(Class<?> type) {
      return mapper;
    }
  }
}
