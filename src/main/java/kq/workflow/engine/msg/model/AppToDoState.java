/*
 * Defines the to-do message states, each pairing a lowercase code with a multilingual display
 * label held in a MultiLangEnumBridge. The static getName(String) turns a code back into its label
 * by scanning the constants in declaration order.
 */
package kq.workflow.engine.msg.model;

import kd.bos.workflow.engine.MultiLangEnumBridge;

public enum AppToDoState {
    CREATE("create", new MultiLangEnumBridge("创建", "AppToDoState_0", "kq-wf-engine")),
    DEAL("deal", new MultiLangEnumBridge("处理", "AppToDoState_1", "kq-wf-engine")),
    CHECK("check", new MultiLangEnumBridge("检查", "AppToDoState_2", "kq-wf-engine")),
    DELETE("delete", new MultiLangEnumBridge("删除", "AppToDoState_3", "kq-wf-engine")),
    INIT("init", new MultiLangEnumBridge("创建模板", "AppToDoState_4", "kq-wf-engine"));
    private String number;
    private MultiLangEnumBridge bridge = null;

    private AppToDoState(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Returns null for a null code or a code that matches no constant. For example, "deal" yields
     * DEAL's label, while "Deal" yields null because equals is case-sensitive.
     */
    public static String getName(String number) {
        if (number == null) {
            return null;
        } else {
            AppToDoState[] states = values();
            int length = states.length;

            for (int i = 0; i < length; ++i) {
                AppToDoState toDoState = states[i];
                if (number.equals(toDoState.getNumber())) {
                    return toDoState.getName();
                }
            }

            return null;
        }
    }

    public String getName() {
        // The label is loaded through the bridge on each call rather than stored in the constant.
        return this.bridge.loadKDString();
    }
}
