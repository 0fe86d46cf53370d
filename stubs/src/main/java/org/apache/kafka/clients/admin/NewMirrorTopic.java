// Stands in for the broker fork's NewMirrorTopic: makes a new topic a mirror of a source topic over a cluster link.
package org.apache.kafka.clients.admin;

public class NewMirrorTopic {
    private final String linkName;
    private final String mirrorTopic;

    public NewMirrorTopic(String linkName, String mirrorTopic) {
        this.linkName = linkName;
        this.mirrorTopic = mirrorTopic;
    }

    public String linkName() {
        return linkName;
    }

    /** The source topic mirrored. */
    public String mirrorTopic() {
        return mirrorTopic;
    }
}
