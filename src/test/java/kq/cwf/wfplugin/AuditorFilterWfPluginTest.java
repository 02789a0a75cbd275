/*
 * Runs scenario i-4 through the auditor filter plugin and compares its result, serialized as a
 * string, with the one id that survives filtering.
 */
package kq.cwf.wfplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.Scenarios;

class AuditorFilterWfPluginTest {

    @Test
    void dropsTheUserWhoApprovesInALaterNode() {
        // 1002 在后续节点 UserTask3 仍需审批，1001 不在
        assertEquals("[1001]", Scenarios.run(Scenarios.load("i-4.json")).getString("result"));
    }
}
