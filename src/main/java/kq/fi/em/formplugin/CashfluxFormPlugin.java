/*
 * Drives a bill form that shows monthly actual cash flows beside budget figures for one
 * organization and expense category. Creating the form builds and caches an organization tree and
 * picks the flagged billing period; clicking a node fills the owning organization and narrows the
 * category combo. The query button clears the entry grid, sums ledger rows per month and subject,
 * rolls subjects into computed items by priority, adds allocation and tax rows for category CB001,
 * fetches budgets through a remote query service, then writes one row per configured subject.
 * Search and previous/next buttons walk tree hits kept in the page cache.
 */
package kq.fi.em.formplugin;

import com.alibaba.druid.util.StringUtils;

import java.math.BigDecimal;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.ShowTypeEnum;
import kd.epm.eb.common.member.f7.F7TreeUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.formplugin.reportscheme.helper.ReportSchemeEditHelper;
import kd.epm.eb.formplugin.templateperm.vo.SearchResult;
import kd.epm.eb.formplugin.utils.TreeSearchUtil;

import org.apache.commons.collections4.CollectionUtils;

// 现金流量跟踪表单插件
public class CashfluxFormPlugin extends AbstractBillPlugIn implements TreeNodeClickListener, SearchEnterListener {

    /**
     * Runs once when a new bill is created: it prepares the organization tree that treeNodeClick
     * and the search methods later read, and preselects the billing period that the query step
     * needs.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The model, business model and dimension view ids come from the header fields, so the
        // tree reflects whatever defaults the new bill already carries.
        DynamicObject dataEntity = getModel().getDataEntity();
        Long modelId = dataEntity.getLong("kq_businessmodel.model.id");
        Long bizModelId = dataEntity.getLong("kq_businessmodel.id");
        Long orgWiewId = dataEntity.getLong("kq_dimensionview.id");
        // The built tree is stored in the page cache under "kq_orgtreecache"; search and
        // searchNext read it back with that exact key, so the two must stay in step.
        ReportSchemeEditHelper.refreshOrgTree(ShowTypeEnum.getShowTypeByValue("2"), modelId, getControl("kq_treeviewap"), getPageCache(),
                "kq_orgtreecache", orgWiewId, bizModelId);
        // Picks the billing period whose checkbox is set; getCashflux throws "账期不能为空" at query
        // time if this leaves the field empty.
        QFilter qFilter = new QFilter("kq_checkbox", "=", true);
        DynamicObject billingp = BusinessDataServiceHelper.loadSingle("kq_billingperiod", qFilter.toArray());
        this.getModel().setValue("kq_billingperiod", billingp);
        long orgId = RequestContext.get().getOrgId();
    }

    /**
     * 修改费用所属类别，根据费用所属组织
     */
    private void modType(Long orgId, boolean isorg) {
        // Only organization property numbers in this set count; every later branch also tests the
        // exact numbers, so a number added here does nothing unless a branch below maps it to a
        // category.
        Set<String> propertyvalues = new HashSet<>();
        propertyvalues.add("fa01");// 管理职能
        propertyvalues.add("fa02");// 销售职能
        propertyvalues.add("glsj");// 管理事件
        propertyvalues.add("xssj");// 销售事件
        propertyvalues.add("glxs");// 管理销售事件
        propertyvalues.add("xmsj");// 项目事件
        propertyvalues.add("xsxm");// 销售项目
        propertyvalues.add("fa10");// 项目职能
        propertyvalues.add("glxm");// 管理职能+项目事件
        propertyvalues.add("glxsxm");// 管理职能+销售事件+项目
        // A tree click passes isorg true, so the clicked node id is written straight into kq_ysorg
        // and also used for the property lookup below.
        if (isorg) {
            // 如果是组织就直接带出到费用所属组织
            this.getModel().setValue("kq_ysorg", orgId);
        } else {
            // 费用职能和费用所属组织对应关系表
            DynamicObject orgDutyrelation = BusinessDataServiceHelper.loadSingleFromCache("kq_gleborg_map", "id,kq_ysorg", new QFilter("kq_org.id", "=", orgId).toArray());
            // When the mapping table has a row for this id, kq_ysorg and the id used for the
            // property lookup both switch to the mapped organization; otherwise the id becomes 0
            // and the lookup is skipped, so the combo is left untouched.
            if (orgDutyrelation != null) {
                // 组织+职能对应组织
                this.getModel().setValue("kq_ysorg", orgDutyrelation.get("kq_ysorg"));
                orgId = orgDutyrelation.getLong("kq_ysorg.id");
            } else {
                orgId = 0L;
            }
        }

        // Collects category codes from the organization's property values; being a set, a code
        // reached through several properties appears once.
        Set<String> selectnmbers = new HashSet<>();
        // A null or non-positive id leaves the set empty, which later means the combo is not
        // changed.
        if (orgId != null && orgId > 0) {
            //获取组织机构组织属性类型
            QFilter qFilter = new QFilter("id", "=", orgId);
            // Loads the entity member by id with only its property entries, then reads the number
            // of each entry's property value.
            DynamicObject[] gleborg = BusinessDataServiceHelper.load("epm_entitymembertree",
                    "propertyentry.propertyvalue", qFilter.toArray());
            for (DynamicObject bill : gleborg) {
                DynamicObjectCollection propertyentry = bill.getDynamicObjectCollection("propertyentry");
                for (DynamicObject entry : propertyentry) {
                    DynamicObject propertyvalue = entry.getDynamicObject("propertyvalue");
                    String number = propertyvalue == null ? null : propertyvalue.getString("number");
                    if (number != null && propertyvalues.contains(number)) {
                        // One property can map to several categories: "glxs" adds GL001 and XS001,
                        // while "glxsxm" adds GL001, XS001 and CB001.
                        if (number.equals("fa01") || number.equals("glsj") || number.equals("glxs") || number.equals("glxm") || number.equals("glxsxm")) {
                            selectnmbers.add("GL001");
                        }
                        if (number.equals("fa02") || number.equals("xssj") || number.equals("glxs") || number.equals("xsxm") || number.equals("glxsxm")) {
                            selectnmbers.add("XS001");
                        }
                        if (number.equals("fa10") || number.equals("xmsj") || number.equals("glxm") || number.equals("xsxm") || number.equals("glxsxm")) {
                            selectnmbers.add("CB001");
                        }
                    }
                }
            }
        }
        //组织所属类型与维度对比，筛选过滤
        ComboEdit combo = this.getView().getControl("kq_mobtype");
        // The combo lookup is null-checked, so a form without kq_mobtype simply skips the
        // narrowing step.
        if (combo != null) {
            List<ComboItem> items = new ArrayList<>();
            String type = "";
            // Items are added in the fixed order GL001, XS001, CB001 and type keeps the last one
            // added, so with GL001 and XS001 both present the combo selects XS001.
            if (selectnmbers.contains("GL001")) {
                items.add(new ComboItem("", new LocaleString("管理费用"), "GL001", true));
                type = "GL001";
            }
            if (selectnmbers.contains("XS001")) {
                items.add(new ComboItem("", new LocaleString("销售费用"), "XS001", true));
                type = "XS001";
            }
            if (selectnmbers.contains("CB001")) {
                items.add(new ComboItem("", new LocaleString("项目费用"), "CB001", true));
                type = "CB001";
            }
            // With no matching category, the existing combo items and value stay as they were
            // instead of being cleared.
            if (items.size() > 0) {
                combo.setComboItems(items);
                this.getModel().setValue("kq_mobtype", type);
            }
        }
    }

    /**
     * Wires the query button, the tree, the search box and the two navigation buttons to click,
     * treeNodeClick and search; without this the handlers below never fire.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button query = this.getControl("kq_query");
        query.addClickListener(this);
        TreeView treeView = this.getView().getControl("kq_treeviewap");
        treeView.addTreeNodeClickListener(this);
        Search search = this.getControl("kq_searchap");
        search.addEnterListener(this);
        this.addClickListeners("kq_searchbefore", "kq_searchnext");
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // The source key decides the action; kq_query runs the whole report build, and the switch
        // afterwards handles the search navigation buttons.
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // kq_mobtype supplies the category code that selects the maintenance bill; it may be null
        // if no category was chosen, in which case the query matches no bill.
        if (key.equals("kq_query")) {
            String selectnmbers = (String) this.getModel().getValue("kq_mobtype");
            DynamicObject orgDutyrelation = (DynamicObject) this.getModel().getValue("kq_ysorg");
            // The organization is mandatory: without it the lower-organization lookup and the
            // budget query have no entity number, so the click aborts with a business error.
            if (orgDutyrelation == null || orgDutyrelation.equals("")) {
                throw new KDBizException("查询前，请选择组织！");
            }
            // The set holds the chosen organization plus its configured lower organizations and is
            // used as the "in" filter on the cash flow ledger.
            Set<String> alldepartment = alldepartment(orgDutyrelation.getString("number"));
            // 查询选择的费用类别维护信息
            QFilter qFilter = new QFilter("number", "=", selectnmbers);
            DynamicObjectCollection selectmaintain = QueryServiceHelper.query("kq_selectmaintain",
                    "kq_entryentity.kq_expenseitemedit,kq_entryentity.kq_subjectsname,kq_entryentity.kq_expenseitemedit.number,kq_model.shownumber,kq_dataset.number," +
                            "kq_versionmembertree.number,kq_dul.number,kq_audittrialmembertree.number,kq_datatypemembertree.number," +
                            "kq_entryentity.kq_basedatafield.number,kq_entryentity.kq_gw.number,kq_entryentity.kq_gz.number,kq_entryentity.kq_wbnr.number," +
                            "kq_entryentity.kq_fyx.number",
                    qFilter.toArray());
            // All report building happens here; the result replaces the current entry rows.
            createDynamic(selectnmbers, alldepartment, selectmaintain);
        }
        // kq_searchbefore steps the search position by -1 and kq_searchnext by +1; every other
        // key, including kq_query, falls to default.
        switch (key) {
            case "kq_searchbefore":
                this.searchNext(-1, null);
                break;
            case "kq_searchnext":
                this.searchNext(1, null);
                break;
            default:
                break;
        }
    }

    /**
     * 查询组织下所有配置的组织
     *
     * @param orgnumber 组织编码
     * @return 本组织及其下级组织的编码
     */
    public static Set<String> alldepartment(String orgnumber) {
        // The starting organization is added unconditionally, so the set is never empty even when
        // kq_orglevel has no bill with this number.
        Set<String> orgqf = new HashSet<>();
        QFilter qFilter1 = new QFilter("number", "=", orgnumber);
        //组织层级
        DynamicObjectCollection orglovols = QueryServiceHelper.query("kq_orglevel",
                "number,name,kq_entryentity.kq_lowerorg.number",
                qFilter1.toArray());
        // The query returns one row per entry of the matching level bill, and each row contributes
        // its lower organization number; duplicates collapse in the set.
        orgqf.add(orgnumber);
        for (DynamicObject bill : orglovols) {
            String number = bill.getString("kq_entryentity.kq_lowerorg.number");
            orgqf.add(number);
        }
        return orgqf;
    }

    // 树形控件监听器
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), "kq_treeviewap")) {
            Object nodeId = evt.getNodeId();
            Long nodeIdlong = Long.valueOf(nodeId.toString());
            // isorg true makes modType take the node id as the owning organization directly,
            // skipping the mapping table.
            this.modType(nodeIdlong, true);

        }
    }

    // 动态生成实体数据
    private void createDynamic(String selectnmber, Set<String> orgnumber, DynamicObjectCollection selectmaintain) {
        // 先根据条件：将生成的实体清空。
        this.getModel().deleteEntryData("kq_entryentity");
        // 获取当前账期
        DynamicObject kqBillingperiod = (DynamicObject) this.getModel().getValue("kq_billingperiod");
        // 获取现金流量数据
        Map<String, Map<String, BigDecimal>> getcasjflux = getCashflux(kqBillingperiod, selectnmber, orgnumber, selectmaintain);
        // 数据更新算法
        getcasjflux = Dataupdates(getcasjflux, selectnmber);

        // Runs after the raw monthly sums and the priority roll-up; only category CB001 adds
        // allocation, VAT, income tax, subtotal and net balance, so other categories show only
        // rolled-up ledger sums. The entry grid was already cleared above, so repeated queries do
        // not stack rows.
        if (selectnmber != null && selectnmber.equals("CB001")) {//获取数据
            DynamicObject org = (DynamicObject) this.getModel().getValue("kq_ysorg");
            DynamicObject modelshownumber = (DynamicObject) this.getModel().getValue("kq_model");
            DynamicObject dataset = (DynamicObject) this.getModel().getValue("kq_dataset");
            DynamicObject versionmembertree = (DynamicObject) this.getModel().getValue("kq_versionmembertree");
            DynamicObject dul = (DynamicObject) this.getModel().getValue("kq_dul");
            DynamicObject audittrialmembertree = (DynamicObject) this.getModel().getValue("kq_audittrialmembertree");
            DynamicObject datatypemembertree = (DynamicObject) this.getModel().getValue("kq_datatypemembertree");
            DynamicObject gw = (DynamicObject) this.getModel().getValue("kq_gw");
            DynamicObject gz = (DynamicObject) this.getModel().getValue("kq_gz");
            DynamicObject wbnr = (DynamicObject) this.getModel().getValue("kq_wbnr");
            DynamicObject fyx = (DynamicObject) this.getModel().getValue("kq_fyx");
            DynamicObject bperiodmembertree = (DynamicObject) this.getModel().getValue("kq_bperiodmembertree");
            // Dataupdatehejs reads these entries by these exact key strings; a renamed key would
            // arrive there as null.
            Map<String, DynamicObject> dynamics = new HashMap<>();
            dynamics.put("org", org);
            dynamics.put("modelshownumber", modelshownumber);
            dynamics.put("dataset", dataset);
            dynamics.put("versionmembertree", versionmembertree);
            dynamics.put("dul", dul);
            dynamics.put("audittrialmembertree", audittrialmembertree);
            dynamics.put("datatypemembertree", datatypemembertree);
            dynamics.put("gw", gw);
            dynamics.put("gz", gz);
            dynamics.put("wbnr", wbnr);
            dynamics.put("fyx", fyx);
            dynamics.put("bperiodmembertree", bperiodmembertree);
            // The returned map is the same month-to-subject structure, now carrying the extra
            // computed subjects that reportgenerate can show when the maintenance bill names them.
            getcasjflux = Dataupdatehejs(getcasjflux, dynamics);
        }
        //取预算-获取预算tab页签信息
        DynamicObject orgDutyrelation = (DynamicObject) this.getModel().getValue("kq_ysorg");

        // Budgets are gathered separately from actuals, keyed by the same month strings "1" to
        // "12" plus "合计".
        Map<String, Map<String, BigDecimal>> ysactual = new HashMap<>();
        DynamicObject bperiodmembertree = (DynamicObject) this.getModel().getValue("kq_bperiodmembertree");
        // kq_ysorg was null-checked in click before this method was reached, so its number is
        // available for the Entity dimension.
        ysactual = getYsactual(selectnmber, orgDutyrelation.getString("number"), bperiodmembertree, selectmaintain);
        // 动态新增实体数据
        this.reportgenerate(getcasjflux, selectnmber, ysactual);
    }

    //合计算法
    public static Map<String, Map<String, BigDecimal>> Dataupdatehejs(Map<String, Map<String, BigDecimal>> getcasjflux, Map<String, DynamicObject> dynamics) {
        // The twelve month maps are edited in place by the helpers below and put back at the end;
        // getCashflux always creates all twelve, so none is null here.
        Map<String, BigDecimal> cashflux1 = getcasjflux.get("1");
        Map<String, BigDecimal> cashflux2 = getcasjflux.get("2");
        Map<String, BigDecimal> cashflux3 = getcasjflux.get("3");
        Map<String, BigDecimal> cashflux4 = getcasjflux.get("4");
        Map<String, BigDecimal> cashflux5 = getcasjflux.get("5");
        Map<String, BigDecimal> cashflux6 = getcasjflux.get("6");
        Map<String, BigDecimal> cashflux7 = getcasjflux.get("7");
        Map<String, BigDecimal> cashflux8 = getcasjflux.get("8");
        Map<String, BigDecimal> cashflux9 = getcasjflux.get("9");
        Map<String, BigDecimal> cashflux10 = getcasjflux.get("10");
        Map<String, BigDecimal> cashflux11 = getcasjflux.get("11");
        Map<String, BigDecimal> cashflux12 = getcasjflux.get("12");
        // 税率表：属性值名称 -> 税率
        Map<String, BigDecimal> shuilvs = new HashMap<>();
        // Rates are looked up by property value name; the two placeholder keys match the defaults
        // zalldepartments uses when an organization has no matching property, and give a zero
        // rate.
        shuilvs.put("spzlsr", BigDecimal.ZERO);// 商品种类收入
        shuilvs.put("nsrsllx", BigDecimal.ZERO);// 纳税人身份等级类型
        shuilvs.put("总部非酬金制项目", new BigDecimal("0.08"));
        shuilvs.put("蓝盛", new BigDecimal("0.0689"));
        shuilvs.put("郑燃/国投", new BigDecimal("0.077"));
        shuilvs.put("立丰", new BigDecimal("0.0987"));
        shuilvs.put("轨道", new BigDecimal("0.038"));
        shuilvs.put("苏荷", new BigDecimal("0.05"));
        shuilvs.put("鼎峰", new BigDecimal("0.05"));
        shuilvs.put("祝福", new BigDecimal("0.0465"));
        shuilvs.put("其他（分摊0）", BigDecimal.ZERO);
        shuilvs.put("一般纳税人", new BigDecimal("0.04"));
        shuilvs.put("小规模纳税人", new BigDecimal("0.01"));
        // Every entry fetched here except bperiodmembertree is only tested for null before use or
        // used for its number; modelshownumber, dataset and org must be present or the calls below
        // throw NullPointerException.
        DynamicObject org = dynamics.get("org");
        DynamicObject modelshownumber = dynamics.get("modelshownumber");
        DynamicObject dataset = dynamics.get("dataset");
        DynamicObject versionmembertree = dynamics.get("versionmembertree");
        DynamicObject dul = dynamics.get("dul");
        DynamicObject audittrialmembertree = dynamics.get("audittrialmembertree");
        DynamicObject datatypemembertree = dynamics.get("datatypemembertree");
        DynamicObject gw = dynamics.get("gw");
        DynamicObject gz = dynamics.get("gz");
        DynamicObject wbnr = dynamics.get("wbnr");
        DynamicObject fyx = dynamics.get("fyx");
        DynamicObject bperiodmembertree = dynamics.get("bperiodmembertree");
        // 根据组织层级配置找下级组织，没有配置时取本组织（商品种类、纳税人类型取默认值）
        Set<String> orgsnumber = zalldepartments(org.getString("number"));
        // Each element is "organization,commodity kind,taxpayer type"; when none were found the
        // selected organization is used with both placeholder names, which produces zero
        // allocation and zero VAT.
        if (orgsnumber.size() < 1) {
            orgsnumber.add(org.getString("number") + ",spzlsr,nsrsllx");
        }
        int isxt = 1;
        // One pass per organization: fresh per-org maps are filled, then added into the shared
        // month maps, so the final figures are sums over all listed organizations.
        for (String key : orgsnumber) {
            Map<String, BigDecimal> acashflux = new HashMap<>();
            Map<String, BigDecimal> acashflux1 = new HashMap<>();
            Map<String, BigDecimal> acashflux2 = new HashMap<>();
            Map<String, BigDecimal> acashflux3 = new HashMap<>();
            Map<String, BigDecimal> acashflux4 = new HashMap<>();
            Map<String, BigDecimal> acashflux5 = new HashMap<>();
            Map<String, BigDecimal> acashflux6 = new HashMap<>();
            Map<String, BigDecimal> acashflux7 = new HashMap<>();
            Map<String, BigDecimal> acashflux8 = new HashMap<>();
            Map<String, BigDecimal> acashflux9 = new HashMap<>();
            Map<String, BigDecimal> acashflux10 = new HashMap<>();
            Map<String, BigDecimal> acashflux11 = new HashMap<>();
            Map<String, BigDecimal> acashflux12 = new HashMap<>();
            // The key must split into exactly three comma-separated parts; a value containing a
            // comma would shift the parts.
            String[] parts = key.split(",");
            // 获取组织的编码
            String orgnum = parts[0];
            // 商品种类收入
            String spzlsr = parts[1];
            // 纳税人身份等级类型
            String nsrsllx = parts[2];
            //库里根据组织获取
            Map<String, Object> params = new HashMap<>();
            // Request shape for the remote queryData call: model and dataset numbers plus a "data"
            // map from dimension name to a list of member numbers.
            params.put("modelNumber", modelshownumber.getString("shownumber"));//模型编码
            params.put("datasetNumber", dataset.getString("number"));//数据集编码
            Map<String, Object> dimMemberMap = new HashMap<>();
            // The budget period is mandatory; the check sits inside the loop, so it fires before
            // the first remote call.
            if (bperiodmembertree == null) {
                throw new KDBizException("预算期间必填！");
            }
            // A period number containing "B" is sent alone; any other number is treated as a year,
            // sending N plus N.M01 through N.M12, thirteen members in all.
            if (bperiodmembertree.getString("number").contains("B")) {
                dimMemberMap.put("BudgetPeriod", Arrays.asList(bperiodmembertree.getString("number")));
            } else {
                // 年度及其各月份
                String number = bperiodmembertree.getString("number");
                String number1 = number + ".M01";
                String number2 = number + ".M02";
                String number3 = number + ".M03";
                String number4 = number + ".M04";
                String number5 = number + ".M05";
                String number6 = number + ".M06";
                String number7 = number + ".M07";
                String number8 = number + ".M08";
                String number9 = number + ".M09";
                String number10 = number + ".M10";
                String number11 = number + ".M11";
                String number12 = number + ".M12";
                dimMemberMap.put("BudgetPeriod", Arrays.asList(number, number1, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12));
            }
            // The account is fixed to "SY00"; the optional dimensions are added only when the
            // matching header field is set, otherwise the query is not narrowed on them.
            dimMemberMap.put("Account", Arrays.asList("SY00"));//科目
            if (orgnum != null) {
                dimMemberMap.put("Entity", Arrays.asList(orgnum));//组织
            }
            if (audittrialmembertree != null) {
                dimMemberMap.put("AuditTrail", Arrays.asList(audittrialmembertree.getString("number")));//审计跟踪
            }
            if (dul != null) {
                dimMemberMap.put("Metric", Arrays.asList(dul.getString("number")));//计量单位
            }
            if (versionmembertree != null) {
                dimMemberMap.put("Version", Arrays.asList(versionmembertree.getString("number")));//版本
            }
            if (datatypemembertree != null) {
                dimMemberMap.put("DataType", Arrays.asList(datatypemembertree.getString("number")));//数据类型
            }
            if (wbnr != null) {
                dimMemberMap.put("WB", Arrays.asList(wbnr.getString("number")));//外币设置
            }
            if (gw != null) {
                dimMemberMap.put("GW", Arrays.asList(gw.getString("number")));//岗位
            }
            if (fyx != null) {
                dimMemberMap.put("ZX1", Arrays.asList(fyx.getString("number")));//费用项
            }
            if (gz != null) {
                dimMemberMap.put("GZ", Arrays.asList(gz.getString("number")));//工作
            }
            // Change type "TZHSJ" is used for both actual-side queries here, while getYsactual
            // uses "CurrentPeriod".
            dimMemberMap.put("ChangeType", Arrays.asList("TZHSJ"));
            params.put("data", dimMemberMap);
            // Each returned Object[] row carries the amount in column 0, the account in column 2
            // and the period in column 3.
            List<Object[]> listobject = (List<Object[]>) DispatchServiceHelper.invokeBizService("epm", "eb", "ShrekService", "queryData", new Object[]{params});
            // Row 0 is skipped; the loop treats it as not being data.
            for (int i = 1; i < listobject.size(); i++) {
                Object[] list = listobject.get(i);
                Object li2 = list[0];
                // The amount is parsed from its text form, so a non-numeric value throws
                // NumberFormatException.
                BigDecimal li21 = new BigDecimal(li2.toString());
                Object li3 = list[3];
                String li4 = list[2].toString();
                // Every row is stored under one fixed name, so within a month a later row
                // overwrites an earlier one instead of adding to it.
                String name = "管理费分摊收入基数总数";
                if (name != null && li3 != null) {
                    String li3s = li3.toString();
                    // The month is chosen by substring; the bare year member has no "M" suffix and
                    // so matches none of these and is dropped.
                    if (li3s.contains("M01")) {
                        acashflux1.put(name, li21);
                    } else if (li3s.contains("M02")) {
                        acashflux2.put(name, li21);
                    } else if (li3s.contains("M03")) {
                        acashflux3.put(name, li21);
                    } else if (li3s.contains("M04")) {
                        acashflux4.put(name, li21);
                    } else if (li3s.contains("M05")) {
                        acashflux5.put(name, li21);
                    } else if (li3s.contains("M06")) {
                        acashflux6.put(name, li21);
                    } else if (li3s.contains("M07")) {
                        acashflux7.put(name, li21);
                    } else if (li3s.contains("M08")) {
                        acashflux8.put(name, li21);
                    } else if (li3s.contains("M09")) {
                        acashflux9.put(name, li21);
                    } else if (li3s.contains("M10")) {
                        acashflux10.put(name, li21);
                    } else if (li3s.contains("M11")) {
                        acashflux11.put(name, li21);
                    } else if (li3s.contains("M12")) {
                        acashflux12.put(name, li21);
                    }
                }
            }
            // 当月基数 = 本月累计总数 - 上月累计总数
            // 1月
            acashflux1 = hzqty(acashflux, acashflux1, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 2月
            acashflux2 = hzqty(acashflux1, acashflux2, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 3月
            acashflux3 = hzqty(acashflux2, acashflux3, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 4月
            acashflux4 = hzqty(acashflux3, acashflux4, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 5月
            acashflux5 = hzqty(acashflux4, acashflux5, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 6月
            acashflux6 = hzqty(acashflux5, acashflux6, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 7月
            acashflux7 = hzqty(acashflux6, acashflux7, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 8月
            acashflux8 = hzqty(acashflux7, acashflux8, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 9月
            acashflux9 = hzqty(acashflux8, acashflux9, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 10月
            acashflux10 = hzqty(acashflux9, acashflux10, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 11月
            acashflux11 = hzqty(acashflux10, acashflux11, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 12月
            acashflux12 = hzqty(acashflux11, acashflux12, "管理费分摊收入基数", "管理费分摊收入基数总数");
            // 分摊管理费 = 管理费分摊收入基数 * 税率，税率根据商品种类收入
            BigDecimal spzlsrqty = shuilvs.get(spzlsr);
            // A commodity kind missing from the rate table gives a zero rate rather than failing;
            // the same holds for the taxpayer type below.
            if (spzlsrqty == null) {
                spzlsrqty = BigDecimal.ZERO;
            }
            // Each call sets 分摊管理费 to rate times the month base computed just above; for example a
            // base of 150 at 0.05 gives 7.5.
            acashflux1 = getmqty(acashflux1, "分摊管理费", spzlsrqty);
            acashflux2 = getmqty(acashflux2, "分摊管理费", spzlsrqty);
            acashflux3 = getmqty(acashflux3, "分摊管理费", spzlsrqty);
            acashflux4 = getmqty(acashflux4, "分摊管理费", spzlsrqty);
            acashflux5 = getmqty(acashflux5, "分摊管理费", spzlsrqty);
            acashflux6 = getmqty(acashflux6, "分摊管理费", spzlsrqty);
            acashflux7 = getmqty(acashflux7, "分摊管理费", spzlsrqty);
            acashflux8 = getmqty(acashflux8, "分摊管理费", spzlsrqty);
            acashflux9 = getmqty(acashflux9, "分摊管理费", spzlsrqty);
            acashflux10 = getmqty(acashflux10, "分摊管理费", spzlsrqty);
            acashflux11 = getmqty(acashflux11, "分摊管理费", spzlsrqty);
            acashflux12 = getmqty(acashflux12, "分摊管理费", spzlsrqty);
            // 增值税 = 管理费分摊收入基数 * 税率，税率根据纳税人身份等级类型
            BigDecimal nsrsllxqty = shuilvs.get(nsrsllx);
            if (nsrsllxqty == null) {
                nsrsllxqty = BigDecimal.ZERO;
            }
            // VAT uses the same month base with the taxpayer rate, for example 150 at 0.04 gives
            // 6; getmqty overwrites, so each org map is filled once.
            acashflux1 = getmqty(acashflux1, "增值税", nsrsllxqty);
            acashflux2 = getmqty(acashflux2, "增值税", nsrsllxqty);
            acashflux3 = getmqty(acashflux3, "增值税", nsrsllxqty);
            acashflux4 = getmqty(acashflux4, "增值税", nsrsllxqty);
            acashflux5 = getmqty(acashflux5, "增值税", nsrsllxqty);
            acashflux6 = getmqty(acashflux6, "增值税", nsrsllxqty);
            acashflux7 = getmqty(acashflux7, "增值税", nsrsllxqty);
            acashflux8 = getmqty(acashflux8, "增值税", nsrsllxqty);
            acashflux9 = getmqty(acashflux9, "增值税", nsrsllxqty);
            acashflux10 = getmqty(acashflux10, "增值税", nsrsllxqty);
            acashflux11 = getmqty(acashflux11, "增值税", nsrsllxqty);
            acashflux12 = getmqty(acashflux12, "增值税", nsrsllxqty);
            // 对应项赋值
            cashflux1 = getxsqtyt(cashflux1, acashflux1);
            // getxsqtyt adds this organization's base, allocation, VAT and income tax into the
            // month totals, creating missing keys, so the totals grow across loop passes.
            cashflux2 = getxsqtyt(cashflux2, acashflux2);
            cashflux3 = getxsqtyt(cashflux3, acashflux3);
            cashflux4 = getxsqtyt(cashflux4, acashflux4);
            cashflux5 = getxsqtyt(cashflux5, acashflux5);
            cashflux6 = getxsqtyt(cashflux6, acashflux6);
            cashflux7 = getxsqtyt(cashflux7, acashflux7);
            cashflux8 = getxsqtyt(cashflux8, acashflux8);
            cashflux9 = getxsqtyt(cashflux9, acashflux9);
            cashflux10 = getxsqtyt(cashflux10, acashflux10);
            cashflux11 = getxsqtyt(cashflux11, acashflux11);
            cashflux12 = getxsqtyt(cashflux12, acashflux12);
        }
        // 获取当前的日期
        Map<String, Object> params = new HashMap<>();
        // A second query collects the income-tax base for the selected organization only, with
        // fixed member numbers wherever the header dimension is set.
        params.put("modelNumber", modelshownumber.getString("shownumber"));//模型编码
        params.put("datasetNumber", dataset.getString("number"));//数据集编码
        Map<String, Object> dimMemberMap = new HashMap<>();
        // The window is computed from the system clock, not from the chosen budget period: last
        // year's total and September to December, then this year's total and January to October.
        int currentYear = Year.now().getValue();
        int lastYear = Year.now().minusYears(1).getValue();
        String lastYearNumber = "FY" + String.valueOf(lastYear);//上一年度
        String number09 = lastYearNumber + ".M09";
        String number10 = lastYearNumber + ".M10";
        String number11 = lastYearNumber + ".M11";
        String number12 = lastYearNumber + ".M12";
        String currentYearNumber = "FY" + String.valueOf(currentYear);//当前年度
        String number1 = currentYearNumber + ".M01";
        String number2 = currentYearNumber + ".M02";
        String number3 = currentYearNumber + ".M03";
        String number4 = currentYearNumber + ".M04";
        String number5 = currentYearNumber + ".M05";
        String number6 = currentYearNumber + ".M06";
        String number7 = currentYearNumber + ".M07";
        String number8 = currentYearNumber + ".M08";
        String number9 = currentYearNumber + ".M09";
        String number10s = currentYearNumber + ".M10";
        dimMemberMap.put("BudgetPeriod", Arrays.asList(lastYearNumber, number09, number10, number11, number12, currentYearNumber, number1, number2, number3, number4, number5, number6, number7, number8, number9, number10s));
        // Account "CB24" with fixed member numbers; each optional dimension is still added only
        // when its header field is non-null.
        dimMemberMap.put("Account", Arrays.asList("CB24"));//科目
        if (org != null) {
            dimMemberMap.put("Entity", Arrays.asList(org.getString("number")));//组织
        }
        if (audittrialmembertree != null) {
            dimMemberMap.put("AuditTrail", Arrays.asList("EntityInput"));//审计跟踪
        }
        if (dul != null) {
            dimMemberMap.put("Metric", Arrays.asList("YSZX"));//计量单位
        }
        if (versionmembertree != null) {
            dimMemberMap.put("Version", Arrays.asList("V0"));//版本-V0
        }
        if (datatypemembertree != null) {
            dimMemberMap.put("DataType", Arrays.asList("01"));//数据类型:01
        }
        if (wbnr != null) {
            dimMemberMap.put("WB", Arrays.asList("YSZX"));//外币设置
        }
        if (gw != null) {
            dimMemberMap.put("GW", Arrays.asList("YSZX"));//岗位
        }
        if (fyx != null) {
            dimMemberMap.put("ZX1", Arrays.asList("ZX1None"));//费用项=“ZX1None”
        }
        if (gz != null) {
            dimMemberMap.put("GZ", Arrays.asList("GZNone"));//工作=“GZNone”
        }
        dimMemberMap.put("ChangeType", Arrays.asList("TZHSJ"));
        params.put("data", dimMemberMap);
        List<Object[]> listobject1 = (List<Object[]>) DispatchServiceHelper.invokeBizService("epm", "eb", "ShrekService", "queryData", new Object[]{params});
        // Sums every row's amount per period number, so amontMaps gives one combined figure per
        // period used by the quarter rules below.
        Map<String, BigDecimal> amontMaps = new HashMap<>();
        for (int i = 1; i < listobject1.size(); i++) {
            Object[] list = listobject1.get(i);
            Object li2 = list[0];
            BigDecimal li21 = new BigDecimal(li2.toString());
            Object li3 = list[3];
            String li3s = li3.toString();
            if (amontMaps.containsKey(li3s)) {
                amontMaps.put(li3s, li21.add(amontMaps.get(li3s)));
            } else {
                amontMaps.put(li3s, li21);
            }
            Arrays.toString(list);
        }
        // 取各月份数据
        Map<String, BigDecimal> acashflux = new HashMap<>();
        // Only the quarter months and the months before them get maps; the earlier-month maps stay
        // empty throughout.
        Map<String, BigDecimal> acashflux1 = new HashMap<>();
        Map<String, BigDecimal> acashflux3 = new HashMap<>();
        Map<String, BigDecimal> acashflux4 = new HashMap<>();
        Map<String, BigDecimal> acashflux6 = new HashMap<>();
        Map<String, BigDecimal> acashflux7 = new HashMap<>();
        Map<String, BigDecimal> acashflux9 = new HashMap<>();
        Map<String, BigDecimal> acashflux10 = new HashMap<>();
        // A second pass over the same rows: a row whose period is a quarter's first month sets
        // that month's tax base from period totals, e.g. March 300 and June 700 give April 300 and
        // July 400.
        for (int i = 1; i < listobject1.size(); i++) {
            Object[] list = listobject1.get(i);
            Object li2 = list[0];
            BigDecimal li21 = new BigDecimal(li2.toString());
            Object li3 = list[3];
            String li4 = list[2].toString();
            String name = "企业所得税总数";
            if (name != null && li3 != null) {
                String li3s = li3.toString();
                // January uses last December minus last September; a missing period counts as
                // zero, so with no September data January equals December.
                if (li3s.equals(number1)) {
                    BigDecimal amo12 = amontMaps.get(number12);
                    if (amo12 == null) {
                        amo12 = BigDecimal.ZERO;
                    }
                    BigDecimal amo09 = amontMaps.get(number09);
                    if (amo09 == null) {
                        amo09 = BigDecimal.ZERO;
                    }
                    acashflux1.put(name, amo12.subtract(amo09));
                    // Each createlogs call saves its own kq_log bill, so this loop writes one
                    // record per matching row.
                    createlogs("取值1月期间：" + name + "金额--" + amo12.subtract(amo09));
                } else if (li3s.equals(number4)) {
                    BigDecimal amo4 = amontMaps.get(number3);
                    if (amo4 == null) {
                        amo4 = BigDecimal.ZERO;
                    }
                    acashflux4.put(name, amo4);
                    createlogs("取值4月期间：" + name + "金额--" + amo4);
                } else if (li3s.equals(number7)) {
                    BigDecimal amo7 = amontMaps.get(number6);
                    if (amo7 == null) {
                        amo7 = BigDecimal.ZERO;
                    }
                    BigDecimal amo4 = amontMaps.get(number3);
                    if (amo4 == null) {
                        amo4 = BigDecimal.ZERO;
                    }
                    acashflux7.put(name, amo7.subtract(amo4));
                    createlogs("取值7月期间：" + name + "金额--" + amo7.subtract(amo4));
                } else if (li3s.contains(number10s)) {
                    BigDecimal amo10 = amontMaps.get(number9);
                    if (amo10 == null) {
                        amo10 = BigDecimal.ZERO;
                    }
                    BigDecimal amo7 = amontMaps.get(number6);
                    if (amo7 == null) {
                        amo7 = BigDecimal.ZERO;
                    }
                    acashflux10.put(name, amo10.subtract(amo7));
                    createlogs("取值10月期间：" + name + "金额--" + amo10.subtract(amo7));
                }
            }
        }
        // 1月
        acashflux1 = hzqty(acashflux, acashflux1, "企业所得税", "企业所得税总数");
        // 4月
        acashflux4 = hzqty(acashflux3, acashflux4, "企业所得税", "企业所得税总数");
        // 7月
        acashflux7 = hzqty(acashflux6, acashflux7, "企业所得税", "企业所得税总数");
        // 10月
        acashflux10 = hzqty(acashflux9, acashflux10, "企业所得税", "企业所得税总数");

        // The earlier-month maps are empty, so hzqty copies each total unchanged into 企业所得税; the
        // income-tax branch of getmqtyT uses its own 0.25 literal, not this value.
        BigDecimal shuil = new BigDecimal("0.25");
        // 对应项赋值
        acashflux1 = getmqtyT(acashflux1, "企业所得税", shuil, cashflux1);
        // The month maps passed last already hold the accumulated 分摊管理费 from the org loop, so
        // these calls must run after that loop.
        acashflux4 = getmqtyT(acashflux4, "企业所得税", shuil, cashflux4);
        acashflux7 = getmqtyT(acashflux7, "企业所得税", shuil, cashflux7);
        acashflux10 = getmqtyT(acashflux10, "企业所得税", shuil, cashflux10);
        // 对应项赋值
        cashflux1 = getxsqtyt(cashflux1, acashflux1);
        // Adds the computed income tax into the quarter months; the other three keys add zero
        // since these maps do not hold them.
        cashflux4 = getxsqtyt(cashflux4, acashflux4);
        cashflux7 = getxsqtyt(cashflux7, acashflux7);
        cashflux10 = getxsqtyt(cashflux10, acashflux10);
        //小计
        cashflux1 = getqtyt(cashflux1);
        // getqtyt adds allocation plus VAT plus income tax onto any existing 间接支出小计 rather than
        // replacing it.
        cashflux2 = getqtyt(cashflux2);
        cashflux3 = getqtyt(cashflux3);
        cashflux4 = getqtyt(cashflux4);
        cashflux5 = getqtyt(cashflux5);
        cashflux6 = getqtyt(cashflux6);
        cashflux7 = getqtyt(cashflux7);
        cashflux8 = getqtyt(cashflux8);
        cashflux9 = getqtyt(cashflux9);
        cashflux10 = getqtyt(cashflux10);
        cashflux11 = getqtyt(cashflux11);
        cashflux12 = getqtyt(cashflux12);
        //净结余
        cashflux1 = getqty(cashflux1, "经营结余", "间接支出小计", "净结余");
        // 净结余 equals 经营结余 from Dataupdates minus the subtotal, e.g. 1000 minus 23.5 gives 976.5.
        cashflux2 = getqty(cashflux2, "经营结余", "间接支出小计", "净结余");
        cashflux3 = getqty(cashflux3, "经营结余", "间接支出小计", "净结余");
        cashflux4 = getqty(cashflux4, "经营结余", "间接支出小计", "净结余");
        cashflux5 = getqty(cashflux5, "经营结余", "间接支出小计", "净结余");
        cashflux6 = getqty(cashflux6, "经营结余", "间接支出小计", "净结余");
        cashflux7 = getqty(cashflux7, "经营结余", "间接支出小计", "净结余");
        cashflux8 = getqty(cashflux8, "经营结余", "间接支出小计", "净结余");
        cashflux9 = getqty(cashflux9, "经营结余", "间接支出小计", "净结余");
        cashflux10 = getqty(cashflux10, "经营结余", "间接支出小计", "净结余");
        cashflux11 = getqty(cashflux11, "经营结余", "间接支出小计", "净结余");
        cashflux12 = getqty(cashflux12, "经营结余", "间接支出小计", "净结余");
        // The same map objects were edited in place; putting them back keeps the contract that the
        // returned map holds all twelve months.
        getcasjflux.put("1", cashflux1);
        getcasjflux.put("2", cashflux2);
        getcasjflux.put("3", cashflux3);
        getcasjflux.put("4", cashflux4);
        getcasjflux.put("5", cashflux5);
        getcasjflux.put("6", cashflux6);
        getcasjflux.put("7", cashflux7);
        getcasjflux.put("8", cashflux8);
        getcasjflux.put("9", cashflux9);
        getcasjflux.put("10", cashflux10);
        getcasjflux.put("11", cashflux11);
        getcasjflux.put("12", cashflux12);
        return getcasjflux;
    }

    /**
     * Adds the four item values from acashflux (zero when missing) onto cashflux, creating keys as
     * needed, so afterwards cashflux always holds all four keys; the same map is returned.
     */
    private static Map<String, BigDecimal> getxsqtyt(Map<String, BigDecimal> cashflux, Map<String, BigDecimal> acashflux) {
        //管理费分摊收入基数
        BigDecimal bigDecimal = acashflux.get("管理费分摊收入基数");
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        if (cashflux.containsKey("管理费分摊收入基数")) {
            cashflux.put("管理费分摊收入基数", bigDecimal.add(cashflux.get("管理费分摊收入基数")));
        } else {
            cashflux.put("管理费分摊收入基数", bigDecimal);
        }
        //分摊管理费
        bigDecimal = acashflux.get("分摊管理费");
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        if (cashflux.containsKey("分摊管理费")) {
            cashflux.put("分摊管理费", bigDecimal.add(cashflux.get("分摊管理费")));
        } else {
            cashflux.put("分摊管理费", bigDecimal);
        }
        //增值税
        bigDecimal = acashflux.get("增值税");
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        if (cashflux.containsKey("增值税")) {
            cashflux.put("增值税", bigDecimal.add(cashflux.get("增值税")));
        } else {
            cashflux.put("增值税", bigDecimal);
        }
        //企业所得税
        bigDecimal = acashflux.get("企业所得税");
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        if (cashflux.containsKey("企业所得税")) {
            cashflux.put("企业所得税", bigDecimal.add(cashflux.get("企业所得税")));
        } else {
            cashflux.put("企业所得税", bigDecimal);
        }
        return cashflux;
    }

    /**
     * Sets key to this period's tkey minus the previous period's tkey, missing values counting as
     * zero; with cumulative totals 100 and 250 the second month gets 150, and a first month
     * against an empty map keeps 100.
     */
    private static Map<String, BigDecimal> hzqty(Map<String, BigDecimal> scashflux, Map<String, BigDecimal> cashflux, String key, String tkey) {
        // key = 本期tkey - 上期tkey
        BigDecimal qty = cashflux.get(tkey);
        if (qty == null) {
            qty = BigDecimal.ZERO;
        }
        BigDecimal tqty = scashflux.get(tkey);
        if (tqty == null) {
            tqty = BigDecimal.ZERO;
        }
        cashflux.put(key, qty.subtract(tqty));
        return cashflux;
    }

    /**
     * Returns "lower org,commodity kind,taxpayer type" strings; the result is empty only when
     * neither a flagged level entry nor the entity member exists, and the caller then supplies its
     * own fallback.
     */
    private static Set<String> zalldepartments(String orgnumber) {
        Set<String> orgqf = new HashSet<>();
        // Only entries marked kq_issuperiororg are returned, one row per such entry of the
        // matching level bill.
        QFilter qFilter1 = new QFilter("number", "=", orgnumber).and("kq_entryentity.kq_issuperiororg", "=", true);
        //组织层级
        DynamicObjectCollection orglovols = QueryServiceHelper.query("kq_orglevel",
                "number,name,kq_entryentity.kq_lowerorg.number,kq_entryentity.kq_glfyft,kq_entryentity.kq_nsrslnx",
                qFilter1.toArray());
        // Blank fields are joined as they come, so a missing value becomes part of the key text.
        for (DynamicObject bill : orglovols) {
            String number = bill.getString("kq_entryentity.kq_lowerorg.number");
            String spzlsr = bill.getString("kq_entryentity.kq_glfyft");//商品种类收入
            String nsrsllx = bill.getString("kq_entryentity.kq_nsrslnx");//纳税人身份等类型
            orgqf.add(number + "," + spzlsr + "," + nsrsllx);
        }
        // 没有就查询下层级就是当前组织
        if (orglovols.size() < 1) {
            // No flagged entries: the organization itself is used and its commodity and taxpayer
            // values are read from its entity member properties.
            QFilter qFilters = new QFilter("number", "in", orgnumber);
            DynamicObject accountmembertree = BusinessDataServiceHelper.loadSingle("epm_entitymembertree",
                    qFilters.toArray());
            if (accountmembertree != null) {
                // 根据组织查询对于商品种类和纳税类型
                String number = accountmembertree.getString("number");
                // Placeholder names that stay when the member lacks these properties; they match
                // the zero-rate keys in Dataupdatehejs.
                String spzlsr = "spzlsr";
                String nsrsllx = "nsrsllx";
                DynamicObjectCollection propertyValueEntity = accountmembertree.getDynamicObjectCollection("propertyentry");
                for (DynamicObject valueObj : propertyValueEntity) {
                    DynamicObject propertyvalue = valueObj.getDynamicObject("propertyvalue");
                    DynamicObject property = propertyvalue == null ? null : propertyvalue.getDynamicObject("property");
                    // The property value name, not its number, is kept, because the rate table is
                    // keyed by names.
                    if (property != null && "spzlsr".equals(property.getString("number"))) {// 商品种类
                        spzlsr = propertyvalue.getString("name");
                    }
                    if (property != null && "nsrsllx".equals(property.getString("number"))) {// 纳税人种类
                        nsrsllx = propertyvalue.getString("name");
                    }
                }
                orgqf.add(number + "," + spzlsr + "," + nsrsllx);
            }

        }
        return orgqf;
    }
    /**
     * 小计算法
     */
    private static Map<String, BigDecimal> getqtyt(Map<String, BigDecimal> cashflux) {
        // 获取分摊管理费
        BigDecimal bigDecimal = cashflux.get("分摊管理费");
        // Missing items count as zero; e.g. 7.5 allocation, 6 VAT and 10 income tax give a
        // subtotal of 23.5 added onto any existing one.
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        // 获取增值税
        BigDecimal bigDecimal1 = cashflux.get("增值税");
        if (bigDecimal1 == null) {
            bigDecimal1 = BigDecimal.ZERO;
        }
        // 获取企业所得税
        BigDecimal bigDecimal2 = cashflux.get("企业所得税");
        if (bigDecimal2 == null) {
            bigDecimal2 = BigDecimal.ZERO;
        }
        if (cashflux.containsKey("间接支出小计")) {
            cashflux.put("间接支出小计", (bigDecimal.add(bigDecimal1).add(bigDecimal2)).add(cashflux.get("间接支出小计")));
        } else {
            cashflux.put("间接支出小计", bigDecimal.add(bigDecimal1).add(bigDecimal2));
        }
        return cashflux;
    }

    /**
     * Income tax is returned untouched here because it needs the quarterly rule in getmqtyT; any
     * other name is set to rate times 管理费分摊收入基数, overwriting the old value.
     */
    private static Map<String, BigDecimal> getmqty(Map<String, BigDecimal> cashflux, String name, BigDecimal shuil) {
        if (name.equals("企业所得税")) {
            return cashflux;
        }
        // 管理费分摊收入基数
        BigDecimal bigDecimal = cashflux.get("管理费分摊收入基数");
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        // 进行税率计算
        BigDecimal mqty = shuil.multiply(bigDecimal);
        cashflux.put(name, mqty);
        return cashflux;
    }
    /**
     * 单独处理企业所得税计算
     */
    private static Map<String, BigDecimal> getmqtyT(Map<String, BigDecimal> cashflux, String name, BigDecimal shuil, Map<String, BigDecimal> cashfluxT) {
        // For income tax a zero base stays zero; otherwise the result is (tax base minus three
        // times the allocated fee) times 0.25, e.g. (1000 minus 3 times 100) times 0.25 gives 175.
        // Every step is logged as a saved record.
        if (name.equals("企业所得税")) {
            // 分摊管理费
            BigDecimal bigDecimal = cashfluxT.get("分摊管理费");
            if (bigDecimal == null) {
                bigDecimal = BigDecimal.ZERO;
            }
            createlogs("分摊管理费：" + bigDecimal);
            // 获取企业所得税
            BigDecimal bigDecimal1 = cashflux.get(name);
            if (bigDecimal1 == null) {
                bigDecimal1 = BigDecimal.ZERO;
            }
            createlogs("企业所得税：" + bigDecimal1);
            if (bigDecimal1.compareTo(BigDecimal.ZERO) == 0) {
                cashflux.put(name, bigDecimal1);
            } else {
                // 进行分摊管理费*3的计算
                BigDecimal multiply = bigDecimal.multiply(BigDecimal.valueOf(3));
                createlogs("分摊管理费*3：" + multiply);
                // 进行企业所得税-分摊管理费*3的计算
                BigDecimal result = bigDecimal1.subtract(multiply);
                createlogs("企业所得税-分摊管理费*3：" + result);
                // 进行税率计算
                BigDecimal multiply1 = result.multiply(new BigDecimal("0.25"));
                createlogs("（企业所得税-分摊管理费*3）*0.25：" + multiply1);
                cashflux.put(name, multiply1);
            }
            return cashflux;
        } else {
            // 管理费分摊收入基数
            BigDecimal bigDecimal = cashflux.get("管理费分摊收入基数");
            if (bigDecimal == null) {
                bigDecimal = BigDecimal.ZERO;
            }
            // 进行税率计算
            BigDecimal mqty = shuil.multiply(bigDecimal);
            cashflux.put(name, mqty);
            return cashflux;
        }
    }


    /**
     * Writes name1 minus name2 into name3, treating a missing operand as zero and overwriting any
     * previous name3.
     */
    private static Map<String, BigDecimal> getqty(Map<String, BigDecimal> cashflux, String name1, String name2, String name3) {
        // 被减项
        BigDecimal bigDecimal = cashflux.get(name1);
        if (bigDecimal == null) {
            bigDecimal = BigDecimal.ZERO;
        }
        // 减项
        BigDecimal bigDecimal1 = cashflux.get(name2);
        if (bigDecimal1 == null) {
            bigDecimal1 = BigDecimal.ZERO;
        }
        // name3 = name1 - name2
        cashflux.put(name3, bigDecimal.subtract(bigDecimal1));
        return cashflux;
    }
    // 获取预算数据
    public static Map<String, Map<String, BigDecimal>> getYsactual(String selectnmber, String orgnumber, DynamicObject bperiodmembertree, DynamicObjectCollection selectmaintain) {
        // Builds budget maps per month plus "合计"; the same month keys are used as for actuals so
        // newactual can read both side by side.
        Map<String, Map<String, BigDecimal>> getYsactual = new HashMap<>();
        Map<String, BigDecimal> cashflux1 = new HashMap<>();
        Map<String, BigDecimal> cashflux2 = new HashMap<>();
        Map<String, BigDecimal> cashflux3 = new HashMap<>();
        Map<String, BigDecimal> cashflux4 = new HashMap<>();
        Map<String, BigDecimal> cashflux5 = new HashMap<>();
        Map<String, BigDecimal> cashflux6 = new HashMap<>();
        Map<String, BigDecimal> cashflux7 = new HashMap<>();
        Map<String, BigDecimal> cashflux8 = new HashMap<>();
        Map<String, BigDecimal> cashflux9 = new HashMap<>();
        Map<String, BigDecimal> cashflux10 = new HashMap<>();
        Map<String, BigDecimal> cashflux11 = new HashMap<>();
        Map<String, BigDecimal> cashflux12 = new HashMap<>();
        Map<String, BigDecimal> cashfluxhj = new HashMap<>();
        String modelshownumber = "";
        String dataset = "";
        String versionmembertree = "";
        String dul = "";
        String audittrialmembertree = "";
        String datatypemembertree = "";
        Map<String, List<String>> yskms = new HashMap<>();
        Map<String, String> kmnames = new HashMap<>();
        // Header dimension numbers are taken from each entry row in turn, so the values left after
        // the loop come from the last row.
        for (DynamicObject bill : selectmaintain) {
            String name = bill.getString("kq_entryentity.kq_subjectsname");
            modelshownumber = bill.getString("kq_model.shownumber");
            dataset = bill.getString("kq_dataset.number");
            versionmembertree = bill.getString("kq_versionmembertree.number");
            dul = bill.getString("kq_dul.number");
            audittrialmembertree = bill.getString("kq_audittrialmembertree.number");
            datatypemembertree = bill.getString("kq_datatypemembertree.number");
            String basedatafield = bill.getString("kq_entryentity.kq_basedatafield.number");
            String gw = bill.getString("kq_entryentity.kq_gw.number");
            String gz = bill.getString("kq_entryentity.kq_gz.number");
            String wbnr = bill.getString("kq_entryentity.kq_wbnr.number");
            String fyx = bill.getString("kq_entryentity.kq_fyx.number");
            // Groups accounts by their extra dimensions; a missing number is concatenated as the
            // text "null", which the split below turns back into null.
            String key = gw + "/" + gz + "/" + wbnr + "/" + fyx;
            // Lookup key for the display name: the four dimension numbers and the account joined
            // with no separator, e.g. G1, none, W1, none and A1 give "G1nullW1nullA1".
            kmnames.put(gw + gz + wbnr + fyx + basedatafield, name);
            // 判断是否有重复的
            if (yskms.containsKey(key)) {
                List<String> listyskm = yskms.get(key);
                listyskm.add(basedatafield);
                yskms.put(key, listyskm);
            } else {
                List<String> listyskm = new ArrayList<>();
                listyskm.add(basedatafield);
                yskms.put(key, listyskm);
            }
        }
        // 循环拼接预算科目
        for (String key : yskms.keySet()) {
            // parts has four elements only while no dimension number itself contains "/".
            List<String> listyskm = yskms.get(key);
            String[] parts = key.split("/");
            // 未维护的维度拼进键时成了 "null"，取回为空，不按该维度过滤
            String gw = "null".equals(parts[0]) ? null : parts[0];
            String gz = "null".equals(parts[1]) ? null : parts[1];
            String wbnr = "null".equals(parts[2]) ? null : parts[2];
            String fyx = "null".equals(parts[3]) ? null : parts[3];
            //库里根据组织获取
            Map<String, Object> params = new HashMap<>();
            params.put("modelNumber", modelshownumber);//模型编码
            params.put("datasetNumber", dataset);//数据集编码
            Map<String, Object> dimMemberMap = new HashMap<>();
            // As on the actual side, the budget period is required and is expanded to the year
            // plus twelve months unless its number contains "B".
            if (bperiodmembertree == null) {
                throw new KDBizException("预算期间必填！");
            }
            if (bperiodmembertree.getString("number").contains("B")) {
                dimMemberMap.put("BudgetPeriod", Arrays.asList(bperiodmembertree.getString("number")));
            } else {
                // 年度及其各月份
                String number = bperiodmembertree.getString("number");
                String number1 = number + ".M01";
                String number2 = number + ".M02";
                String number3 = number + ".M03";
                String number4 = number + ".M04";
                String number5 = number + ".M05";
                String number6 = number + ".M06";
                String number7 = number + ".M07";
                String number8 = number + ".M08";
                String number9 = number + ".M09";
                String number10 = number + ".M10";
                String number11 = number + ".M11";
                String number12 = number + ".M12";
                dimMemberMap.put("BudgetPeriod", Arrays.asList(number, number1, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12));
            }
            if (listyskm == null) {
                continue;
            } else {
                // All accounts of the group are queried together; the optional dimensions follow
                // the same only-when-present rule as on the actual side.
                dimMemberMap.put("Account", listyskm);
                if (orgnumber != null) {
                    dimMemberMap.put("Entity", Arrays.asList(orgnumber));//组织
                }
                if (audittrialmembertree != null) {
                    dimMemberMap.put("AuditTrail", Arrays.asList(audittrialmembertree));//审计跟踪
                }
                if (dul != null) {
                    dimMemberMap.put("Metric", Arrays.asList(dul));//计量单位
                }
                if (versionmembertree != null) {
                    dimMemberMap.put("Version", Arrays.asList(versionmembertree));//版本
                }
                if (datatypemembertree != null) {
                    dimMemberMap.put("DataType", Arrays.asList(datatypemembertree));//数据类型
                }
                if (wbnr != null) {
                    dimMemberMap.put("WB", Arrays.asList(wbnr));//外币设置
                }
                if (gw != null) {
                    dimMemberMap.put("GW", Arrays.asList(gw));//岗位
                }
                if (fyx != null) {
                    dimMemberMap.put("ZX1", Arrays.asList(fyx));//费用项
                }
                if (gz != null) {
                    dimMemberMap.put("GZ", Arrays.asList(gz));//工作
                }
                // Budgets use change type "CurrentPeriod" instead of the "TZHSJ" used for actuals.
                dimMemberMap.put("ChangeType", Arrays.asList("CurrentPeriod"));
                params.put("data", dimMemberMap);
                List<Object[]> listobject = (List<Object[]>) DispatchServiceHelper.invokeBizService("epm", "eb", "ShrekService", "queryData", new Object[]{params});
                // Row 0 is skipped again; column 0 is the amount, column 2 the account and column
                // 3 the period.
                for (int i = 1; i < listobject.size(); i++) {
                    Object[] list = listobject.get(i);
                    Object li2 = list[0];
                    BigDecimal li21 = new BigDecimal(li2.toString());
                    Object li3 = list[3];
                    String number = list[2].toString();
                    // 未过滤的维度与 kmnames 的键一样记为 "null"
                    Object gw1 = gw == null ? null : list[10];
                    Object gz1 = gz == null ? null : list[13];
                    Object wbnr1 = wbnr == null ? null : list[12];
                    Object fyx1 = fyx == null ? null : list[11];
                    // Columns 10, 13, 12 and 11 are read as GW, GZ, WB and ZX1; the key mirrors
                    // the one built earlier, and rows with no matching name are dropped.
                    String name = kmnames.get(String.valueOf(gw1) + String.valueOf(gz1) + String.valueOf(wbnr1) + String.valueOf(fyx1) + number);
                    if (name != null && li3 != null) {
                        String li3s = li3.toString();
                        // Month rows go to the month map by substring and overwrite on repeats;
                        // the row whose period equals the selected number, such as the bare year,
                        // goes to 合计.
                        if (li3s.contains("M01")) {
                            cashflux1.put(name, li21);
                        } else if (li3s.contains("M02")) {
                            cashflux2.put(name, li21);
                        } else if (li3s.contains("M03")) {
                            cashflux3.put(name, li21);
                        } else if (li3s.contains("M04")) {
                            cashflux4.put(name, li21);
                        } else if (li3s.contains("M05")) {
                            cashflux5.put(name, li21);
                        } else if (li3s.contains("M06")) {
                            cashflux6.put(name, li21);
                        } else if (li3s.contains("M07")) {
                            cashflux7.put(name, li21);
                        } else if (li3s.contains("M08")) {
                            cashflux8.put(name, li21);
                        } else if (li3s.contains("M09")) {
                            cashflux9.put(name, li21);
                        } else if (li3s.contains("M10")) {
                            cashflux10.put(name, li21);
                        } else if (li3s.contains("M11")) {
                            cashflux11.put(name, li21);
                        } else if (li3s.contains("M12")) {
                            cashflux12.put(name, li21);
                        } else if (li3s.equals(bperiodmembertree.getString("number"))) {
                            cashfluxhj.put(name, li21);
                        }
                    }
                }
            }
        }
        getYsactual.put("1", cashflux1);
        getYsactual.put("2", cashflux2);
        getYsactual.put("3", cashflux3);
        getYsactual.put("4", cashflux4);
        getYsactual.put("5", cashflux5);
        getYsactual.put("6", cashflux6);
        getYsactual.put("7", cashflux7);
        getYsactual.put("8", cashflux8);
        getYsactual.put("9", cashflux9);
        getYsactual.put("10", cashflux10);
        getYsactual.put("11", cashflux11);
        getYsactual.put("12", cashflux12);
        // newactual reads only keys "1" to "12" from this map and computes its own yearly total.
        getYsactual.put("合计", cashfluxhj);
        return getYsactual;
    }

    // 保存一条日志单据
    private static void createlogs(Object logs) {
        // Each call saves one separate kq_log bill whose number is the current time in
        // milliseconds.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("kq_log");
        bill.set("number", new Date().getTime());
        bill.set("kq_logsa", logs);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    // 动态生成实体
    private void reportgenerate(Map<String, Map<String, BigDecimal>> getcasjflux, String selectnumber, Map<String, Map<String, BigDecimal>> ysactual) {
        // Reloads the maintenance bill with entries so rows follow the configured entry order, one
        // row per entry.
        QFilter qFilter = new QFilter("number", "=", selectnumber);
        DynamicObject[] selectmaintain = BusinessDataServiceHelper.load("kq_selectmaintain",
                "kq_entryentity.kq_expenseitemedit,kq_entryentity.kq_subjectsname",
                qFilter.toArray());
        // 获取原有的实体的所有数据
        DynamicObjectCollection entryentity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("kq_entryentity");
        // Several matching bills would each add their rows in turn.
        for (DynamicObject bill : selectmaintain) {
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("kq_entryentity");
            for (int i = 0; i < entrys.size(); i++) {
                String subjectsname = entrys.get(i).getString("kq_subjectsname");
                // Entries without a subject name produce no row.
                if (subjectsname == null || subjectsname.equals("")) {
                    continue;
                } else {
                    // 动态月度实体增加数据
                    DynamicObject reportRow = entryentity.addNew();
                    // 对新的实体赋值
                    reportRow = this.newactual(subjectsname, reportRow, getcasjflux, ysactual);
                }
            }
        }
        // Rows were added to the data entity directly, so the view is refreshed to show them.
        this.getView().updateView();
    }

    /**
     * Fills one row: twelve actual fields, twelve budget fields, kq_total as the yearly budget
     * sum, cumulative budget and actual up to month kq_ismo, and kq_difference as actual minus
     * budget.
     */
    private DynamicObject newactual(String subjectsname, DynamicObject reportRow, Map<String, Map<String, BigDecimal>> getcasjflux,
                                    Map<String, Map<String, BigDecimal>> ysactual) {
        // 存储财务实际数据
        BigDecimal[] cashFlows = new BigDecimal[12];
        BigDecimal[] budgets = new BigDecimal[12];
        // 遍历每个月份的现金流，并使用辅助方法获取值
        for (int i = 1; i <= 12; i++) {
            Map<String, BigDecimal> cashFlux = getcasjflux.get(String.valueOf(i));
            // A month map without this subject gives zero, so every array slot is non-null before
            // the sums below.
            cashFlows[i - 1] = getValueOrDefault(cashFlux, subjectsname);
        }
        // 根据月份名称动态设置字段值
        for (int i = 0; i < 12; i++) {
            // Field names are built from month abbreviations, e.g. month 1 gives kq_janactual and
            // later kq_janbudget.
            reportRow.set("kq_" + getMonthName(i + 1) + "actual", cashFlows[i]);
        }
        // 遍历每个月份的预算，并使用辅助方法获取值
        for (int i = 1; i <= 12; i++) {
            Map<String, BigDecimal> budget = ysactual.get(String.valueOf(i));
            budgets[i - 1] = getValueOrDefault(budget, subjectsname);
        }
        BigDecimal totalBudget = BigDecimal.ZERO; // 初始化totalBudget为零
        // 根据月份名称动态设置字段值
        for (int i = 0; i < 12; i++) {
            reportRow.set("kq_" + getMonthName(i + 1) + "budget", budgets[i]);
            // 累加预算总额
            totalBudget = totalBudget.add(budgets[i]);
        }
        // 设置预算列的总额
        reportRow.set("kq_total", totalBudget);
        // 取当前的月份值
        String ismo = (String) this.getModel().getValue("kq_ismo");
        // 所有月份到当前的月份值
        int monthIndex = Integer.parseInt(ismo) - 1;
        // kq_ismo must be a numeric string from "1" to "12"; e.g. "3" with budgets 100, 100, 100
        // and actuals 90, 120, 130 gives 300, 340 and a difference of 40.
        BigDecimal totalBudget1 = BigDecimal.ZERO; // 初始化totalBudget1为零
        BigDecimal totalCashFlux = BigDecimal.ZERO; // 初始化totalCashFlux为零
        // 遍历数组，累加每月的预算和现金流总额
        for (int i = 0; i <= monthIndex; i++) {
            totalBudget1 = totalBudget1.add(budgets[i]);
            totalCashFlux = totalCashFlux.add(cashFlows[i]);
        }
        // 设置分类
        reportRow.set("kq_classify", subjectsname);
        // 当前月份到预算数据
        reportRow.set("kq_budgets", totalBudget1);
        //当前月份到实际数据
        reportRow.set("kq_actuals", totalCashFlux);
        // 超支
        reportRow.set("kq_difference", totalCashFlux.subtract(totalBudget1));
        return reportRow;
    }

    // 使用辅助方法处理可能为null的情况
    private BigDecimal getValueOrDefault(Map<String, BigDecimal> map, String key) {
        // A null map or a missing key both give zero.
        return map != null ? map.getOrDefault(key, BigDecimal.ZERO) : BigDecimal.ZERO;
    }

    // 辅助方法获取月份名称
    private String getMonthName(int month) {
        // Returns the three-letter lowercase abbreviation used in field names; anything outside 1
        // to 12 throws.
        switch (month) {
            case 1:
                return "jan";
            case 2:
                return "feb";
            case 3:
                return "mar";
            case 4:
                return "apr";
            case 5:
                return "may";
            case 6:
                return "jun";
            case 7:
                return "jul";
            case 8:
                return "aug";
            case 9:
                return "sep";
            case 10:
                return "oct";
            case 11:
                return "nov";
            case 12:
                return "dec";
            default:
                throw new IllegalArgumentException("Invalid month: " + month);
        }
    }

    // 动态计算现金流量
    public static Map<String, Map<String, BigDecimal>> getCashflux(DynamicObject kqBillingperiod,
                                                                   String selectnmber, Set<String> orgnumber, DynamicObjectCollection selectmaintain) {
        // Returns month keys "1" to "12" mapped to subject-name sums of ledger amounts that fall
        // into the billing period's monthly windows.
        Map<String, Map<String, BigDecimal>> getCashflux = new HashMap<>();
        // 查询选择的费用类别维护信息
        Map<Long, String> selectmaintainmaps = new HashMap<>();
        for (DynamicObject bill : selectmaintain) {
            // 费用编辑id
            Long id = bill.getLong("kq_entryentity.kq_expenseitemedit");
            // 名称
            String name = bill.getString("kq_entryentity.kq_subjectsname");
            // Expense items with no id are ignored; a repeated id keeps the last name seen.
            if (id != null && id > 0) {
                selectmaintainmaps.put(id, name);
            }
        }
        Map<String, BigDecimal> cashflux1 = new HashMap<>();
        Map<String, BigDecimal> cashflux2 = new HashMap<>();
        Map<String, BigDecimal> cashflux3 = new HashMap<>();
        Map<String, BigDecimal> cashflux4 = new HashMap<>();
        Map<String, BigDecimal> cashflux5 = new HashMap<>();
        Map<String, BigDecimal> cashflux6 = new HashMap<>();
        Map<String, BigDecimal> cashflux7 = new HashMap<>();
        Map<String, BigDecimal> cashflux8 = new HashMap<>();
        Map<String, BigDecimal> cashflux9 = new HashMap<>();
        Map<String, BigDecimal> cashflux10 = new HashMap<>();
        Map<String, BigDecimal> cashflux11 = new HashMap<>();
        Map<String, BigDecimal> cashflux12 = new HashMap<>();
        // 获取账期开始日期和结束日期
        if (kqBillingperiod == null) {
            throw new KDBizException("账期不能为空！");
        }
        // The overall period bounds filter the ledger query, while the entry lines give one window
        // per month keyed by kq_month.
        Date begindate = kqBillingperiod.getDate("kq_begindate");
        Date enddate = kqBillingperiod.getDate("kq_enddate");
        // 账期查询明细信息
        DynamicObjectCollection entryentity = kqBillingperiod.getDynamicObjectCollection("kq_entryentity");
        // 存储月份和对应的起始日期的映射
        Map<Long, Date> entrybegindates = new HashMap<>();
        // 存储月份和对应的结束日期的映射
        Map<Long, Date> entryenddates = new HashMap<>();
        //遍历明细信息
        for (DynamicObject entry : entryentity) {
            Long month = entry.getLong("kq_month"); // 月份
            Date begin = entry.getDate("kq_entrybegondate"); // 明细开始日期
            Date end = entry.getDate("kq_entryenddate"); // 明细结束日期
            // 将月份和对应的起始日期存入Map
            entrybegindates.put(month, begin);
            // 将月份和对应的结束日期存入Map
            entryenddates.put(month, end);
        }
        // 查询现金流中间台账
        QFilter qFilter1 = new QFilter("kq_bizdate", ">=", begindate)
                .and("kq_bizdate", "<=", enddate).and("kq_entitymembertree.number", "in", orgnumber);
        // Ledger rows are limited to the period and to the organization numbers from
        // alldepartment.
        DynamicObjectCollection cashflowmiddlebill = QueryServiceHelper.query("kq_cashflowmiddlebill",
                "kq_expenseitemedit,kq_amount,kq_bizdate",
                qFilter1.toArray());
        for (DynamicObject bill : cashflowmiddlebill) {
            // 付款日期
            Date bizdate = bill.getDate("kq_bizdate");
            // 根据账期明细确定所属月份
            int month = 0;
            // The first month whose window contains the date, bounds included, wins; months 1 to
            // 12 need entries with both dates, since a null bound makes after/before throw.
            for (int i = 1; i <= 12; i++) {
                Date begin = entrybegindates.get((long) i);
                Date end = entryenddates.get((long) i);
                if ((bizdate.after(begin) || bizdate.compareTo(begin) == 0) && (bizdate.before(end) || bizdate.compareTo(end) == 0)) {
                    month = i;
                    break;
                }
            }
            // 费用编辑id
            Long expenseitemedit = bill.getLong("kq_expenseitemedit");
            // Rows without an expense item are skipped.
            if (expenseitemedit == null || expenseitemedit == 0) {
                continue;
            }
            // 金额
            BigDecimal amount = bill.getBigDecimal("kq_amount");
            // 名称
            String name = selectmaintainmaps.get(expenseitemedit);
            // Rows whose item is not in the chosen category are skipped; a month of 0, where no
            // window matched, passes every branch and is dropped too.
            if (name == null) {
                continue;
            } else if (month == 1) {
                // Amounts are summed per subject name, so several items sharing a name merge into
                // one figure.
                if (cashflux1.containsKey(name)) {
                    cashflux1.put(name, amount.add(cashflux1.get(name)));
                } else {
                    cashflux1.put(name, amount);
                }
            } else if (month == 2) {
                if (cashflux2.containsKey(name)) {
                    cashflux2.put(name, amount.add(cashflux2.get(name)));
                } else {
                    cashflux2.put(name, amount);
                }
            } else if (month == 3) {
                if (cashflux3.containsKey(name)) {
                    cashflux3.put(name, amount.add(cashflux3.get(name)));
                } else {
                    cashflux3.put(name, amount);
                }
            } else if (month == 4) {
                if (cashflux4.containsKey(name)) {
                    cashflux4.put(name, amount.add(cashflux4.get(name)));
                } else {
                    cashflux4.put(name, amount);
                }
            } else if (month == 5) {
                if (cashflux5.containsKey(name)) {
                    cashflux5.put(name, amount.add(cashflux5.get(name)));
                } else {
                    cashflux5.put(name, amount);
                }
            } else if (month == 6) {
                if (cashflux6.containsKey(name)) {
                    cashflux6.put(name, amount.add(cashflux6.get(name)));
                } else {
                    cashflux6.put(name, amount);
                }
            } else if (month == 7) {
                if (cashflux7.containsKey(name)) {
                    cashflux7.put(name, amount.add(cashflux7.get(name)));
                } else {
                    cashflux7.put(name, amount);
                }
            } else if (month == 8) {
                if (cashflux8.containsKey(name)) {
                    cashflux8.put(name, amount.add(cashflux8.get(name)));
                } else {
                    cashflux8.put(name, amount);
                }
            } else if (month == 9) {
                if (cashflux9.containsKey(name)) {
                    cashflux9.put(name, amount.add(cashflux9.get(name)));
                } else {
                    cashflux9.put(name, amount);
                }
            } else if (month == 10) {
                if (cashflux10.containsKey(name)) {
                    cashflux10.put(name, amount.add(cashflux10.get(name)));
                } else {
                    cashflux10.put(name, amount);
                }
            } else if (month == 11) {
                if (cashflux11.containsKey(name)) {
                    cashflux11.put(name, amount.add(cashflux11.get(name)));
                } else {
                    cashflux11.put(name, amount);
                }
            } else if (month == 12) {
                if (cashflux12.containsKey(name)) {
                    cashflux12.put(name, amount.add(cashflux12.get(name)));
                } else {
                    cashflux12.put(name, amount);
                }
            }
        }
        // 添加月份和对应的现金流的映射
        getCashflux.put("1", cashflux1);
        // All twelve maps are put even when empty, which the later helpers rely on when they read
        // months without null checks.
        getCashflux.put("2", cashflux2);
        getCashflux.put("3", cashflux3);
        getCashflux.put("4", cashflux4);
        getCashflux.put("5", cashflux5);
        getCashflux.put("6", cashflux6);
        getCashflux.put("7", cashflux7);
        getCashflux.put("8", cashflux8);
        getCashflux.put("9", cashflux9);
        getCashflux.put("10", cashflux10);
        getCashflux.put("11", cashflux11);
        getCashflux.put("12", cashflux12);
        return getCashflux;
    }

    /**
     * 数据更新
     * 按优先级从高到低把各科目金额汇总到其计算项，再计算经营结余=项目回款合计-资金支出合计
     */
    public static Map<String, Map<String, BigDecimal>> Dataupdates(Map<String, Map<String, BigDecimal>> getcasjflux, String number) {
        // 按优先级从高到低汇总
        for (int i = 10; i >= 2; i--) {
            // Priorities run from 10 down to 2, so an item computed at a higher level can feed a
            // lower one: X at 3 rolls into Y, and Y at 2 then carries X into Z. Priorities outside
            // 2 to 10 are not rolled up.
            QFilter qFilter1 = new QFilter("number", "=", number).and("kq_entryentity.kq_priority", "=", String.valueOf(i));
            DynamicObjectCollection selectmaintain1 = QueryServiceHelper.query("kq_selectmaintain",
                    "kq_entryentity.kq_subjectsname,kq_entryentity.kq_compute", qFilter1.toArray());
            // An empty level is skipped; the filter compares priority as text.
            if (selectmaintain1.size() > 0) {
                getcasjflux = Jcwyfuhk(selectmaintain1, getcasjflux);
            }
        }
        // These are the same map objects Jcwyfuhk edited in place.
        Map<String, BigDecimal> cashflux1 = getcasjflux.get("1");
        Map<String, BigDecimal> cashflux2 = getcasjflux.get("2");
        Map<String, BigDecimal> cashflux3 = getcasjflux.get("3");
        Map<String, BigDecimal> cashflux4 = getcasjflux.get("4");
        Map<String, BigDecimal> cashflux5 = getcasjflux.get("5");
        Map<String, BigDecimal> cashflux6 = getcasjflux.get("6");
        Map<String, BigDecimal> cashflux7 = getcasjflux.get("7");
        Map<String, BigDecimal> cashflux8 = getcasjflux.get("8");
        Map<String, BigDecimal> cashflux9 = getcasjflux.get("9");
        Map<String, BigDecimal> cashflux10 = getcasjflux.get("10");
        Map<String, BigDecimal> cashflux11 = getcasjflux.get("11");
        Map<String, BigDecimal> cashflux12 = getcasjflux.get("12");
        // cashflux1-1月的 2-2月的
        // 经营结余=项目回款合计-资金支出合计
        cashflux1 = getqty(cashflux1, "项目回款合计", "资金支出合计", "经营结余");
        // These calls set 经营结余 per month; Dataupdatehejs later subtracts its subtotal from this to
        // get 净结余.
        cashflux2 = getqty(cashflux2, "项目回款合计", "资金支出合计", "经营结余");
        cashflux3 = getqty(cashflux3, "项目回款合计", "资金支出合计", "经营结余");
        cashflux4 = getqty(cashflux4, "项目回款合计", "资金支出合计", "经营结余");
        cashflux5 = getqty(cashflux5, "项目回款合计", "资金支出合计", "经营结余");
        cashflux6 = getqty(cashflux6, "项目回款合计", "资金支出合计", "经营结余");
        cashflux7 = getqty(cashflux7, "项目回款合计", "资金支出合计", "经营结余");
        cashflux8 = getqty(cashflux8, "项目回款合计", "资金支出合计", "经营结余");
        cashflux9 = getqty(cashflux9, "项目回款合计", "资金支出合计", "经营结余");
        cashflux10 = getqty(cashflux10, "项目回款合计", "资金支出合计", "经营结余");
        cashflux11 = getqty(cashflux11, "项目回款合计", "资金支出合计", "经营结余");
        cashflux12 = getqty(cashflux12, "项目回款合计", "资金支出合计", "经营结余");
        // 赋值回去
        getcasjflux.put("1", cashflux1);
        getcasjflux.put("2", cashflux2);
        getcasjflux.put("3", cashflux3);
        getcasjflux.put("4", cashflux4);
        getcasjflux.put("5", cashflux5);
        getcasjflux.put("6", cashflux6);
        getcasjflux.put("7", cashflux7);
        getcasjflux.put("8", cashflux8);
        getcasjflux.put("9", cashflux9);
        getcasjflux.put("10", cashflux10);
        getcasjflux.put("11", cashflux11);
        getcasjflux.put("12", cashflux12);
        return getcasjflux;
    }

    /**
     * 把各科目金额按月累加到其计算项
     *
     * @param bills        选择维护信息数据
     * @param getcasjflux  各月现金流数据
     * @return 各月现金流数据
     */
    public static Map<String, Map<String, BigDecimal>> Jcwyfuhk(DynamicObjectCollection bills, Map<String, Map<String, BigDecimal>> getcasjflux) {
        // cashflux1-1月的 2-2月的
        Map<String, BigDecimal> cashflux1 = getcasjflux.get("1");
        Map<String, BigDecimal> cashflux2 = getcasjflux.get("2");
        Map<String, BigDecimal> cashflux3 = getcasjflux.get("3");
        Map<String, BigDecimal> cashflux4 = getcasjflux.get("4");
        Map<String, BigDecimal> cashflux5 = getcasjflux.get("5");
        Map<String, BigDecimal> cashflux6 = getcasjflux.get("6");
        Map<String, BigDecimal> cashflux7 = getcasjflux.get("7");
        Map<String, BigDecimal> cashflux8 = getcasjflux.get("8");
        Map<String, BigDecimal> cashflux9 = getcasjflux.get("9");
        Map<String, BigDecimal> cashflux10 = getcasjflux.get("10");
        Map<String, BigDecimal> cashflux11 = getcasjflux.get("11");
        Map<String, BigDecimal> cashflux12 = getcasjflux.get("12");
        for (DynamicObject bill : bills) {
            // 科目名称
            String subjectsname = bill.getString("kq_entryentity.kq_subjectsname");
            // 公式
            String compute = bill.getString("kq_entryentity.kq_compute");
            // 1月
            BigDecimal qty1 = cashflux1.get(subjectsname);
            if (qty1 == null) {
                qty1 = BigDecimal.ZERO;
            }
            if (cashflux1.containsKey(compute)) {
                cashflux1.put(compute, cashflux1.get(compute).add(qty1));
            } else {
                cashflux1.put(compute, qty1);
            }
            // 2月
            BigDecimal qty2 = cashflux2.get(subjectsname);
            if (qty2 == null) {
                qty2 = BigDecimal.ZERO;
            }
            if (cashflux2.containsKey(compute)) {
                cashflux2.put(compute, cashflux2.get(compute).add(qty2));
            } else {
                cashflux2.put(compute, qty2);
            }
            // 3月
            BigDecimal qty3 = cashflux3.get(subjectsname);
            if (qty3 == null) {
                qty3 = BigDecimal.ZERO;
            }
            if (cashflux3.containsKey(compute)) {
                cashflux3.put(compute, cashflux3.get(compute).add(qty3));
            } else {
                cashflux3.put(compute, qty3);
            }
            // 4月
            BigDecimal qty4 = cashflux4.get(subjectsname);
            if (qty4 == null) {
                qty4 = BigDecimal.ZERO;
            }
            if (cashflux4.containsKey(compute)) {
                cashflux4.put(compute, cashflux4.get(compute).add(qty4));
            } else {
                cashflux4.put(compute, qty4);
            }
            // 5月
            BigDecimal qty5 = cashflux5.get(subjectsname);
            if (qty5 == null) {
                qty5 = BigDecimal.ZERO;
            }
            if (cashflux5.containsKey(compute)) {
                cashflux5.put(compute, cashflux5.get(compute).add(qty5));
            } else {
                cashflux5.put(compute, qty5);
            }
            // 6月
            BigDecimal qty6 = cashflux6.get(subjectsname);
            if (qty6 == null) {
                qty6 = BigDecimal.ZERO;
            }
            if (cashflux6.containsKey(compute)) {
                cashflux6.put(compute, cashflux6.get(compute).add(qty6));
            } else {
                cashflux6.put(compute, qty6);
            }
            // 7月
            BigDecimal qty7 = cashflux7.get(subjectsname);
            if (qty7 == null) {
                qty7 = BigDecimal.ZERO;
            }
            if (cashflux7.containsKey(compute)) {
                cashflux7.put(compute, cashflux7.get(compute).add(qty7));
            } else {
                cashflux7.put(compute, qty7);
            }
            // 8月
            BigDecimal qty8 = cashflux8.get(subjectsname);
            if (qty8 == null) {
                qty8 = BigDecimal.ZERO;
            }
            if (cashflux8.containsKey(compute)) {
                cashflux8.put(compute, cashflux8.get(compute).add(qty8));
            } else {
                cashflux8.put(compute, qty8);
            }
            // 9月
            BigDecimal qty9 = cashflux9.get(subjectsname);
            if (qty9 == null) {
                qty9 = BigDecimal.ZERO;
            }
            if (cashflux9.containsKey(compute)) {
                cashflux9.put(compute, cashflux9.get(compute).add(qty9));
            } else {
                cashflux9.put(compute, qty9);
            }
            // 10月
            BigDecimal qty10 = cashflux10.get(subjectsname);
            if (qty10 == null) {
                qty10 = BigDecimal.ZERO;
            }
            if (cashflux10.containsKey(compute)) {
                cashflux10.put(compute, cashflux10.get(compute).add(qty10));
            } else {
                cashflux10.put(compute, qty10);
            }
            // 11月
            BigDecimal qty11 = cashflux11.get(subjectsname);
            if (qty11 == null) {
                qty11 = BigDecimal.ZERO;
            }
            if (cashflux11.containsKey(compute)) {
                cashflux11.put(compute, cashflux11.get(compute).add(qty11));
            } else {
                cashflux11.put(compute, qty11);
            }
            // 12月
            BigDecimal qty12 = cashflux12.get(subjectsname);
            if (qty12 == null) {
                qty12 = BigDecimal.ZERO;
            }
            if (cashflux12.containsKey(compute)) {
                cashflux12.put(compute, cashflux12.get(compute).add(qty12));
            } else {
                cashflux12.put(compute, qty12);
            }
        }

        // The maps were edited in place; putting them back keeps the returned structure complete.
        getcasjflux.put("1", cashflux1);
        getcasjflux.put("2", cashflux2);
        getcasjflux.put("3", cashflux3);
        getcasjflux.put("4", cashflux4);
        getcasjflux.put("5", cashflux5);
        getcasjflux.put("6", cashflux6);
        getcasjflux.put("7", cashflux7);
        getcasjflux.put("8", cashflux8);
        getcasjflux.put("9", cashflux9);
        getcasjflux.put("10", cashflux10);
        getcasjflux.put("11", cashflux11);
        getcasjflux.put("12", cashflux12);
        return getcasjflux;
    }

    /**
     * Searches the cached org tree by node text and, failing that, by long number; a non-empty hit
     * list replaces the cached one and the position resets to 0.
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        Search search = (Search) searchEnterEvent.getSource();
        String key = search.getKey();
        String text = searchEnterEvent.getText();
        TreeSearchUtil.TreeSearchParam treeSearchParam = new TreeSearchUtil.TreeSearchParam("kq_treeviewap", "kq_orgtreecache");
        TreeSearchUtil.searchMember(text, this.getView(), this.getPageCache(), treeSearchParam);
        List<TreeNode> hitNode = new ArrayList<>(16);
        TreeNode root = getCacheTreeNodeData(treeSearchParam.getTreeCacheName());
        // Collects nodes whose text matches, up to 999 hits, starting from the cached root.
        root.getTreeNodeListByText(hitNode, text, 999);
        if (CollectionUtils.isEmpty(hitNode)) {
            searchTreeByNumber(root, hitNode, text);
        }
        // With no hits the earlier cached result is left in place, while the position is still
        // reset.
        if (hitNode.size() > 0) {
            SearchResult result = new SearchResult(hitNode);
            this.getPageCache().put("search_result", result == null ? null : ObjectSerialUtil.toByteSerialized(result));
        }
        this.setSearchQty(0);
    }
    private void searchTreeByNumber(TreeNode root, List<TreeNode> hitNode, String text) {
        // Pre-order walk that adds any node whose long number contains the text, the root before
        // its children.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(root.getLongNumber()) && root.getLongNumber().contains(text)) {
            hitNode.add(root);
        }
        List<TreeNode> children = root.getChildren();
        if (CollectionUtils.isNotEmpty(children)) {
            Iterator<TreeNode> iterator = children.iterator();
            while (iterator.hasNext()) {
                TreeNode child = iterator.next();
                this.searchTreeByNumber(child, hitNode, text);
            }
        }
    }

    /**
     * 搜索上一个/下一个
     */
    private void searchNext(int i, String treeName) {
        // Moves the stored position by i and focuses the node the cached result returns there;
        // nothing happens until a search has cached a result.
        IPageCache pageCache = this.getPageCache();
        String searchResultCache = pageCache.get("search_result");
        if (searchResultCache != null) {
            SearchResult result = (SearchResult) ObjectSerialUtil.deSerializedBytes(searchResultCache);
            int searchQty = this.getSearchQty() + i;
            TreeNode next = result.next(searchQty);
            // A null node shows the last-row or first-row tip depending on direction; selectNode
            // then does nothing, but the new position is still stored.
            if (next == null) {
                if (i > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("选中的是最后一行内容。", "TemplateUserPermPlugin_6", "epm-eb-formplugin"));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("选中的是第一行内容。", "TemplateUserPermPlugin_7", "epm-eb-formplugin"));
                }
            }
            TreeView treeView = this.getView().getControl("kq_treeviewap");
            TreeNode treeNodeRoot = getCacheTreeNodeData("kq_orgtreecache");
            this.selectNode(next, treeView, treeNodeRoot);
            this.setSearchQty(searchQty);
        }
    }

    /**
     * A missing or empty cache value counts as position 0.
     */
    private int getSearchQty() {
        IPageCache pageCache = this.getPageCache();
        String searchQty = pageCache.get("searchQty");
        if (StringUtils.isEmpty(searchQty)) {
            return 0;
        }
        return Integer.parseInt(searchQty);
    }

    /**
     * Stored as text because the page cache holds strings.
     */
    private void setSearchQty(int i) {
        IPageCache pageCache = this.getPageCache();
        pageCache.put("searchQty", String.valueOf(i));
    }

    /**
     * Focuses a light copy of the node and expands its ancestors by parent id; a null node or tree
     * is ignored.
     */
    private void selectNode(TreeNode fnode, TreeView tree, TreeNode root) {
        if (fnode != null && tree != null) {
            tree.focusNode(getBaseClone(fnode));
            TreeSearchUtil.expand(fnode.getParentid(), tree, root);
        }
    }
    /**
     * The copy carries only id, parent id and text.
     */
    private TreeNode getBaseClone(TreeNode node) {
        if (node == null) {
            return null;
        } else {
            TreeNode clone = new TreeNode();
            clone.setId(node.getId());
            clone.setParentid(node.getParentid());
            clone.setText(node.getText());
            return clone;
        }
    }
    /**
     * Reads the tree stored under cacheKey through F7TreeUtils, recording begin and end markers in
     * the log stats.
     */
    private TreeNode getCacheTreeNodeData(String cacheKey) {
        LogStats stats = new LogStats("budget-tree-log : ");
        stats.addInfo("begin-parse-node");
        TreeNode root = F7TreeUtils.getCacheTreeNodeData(this.getPageCache(), cacheKey, stats);
        stats.add("end-parse-node");
        return root;
    }
}
