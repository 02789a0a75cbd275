// Stand-in for the Kingdee platform's IOlapServiceCaller: reads cells from the EPM cube.
package kd.epm.eb.olap;

import java.util.List;

import kd.epm.eb.olap.api.dataSource.IKDOlapRequest;
import kd.epm.eb.olap.api.metadata.IKDCell;

public interface IOlapServiceCaller {
    List<IKDCell> get(IKDOlapRequest request);
}
