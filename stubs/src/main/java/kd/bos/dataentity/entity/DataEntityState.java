// Stand-in for the Kingdee platform's DataEntityState: change flags of a record (not tracked here).
package kd.bos.dataentity.entity;

public class DataEntityState {
    public void setBizChanged(int ordinal, boolean changed) {
    }
}
