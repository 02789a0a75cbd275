// Stand-in for the Kingdee platform's OrgUnitServiceHelper: org hierarchy and company read from the parent field of the store's bos_org records; admin orgs (bos_adminorg) added, updated, frozen and unfrozen with their bos_org_structure rows.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {
    /** 各组织的全部下级（按 bos_org.parent 逐层展开），includeSelf 时含本身；视图不区分 */
    public static List<Long> getAllSubordinateOrgs(long viewType, List<Long> orgIds, boolean includeSelf) {
        // viewType is never read, so the walk follows bos_org.parent alone, whereas the platform
        // walks the structure of the given org view.
        List<Long> result = new ArrayList<>();
        List<Long> level = new ArrayList<>(orgIds);
        if (includeSelf) {
            result.addAll(orgIds);
        }
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject org : Store.records("bos_org")) {
                long id = org.getLong("id");
                if (level.contains(org.getLong("parent")) && !result.contains(id)) {
                    result.add(id);
                    next.add(id);
                }
            }
            level = next;
        }
        return result;
    }

    /** 组织所属公司：本身或 bos_org.parent 逐级向上第一个 iscompany 的组织（id、number、name）；没有时为 null */
    public static Map<String, Object> getCompanyfromOrg(Object orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        for (int depth = 0; org != null && depth < 100; depth++) {
            if (org.getBoolean("iscompany")) {
                Map<String, Object> company = new LinkedHashMap<>();
                company.put("id", org.getPkValue());
                company.put("number", org.getString("number"));
                company.put("name", org.getString("name"));
                return company;
            }
            org = org.get("parent") == null ? null : BusinessDataServiceHelper.loadSingle(org.getLong("parent"), "bos_org");
        }
        return null;
    }

    /** 新增（id 为 0）或修改行政组织：新组织须有上级，编码不能重复；新组织在行政架构（view 1）中加一行未封存的 */
    public static void addOrUpdate(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject org = param.getId() == 0 ? new DynamicObject(ADMIN_ORG) : BusinessDataServiceHelper.loadSingle(param.getId(), ADMIN_ORG);
            DynamicObject parent = param.getParentId() == 0 ? null : BusinessDataServiceHelper.loadSingle(param.getParentId(), ADMIN_ORG);
            DynamicObject same = BusinessDataServiceHelper.loadSingle(ADMIN_ORG, new QFilter[]{new QFilter("number", "=", param.getNumber())});
            if (org == null) {
                done(param, false, "组织[" + param.getId() + "]不存在");
            } else if (parent == null && (param.getId() == 0 || param.getParentId() != 0)) {
                done(param, false, "组织[" + param.getNumber() + "]的上级组织不存在");
            } else if (same != null && !Store.same(same.getPkValue(), org.getPkValue())) {
                done(param, false, "编码[" + param.getNumber() + "]已存在");
            } else {
                org.set("number", param.getNumber());
                org.set("name", param.getName());
                org.set("duty", param.getDuty());
                if (parent != null) {
                    org.set("parent", parent);
                }
                if (param.getOrgPatternId() != 0) {
                    org.set("orgpattern", BusinessDataServiceHelper.loadSingle(param.getOrgPatternId(), "bos_org_pattern"));
                }
                if (param.getPropertyMap() != null) {
                    for (Map.Entry<String, Object> e : param.getPropertyMap().entrySet()) {
                        org.set(e.getKey(), e.getValue());
                    }
                }
                boolean isNew = param.getId() == 0;
                Store.save(org);
                param.setId(org.getLong("id"));
                DynamicObject row = structure(param.getId());
                if (row == null && isNew) {
                    row = new DynamicObject(STRUCTURE);
                    row.set("view", 1L);
                    row.set("org", param.getId());
                    row.set("isfreeze", Boolean.FALSE);
                }
                if (row != null && (row.getPkValue() == null || parent != null && !Store.same(row.get("parent"), parent.getPkValue()))) {
                    if (parent != null) {
                        row.set("parent", parent.getPkValue());
                    }
                    Store.save(row);
                }
                done(param, true, null);
            }
        }
    }

    /** 封存：有未封存的下级时不能封存 */
    public static void freeze(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject row = structure(param.getId());
            QFilter child = new QFilter("parent", "=", param.getId()).and(new QFilter("isfreeze", "=", Boolean.FALSE));
            if (row == null) {
                done(param, false, "组织[" + param.getId() + "]不在行政架构中");
            } else if (!Store.select(STRUCTURE, new QFilter[]{child, new QFilter("view", "=", 1L)}).isEmpty()) {
                done(param, false, "存在未封存的下级组织，不能封存");
            } else {
                row.set("isfreeze", Boolean.TRUE);
                Store.save(row);
                done(param, true, null);
            }
        }
    }

    /** 解封：上级已封存时不能解封 */
    public static void unFreeze(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject row = structure(param.getId());
            DynamicObject parent = row == null || row.get("parent") == null ? null : structure(row.getLong("parent"));
            if (row == null) {
                done(param, false, "组织[" + param.getId() + "]不在行政架构中");
            } else if (parent != null && parent.getBoolean("isfreeze")) {
                done(param, false, "上级组织已封存，不能解封");
            } else {
                row.set("isfreeze", Boolean.FALSE);
                Store.save(row);
                done(param, true, null);
            }
        }
    }

    private static final String ADMIN_ORG = "bos_adminorg";
    private static final String STRUCTURE = "bos_org_structure";

    /** 组织在行政架构（view 1）中的行（副本） */
    private static DynamicObject structure(long orgId) {
        return BusinessDataServiceHelper.loadSingle(STRUCTURE, new QFilter[]{new QFilter("org", "=", orgId), new QFilter("view", "=", 1L)});
    }

    private static void done(OrgParam param, boolean success, String msg) {
        param.setSuccess(success);
        param.setMsg(msg);
    }
}
