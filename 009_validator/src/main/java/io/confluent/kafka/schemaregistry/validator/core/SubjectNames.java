/*
 * Builds context-qualified subject names from a subject and a context name.
 */
package io.confluent.kafka.schemaregistry.validator.core;

import io.confluent.kafka.schemaregistry.utils.QualifiedSubject;

public final class SubjectNames {
    public static final String DEFAULT_CONTEXT_NAME = "default";

    private SubjectNames() {
    }

    /**
     * Prefixes the normalized context only when the context is non-null, non-empty, not "." and
     * not "default" after trimming; for example, "default " trims to "default", so the subject
     * comes back unchanged. If the subject is null, the normalized context alone is returned.
     */
    public static String maybeAddContextName(String subject, String contextName) {
        if (contextName != null
                && !contextName.isEmpty()
                && !contextName.equals(".")
                && !contextName.trim().equals(DEFAULT_CONTEXT_NAME)) {
            contextName = QualifiedSubject.normalizeContext(contextName);
            return subject != null ? contextName + subject : contextName;
        }
        return subject;
    }
}
