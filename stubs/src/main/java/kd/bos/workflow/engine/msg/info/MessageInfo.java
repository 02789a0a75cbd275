// Stand-in for the Kingdee platform's MessageInfo: a plain message to send through a channel.
package kd.bos.workflow.engine.msg.info;

public class MessageInfo {
}
