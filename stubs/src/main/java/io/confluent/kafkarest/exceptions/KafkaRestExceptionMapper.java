// Stands in for the maker's REST server exception mappers: a StatusCodeException or a JAX-RS WebApplicationException
// gives its status, anything else 500; the body is {"error_code": status, "message": ...}.
package io.confluent.kafkarest.exceptions;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KafkaRestExceptionMapper implements ExceptionMapper<Throwable> {

  @Override
  public Response toResponse(Throwable error) {
    int status = 500;
    if (error instanceof StatusCodeException) {
      status = ((StatusCodeException) error).getStatus();
    } else if (error instanceof WebApplicationException) {
      status = ((WebApplicationException) error).getResponse().getStatus();
    }
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("error_code", status);
    body.put("message", error.getMessage());
    return Response.status(status).type(MediaType.APPLICATION_JSON).entity(body).build();
  }
}
