// Stand-in for the Kingdee platform's AdjustHelper: data sets, custom dimensions and budget balances of adjustment bills, over the store's epm_* records and host_cube.
package kd.epm.eb.business.adjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Cube;
import host.EpmModel;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.common.utils.DatasetServiceHelper;

public class AdjustHelper {
    /** 执行数的数据类型成员：余额 = 预算数 - 执行数 */
    private static final List<String> EXECUTED = Arrays.asList("Actual", "Occupation");

    /** 科目成员记录的数据集；没有时为 0 */
    public static Long getDatasetId(Long accountId) {
        for (DynamicObject dim : Store.records("epm_dimension")) {
            if (SysDimensionEnum.Account.getNumber().equals(dim.getString("number")) && dim.getString("membermodel") != null) {
                for (DynamicObject account : Store.records(dim.getString("membermodel"))) {
                    if (Store.same(account.getPkValue(), accountId)) {
                        return account.getLong("dataset");
                    }
                }
            }
        }
        return 0L;
    }

    private static Set<String> datasetDims(Long datasetId) {
        DynamicObject dataset = datasetId == null || datasetId == 0L ? null : Store.find("epm_dataset", datasetId);
        return dataset == null || dataset.getString("dimensions") == null ? null
                : new LinkedHashSet<>(Arrays.asList(dataset.getString("dimensions").split(";")));
    }

    /** 业务模型用到的自定义维度（按 dseq），控件标识 adjcustomdim1、2 ... */
    public static DynamicInfoCollection buildCustomDimInfo(Long modelId, Long bizModelId) {
        DynamicInfoCollection info = new DynamicInfoCollection("customDimInfo--controlkey,number,shortnumber,name,id,defMemberId",
                new String[]{"controlkey", "number", "shortnumber", "name", "id", "defMemberId", "defMemberNum"});
        Set<String> used = null;
        for (Long datasetId : DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(bizModelId)) {
            Set<String> dims = datasetDims(datasetId);
            if (dims != null) {
                used = used == null ? new LinkedHashSet<>() : used;
                used.addAll(dims);
            }
        }
        int seq = 1;
        for (DynamicObject dim : QueryServiceHelper.query("epm_dimension", "id,number,name,shortnumber",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("issysdimension", "=", false)}, "dseq")) {
            if (used == null || used.contains(dim.getString("number"))) {
                info.addInfo(new Object[]{"adjcustomdim" + seq++, dim.getString("number"), dim.getString("shortnumber"),
                        dim.getString("name"), dim.getString("id"), null, null});
            }
        }
        return info;
    }

    /** 该数据集有的自定义维度；数据集未知时为全部 */
    public static DynamicInfoCollection getRowCustomDimInfo(DynamicInfoCollection customDims, Long modelId, Long datasetId) {
        Set<String> dims = datasetDims(datasetId);
        List<DynamicInfoCollection.InfoObject> rows = new ArrayList<>();
        for (DynamicInfoCollection.InfoObject info : customDims.getValues()) {
            if (dims == null || dims.contains(info.<String>getValueByPropName("number"))) {
                rows.add(info);
            }
        }
        return customDims.subset(rows);
    }

    public static boolean isHasInternalCompany(Long modelId, Long datasetId) {
        Set<String> dims = datasetDims(datasetId);
        if (dims != null) {
            return dims.contains(SysDimensionEnum.InternalCompany.getNumber());
        }
        for (Dimension dim : new EpmModel(modelId).getDimensionList(null)) {
            if (SysDimensionEnum.InternalCompany.getNumber().equals(dim.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /** 期间成员的种类（编码 . 后的首字母：M 月、Q 季 ...）；多于一种即混合期间 */
    public static boolean isExitMixturePeriod(List<Map<String, String>> dimList, Collection<String> types) {
        Set<String> kinds = new LinkedHashSet<>();
        for (Map<String, String> dims : dimList) {
            String period = dims.get(SysDimensionEnum.BudgetPeriod.getNumber());
            if (period != null) {
                int dot = period.lastIndexOf('.');
                kinds.add(dot >= 0 && dot + 1 < period.length() ? period.substring(dot + 1, dot + 2) : period);
            }
        }
        types.addAll(kinds);
        return kinds.size() > 1;
    }

    public static Collection<IBudgetBalance> getBgmAllIbCollection(Long modelId, Long bizModelId, List<Map<String, String>> dimList,
                                                                   Collection<String> types, List<CompareDataPojo> compareData, String formType) {
        return balances(dimList);
    }

    /** 混合期间时逐个单元格取余额 */
    public static Collection<IBudgetBalance> queryBgmBalance(Long modelId, Long bizModelId, List<Map<String, String>> dimList,
                                                             Collection<String> types, List<CompareDataPojo> compareData, String formType) {
        List<IBudgetBalance> all = new ArrayList<>();
        for (Map<String, String> dims : dimList) {
            all.addAll(balances(Arrays.asList(dims)));
        }
        return all;
    }

    private static Collection<IBudgetBalance> balances(List<Map<String, String>> dimList) {
        List<IBudgetBalance> result = new ArrayList<>();
        for (Map<String, String> dims : dimList) {
            final Map<String, String> members = new HashMap<>(dims);
            Map<String, Collection<String>> scope = new HashMap<>();
            dims.forEach((dim, member) -> scope.put(dim, Arrays.asList(member)));
            BigDecimal balance = sum(scope);
            scope.put(SysDimensionEnum.DataType.getNumber(), EXECUTED);
            final BigDecimal left = balance.subtract(sum(scope));
            result.add(new IBudgetBalance() {
                public BigDecimal getBalance() {
                    return left;
                }

                public Map<String, String> getMembers() {
                    return members;
                }
            });
        }
        return result;
    }

    private static BigDecimal sum(Map<String, Collection<String>> scope) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject fact : Cube.facts(scope)) {
            total = total.add(fact.getBigDecimal("value"));
        }
        return total;
    }

    /** 余额单元格与单据单元格的期间、组织、科目、度量及自定义维度成员相同 */
    public static boolean isDimMemberSame(IBudgetBalance balance, CompareDataPojo data, DynamicInfoCollection customDims) {
        Map<String, String> members = balance.getMembers();
        Map<String, String> wanted = new HashMap<>();
        wanted.put(SysDimensionEnum.BudgetPeriod.getNumber(), data.getPreiod());
        wanted.put(SysDimensionEnum.Entity.getNumber(), data.getOrgnumber());
        wanted.put(SysDimensionEnum.Account.getNumber(), data.getAccountNumber());
        wanted.put(SysDimensionEnum.Metric.getNumber(), data.getMetricNumber());
        if (data.getCustomdimMemberMap() != null) {
            wanted.putAll(data.getCustomdimMemberMap());
        }
        for (Map.Entry<String, String> e : wanted.entrySet()) {
            if (!Store.same(members.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }
}
