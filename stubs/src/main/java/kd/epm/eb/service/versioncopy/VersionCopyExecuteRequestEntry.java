// Stand-in for the Kingdee platform's VersionCopyExecuteRequestEntry: what a version copy covers (versions, orgs, periods, data types, dimension conditions).
package kd.epm.eb.service.versioncopy;

import java.util.List;
import java.util.Map;

public class VersionCopyExecuteRequestEntry {
    private String modelNumber;
    private String businessModelNumber;
    private String srcVersion;
    private String targetVersion;
    private List<String> entityNumbers;
    private List<String> priodNumbers;
    private List<String> datatypeNumbers;
    /** 维度编码 -> 条件（number、viewId、range） */
    private Map<String, List<Map<String, String>>> conditionMap;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getBusinessModelNumber() {
        return businessModelNumber;
    }

    public void setBusinessModelNumber(String businessModelNumber) {
        this.businessModelNumber = businessModelNumber;
    }

    public String getSrcVersion() {
        return srcVersion;
    }

    public void setSrcVersion(String srcVersion) {
        this.srcVersion = srcVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public List<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(List<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }

    public List<String> getPriodNumbers() {
        return priodNumbers;
    }

    public void setPriodNumbers(List<String> priodNumbers) {
        this.priodNumbers = priodNumbers;
    }

    public List<String> getDatatypeNumbers() {
        return datatypeNumbers;
    }

    public void setDatatypeNumbers(List<String> datatypeNumbers) {
        this.datatypeNumbers = datatypeNumbers;
    }

    public Map<String, List<Map<String, String>>> getConditionMap() {
        return conditionMap;
    }

    public void setConditionMap(Map<String, List<Map<String, String>>> conditionMap) {
        this.conditionMap = conditionMap;
    }
}
