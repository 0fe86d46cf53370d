// Stands in for the broker fork's MessageContext: a mapping applied to entity names (such as link names) as a
// message is read from or written to the wire. IDENTITY leaves every name as it is.
package org.apache.kafka.common.protocol;

public interface MessageContext {

    MessageContext IDENTITY = new MessageContext() {
        @Override
        public String read(EntityType type, String name) {
            return name;
        }

        @Override
        public String write(EntityType type, String name) {
            return name;
        }
    };

    /** Maps a name as read from the wire to the name used in memory. */
    String read(EntityType type, String name);

    /** Maps a name held in memory to the name written on the wire. */
    String write(EntityType type, String name);
}
