// Stands in for the broker fork's description of one task of a cluster link (such as consumer offset sync): its
// name, its state by wire code (an unknown code reads as UNKNOWN) and its errors.
package org.apache.kafka.clients.admin;

import java.util.List;
import java.util.Objects;

public class ClusterLinkTaskDescription {

    public enum State {
        ACTIVE, IN_ERROR, NOT_CONFIGURED, UNKNOWN;

        public static State fromShort(short code) {
            return code >= 0 && code < values().length ? values()[code] : UNKNOWN;
        }
    }

    private final String name;
    private final State state;
    private final List<ClusterLinkTaskError> errors;

    public ClusterLinkTaskDescription(String name, State state, List<ClusterLinkTaskError> errors) {
        this.name = name;
        this.state = state;
        this.errors = errors;
    }

    public String name() {
        return name;
    }

    public State state() {
        return state;
    }

    public List<ClusterLinkTaskError> errors() {
        return errors;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClusterLinkTaskDescription && name.equals(((ClusterLinkTaskDescription) o).name)
            && state == ((ClusterLinkTaskDescription) o).state && errors.equals(((ClusterLinkTaskDescription) o).errors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, state, errors);
    }

    @Override
    public String toString() {
        return name + "(" + state + ", " + errors + ")";
    }
}
