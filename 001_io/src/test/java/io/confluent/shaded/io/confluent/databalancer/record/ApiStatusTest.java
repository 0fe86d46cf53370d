/*
 * Round-trips an ApiStatusKey and an ApiStatusMessage through protobuf bytes and checks equality,
 * the key's enum field and which oneof member the message keeps.
 */
package io.confluent.shaded.io.confluent.databalancer.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.confluent.shaded.io.confluent.databalancer.record.ApiStatus.ApiStatusKey;
import io.confluent.shaded.io.confluent.databalancer.record.ApiStatus.ApiStatusMessage;
import io.confluent.shaded.io.confluent.databalancer.record.ApiStatus.ApiType;
import io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto;

import java.util.List;

import org.junit.jupiter.api.Test;

public class ApiStatusTest {

    @Test
    public void keyAndMessageRoundTrip() throws Exception {
        // The key sets the enum config type, a single broker id and a repeated list of broker ids.
        ApiStatusKey key = ApiStatusKey.newBuilder()
            .setConfigType(ApiType.REMOVE_BROKER_V2).setBrokerId(3).addAllBrokerIds(List.of(3, 4)).build();
        ApiStatusKey parsedKey = ApiStatusKey.parseFrom(key.toByteArray());
        assertEquals(key, parsedKey);
        assertEquals(ApiType.REMOVE_BROKER_V2, parsedKey.getConfigType());

        // The last member set wins the oneof.
        ApiStatusMessage message = ApiStatusMessage.newBuilder()
            .setCells(Cells.CellsProto.getDefaultInstance())
            .setRemoveBrokerStatus(BrokerRemovalStateRecordProto.newBuilder().setBrokerId(3))
            .build();
        // Parsing must keep the removal status and not the cells member that was set before it.
        ApiStatusMessage parsed = ApiStatusMessage.parseFrom(message.toByteArray());
        assertEquals(message, parsed);
        assertEquals(ApiStatusMessage.DatabalancerCase.REMOVEBROKERSTATUS, parsed.getDatabalancerCase());
        // The nested removal record keeps its broker id 3 across the round trip.
        assertEquals(3, parsed.getRemoveBrokerStatus().getBrokerId());
    }
}
