// Stand-in for the Kingdee platform's IKDOlapRequest: an OLAP read request of one model, business model and data set.
package kd.epm.eb.olap.api.dataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.olap.impl.base.KDValue;

public interface IKDOlapRequest {
    Long getModelId();

    Long getDatasetId();

    SelectCommandInfo getCommandInfo();

    Properties getProperties();

    /** 请求的选项（DATA_GET_ALL 等） */
    class Properties {
        private final Map<String, KDValue> values = new LinkedHashMap<>();

        public void setPropertyValue(String name, KDValue value) {
            values.put(name, value);
        }

        public KDValue getPropertyValue(String name) {
            return values.get(name);
        }
    }
}
