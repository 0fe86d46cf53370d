// Stand-in for the broker's result of an offset-for-timestamp lookup; the project only passes it
// through its partition handler, so it carries nothing.
package org.apache.kafka.storage.internals.log;

public class FetchedTimestampAndOffset {
}
