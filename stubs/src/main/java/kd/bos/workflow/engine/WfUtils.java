// Stand-in for the Kingdee platform's WfUtils: emptiness check of workflow ids.
package kd.bos.workflow.engine;

public class WfUtils {
    public static boolean isEmpty(Long id) {
        return id == null || id == 0L;
    }
}
