// Stand-in for the Kingdee platform's DynamicInfoCollection: a small serialisable table of named properties (one InfoObject per row).
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DynamicInfoCollection implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String description;
    private final List<String> props;
    private final List<InfoObject> values = new ArrayList<>();

    public DynamicInfoCollection(String description, String[] props) {
        this.description = description;
        this.props = new ArrayList<>(Arrays.asList(props));
    }

    public String getDescription() {
        return description;
    }

    public void addInfo(Object[] row) {
        values.add(new InfoObject(Arrays.copyOf(row, props.size())));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public List<InfoObject> getValues() {
        return values;
    }

    /** 某属性的全部值（可改的新列表） */
    public List<Object> getAllValOfOneProp(String prop) {
        List<Object> all = new ArrayList<>(values.size());
        for (InfoObject info : values) {
            all.add(info.getValueByPropName(prop));
        }
        return all;
    }

    /** 另一属性等于给定值的第一行的某属性值 */
    public Object getValOfOnePropByAnotherProp(String prop, String byProp, Object value) {
        InfoObject info = getInfoByOneProp(byProp, value);
        return info == null ? null : info.getValueByPropName(prop);
    }

    public InfoObject getInfoByOneProp(String prop, Object value) {
        for (InfoObject info : values) {
            if (Objects.equals(String.valueOf(info.<Object>getValueByPropName(prop)), String.valueOf(value))) {
                return info;
            }
        }
        return null;
    }

    /** 复制一个只含给定行的集合 */
    public DynamicInfoCollection subset(List<InfoObject> rows) {
        DynamicInfoCollection copy = new DynamicInfoCollection(description, props.toArray(new String[0]));
        for (InfoObject info : rows) {
            copy.values.add(copy.new InfoObject(info.row.clone()));
        }
        return copy;
    }

    public class InfoObject implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Object[] row;

        InfoObject(Object[] row) {
            this.row = row;
        }

        @SuppressWarnings("unchecked")
        public <T> T getValueByPropName(String prop) {
            int index = props.indexOf(prop);
            return index < 0 ? null : (T) row[index];
        }

        public void setValueByPropName(String prop, Object value) {
            int index = props.indexOf(prop);
            if (index >= 0) {
                row[index] = value;
            }
        }
    }
}
