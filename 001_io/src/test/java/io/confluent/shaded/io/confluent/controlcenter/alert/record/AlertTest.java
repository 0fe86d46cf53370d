/*
 * Builds a protobuf AlertInfo with a monitoring trigger, one broker-cluster trigger and one
 * webhook action, then serializes it, parses it back and checks that the parsed message is equal
 * and that every oneof case survived.
 */
package io.confluent.shaded.io.confluent.controlcenter.alert.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.confluent.shaded.io.confluent.command.record.alert.CommandAlert;
import io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo;
import io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo;
import io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent;
import io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc;
import io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo;

import org.junit.jupiter.api.Test;

public class AlertTest {

    @Test
    public void alertInfoRoundTrips() throws Exception {
        // The builder sets one field of each kind: scalars, a oneof trigger config, and repeated
        // triggers and actions.
        AlertInfo alert = AlertInfo.newBuilder()
            .setGuid("a-1")
            .setTimestamp(1_700_000_000_000L)
            .setMonitoringTrigger(CommandAlert.MonitoringTriggerConfig.getDefaultInstance())
            .addTriggers(TriggerInfo.newBuilder()
                .setWindow(60_000L)
                .setHasError(true)
                .setComponent(ComponentDesc.newBuilder()
                    .setBrokerCluster(BrokerClusterComponent.newBuilder().setClusterId("c1").setBrokerId("2")))
                .setStatusValue(CommandAlert.StatusValue.OFFLINE))
            .addActions(ActionInfo.newBuilder().setGuid("w-1").setName("hook")
                .setWebhook(CommandAlert.WebHookAction.getDefaultInstance()))
            .build();

        // Round trip through the protobuf wire format: toByteArray, then parseFrom.
        AlertInfo parsed = AlertInfo.parseFrom(alert.toByteArray());

        assertEquals(alert, parsed);
        assertEquals(AlertInfo.TriggerConfigCase.MONITORINGTRIGGER, parsed.getTriggerConfigCase());
        TriggerInfo trigger = parsed.getTriggers(0);
        assertEquals(CommandAlert.StatusValue.OFFLINE, trigger.getStatusValue());
        assertEquals("c1", trigger.getComponent().getBrokerCluster().getClusterId());
        // The webhook action, though a default instance, selects the WEBHOOK case of the action
        // oneof.
        assertEquals(ActionInfo.ActionCase.WEBHOOK, parsed.getActions(0).getActionCase());
    }
}
