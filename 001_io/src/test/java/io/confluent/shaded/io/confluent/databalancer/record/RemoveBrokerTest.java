/*
 * Round-trips a BrokerRemovalStateRecordProto through protobuf bytes and checks its repeated
 * broker ids and the java_package option recorded in the descriptor.
 */
package io.confluent.shaded.io.confluent.databalancer.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto;
import io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalRecordVersion;
import io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState;

import java.util.List;

import org.junit.jupiter.api.Test;

public class RemoveBrokerTest {

    @Test
    public void stateRecordRoundTrips() throws Exception {
        BrokerRemovalStateRecordProto record = BrokerRemovalStateRecordProto.newBuilder()
            .setVersion(RemovalRecordVersion.remove_version_2.getNumber())
            .setBrokerId(3)
            .addAllBrokerIds(List.of(3, 4))
            .setError("broker 4 unreachable")
            .setRemovalState(RemovalState.values()[1])
            .setStartTime(1_700_000_000_000L)
            .setLastUpdateTime(1_700_000_360_000L)
            .setShouldShutDown(true)
            .build();

        BrokerRemovalStateRecordProto parsed = BrokerRemovalStateRecordProto.parseFrom(record.toByteArray());

        assertEquals(record, parsed);
        assertEquals(List.of(3, 4), parsed.getBrokerIdsList());
        // The descriptor still records io.confluent.databalancer.record as java_package, while the
        // generated class lives under the io.confluent.shaded package.
        assertEquals("io.confluent.databalancer.record", RemoveBroker.getDescriptor().getOptions().getJavaPackage());
    }
}
