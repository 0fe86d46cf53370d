// Stands in for the broker fork's CreateClusterLinkPolicy plug-in interface: the broker calls validate before it
// creates a cluster link, with the tenant prefix of the request (empty for a request from no tenant).
package org.apache.kafka.server.policy;

import java.util.Map;
import java.util.Optional;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.errors.PolicyViolationException;

public interface CreateClusterLinkPolicy extends Configurable, AutoCloseable {

    void validate(Optional<String> tenantPrefix, String linkMode, Map<String, String> configs) throws PolicyViolationException;

    @Override
    default void close() throws Exception {
    }
}
