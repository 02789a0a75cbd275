/*
 * Serves a POST endpoint that builds a yearly cash-flow report, comparing actual and budget
 * amounts per subject for an organization and its listed lower organizations under a chosen
 * maintenance scheme. query first logs the raw input. It then resolves the organization set, the
 * scheme rows and the billing period, and asks CashfluxFormPlugin for monthly actual amounts,
 * post-processing them with an extra adjustment step only for scheme CB001. After that it fetches
 * monthly budget amounts, and both results are maps keyed by month "1" to "12", each mapping a
 * subject name to an amount. reportgenerate walks the scheme's entry lines, and newactual turns
 * each subject into one row of monthly figures and cumulative totals up to the requested month.
 */
package kq.webapi;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import kq.fi.em.formplugin.CashfluxFormPlugin;

/**
 * Registered with the open API framework by its annotations; it holds no fields, so each request
 * works only on its own locals and the database.
 */
@ApiController(value = "CashFlowRptApiController", desc = "现金流量报表接口")
@ApiMapping("/")
public class CashFlowRptApiController {


    /**
     * Reads all parameters as strings from the body map: Orgnumber, Mobnumber, Billingperiod,
     * bperiodmembertree and month, plus the dimension member numbers for CB001. It succeeds with a
     * map from subject name to its report row, or fails with code 999 when month is not 1 to 12.
     * The month check runs only after the log record is saved and the actual and budget data are
     * built, so a rejected request still leaves a log entry and has run every query.
     */
    @ApiPostMapping(value = "/cashFlowRptQuery", desc = "现金流量报表数据查询")
    public CustomApiResult<Map<String, Map<String, Object>>> query(@Valid @ApiParam("入参") Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject();
        // Persists the whole input map's toString as a kq_log record before anything else, so the
        // request is recorded even if a later step throws.
        createlogs(data.toString());


        //组织
        String Orgnumber = (String) data.get("Orgnumber");
        // The organization member is looked up by number and is used only inside the dimension map
        // of the CB001 branch.
        DynamicObject org = BusinessDataServiceHelper.loadSingle("epm_entitymembertree", new QFilter[]{new QFilter("number", QCP.equals, Orgnumber)});
//组织自身+下级组织所有编码set
        Set<String> YSOrgnumSets = getYsOrgNumbers(Orgnumber);

        //选择维护编码
        String Mobnumber = (String) data.get("Mobnumber");
        // The same scheme is read here as flattened query rows carrying each entry line's
        // dimension member numbers, and these rows are handed to the plugin for both the actual
        // and the budget calculation.
        QFilter qFilter1 = new QFilter("number", QCP.equals, Mobnumber);
        DynamicObjectCollection selectmaintain = QueryServiceHelper.query("kq_selectmaintain", "kq_entryentity.kq_expenseitemedit,kq_entryentity.kq_subjectsname," +
                "kq_entryentity.kq_expenseitemedit.number,kq_model.shownumber,kq_dataset.number,kq_versionmembertree.number,kq_dul.number,kq_audittrialmembertree.number,kq_datatypemembertree.number,kq_entryentity.kq_basedatafield.number,kq_entryentity.kq_gw.number,kq_entryentity.kq_gz.number,kq_entryentity.kq_wbnr.number,kq_entryentity.kq_fyx.number", qFilter1.toArray());


        //期间
        String Billingperiod = (String) data.get("Billingperiod");
        // Period record whose actual cash-flow data getCashflux gathers for the organizations in
        // YSOrgnumSets.
        DynamicObject billingPeriod = BusinessDataServiceHelper.loadSingle("kq_billingperiod", new QFilter[]{new QFilter("number", QCP.equals, Billingperiod)});
//获取现金流量数据
        Map<String, Map<String, BigDecimal>> cashfluxByMonth = CashfluxFormPlugin.getCashflux(billingPeriod, Mobnumber, YSOrgnumSets, selectmaintain);


        // The map returned by Dataupdates replaces the earlier one, so every later step sees only
        // the post-processed figures.
        cashfluxByMonth = CashfluxFormPlugin.Dataupdates(cashfluxByMonth, Mobnumber);

        //时间维度
        String bperiodmembertreea = (String) data.get("bperiodmembertree");
        QFilter bperiodmembertreeaqFilter = new QFilter("shownumber", QCP.equals, bperiodmembertreea);
        // The time dimension member is matched on shownumber, not number; it feeds both the CB001
        // adjustment and the budget lookup in getYsactual.
        DynamicObject bperiodmembertree = BusinessDataServiceHelper.loadSingle("epm_bperiodmembertree", bperiodmembertreeaqFilter.toArray());

        // Only scheme CB001 loads the model, dataset, version, metric, audit, data type and four
        // user-defined dimension members and runs Dataupdatehejs; every other scheme, including a
        // null Mobnumber, goes straight to the budget step.
        if (Mobnumber != null && Mobnumber.equals("CB001")) {
            //模型
            String modelshownumbera = (String) data.get("modelshownumber");
            QFilter modelshownumberaqFilter = new QFilter("shownumber", QCP.equals, modelshownumbera);
            DynamicObject modelshownumber = BusinessDataServiceHelper.loadSingle("epm_model", modelshownumberaqFilter.toArray());

            //数据集
            String dataseta = (String) data.get("dataset");
            QFilter datasetaqFilter = new QFilter("number", QCP.equals, dataseta);
            DynamicObject dataset = BusinessDataServiceHelper.loadSingle("eb_dataset", datasetaqFilter.toArray());

            //版本
            String versionmembertreea = (String) data.get("versionmembertree");
            QFilter versionmembertreeaqFilter = new QFilter("shownumber", QCP.equals, versionmembertreea);
            DynamicObject versionmembertree = BusinessDataServiceHelper.loadSingle("epm_versionmembertree", versionmembertreeaqFilter.toArray());

            //度量
            String dula = (String) data.get("dul");
            QFilter dulaqFilter = new QFilter("shownumber", QCP.equals, dula);
            DynamicObject dul = BusinessDataServiceHelper.loadSingle("epm_metricmembertree", dulaqFilter.toArray());

            //审计
            String audittrialmembertreea = (String) data.get("audittrialmembertree");
            QFilter audittrialmembertreeaqFilter = new QFilter("shownumber", QCP.equals, audittrialmembertreea);
            DynamicObject audittrialmembertree = BusinessDataServiceHelper.loadSingle("epm_audittrialmembertree", audittrialmembertreeaqFilter.toArray());

            //数据类型
            String datatypemembertreea = (String) data.get("datatypemembertree");
            QFilter datatypemembertreeaqFilter = new QFilter("shownumber", QCP.equals, datatypemembertreea);
            DynamicObject datatypemembertree = BusinessDataServiceHelper.loadSingle("epm_datatypemembertree", datatypemembertreeaqFilter.toArray());


            //自定义维度
            String gwa = (String) data.get("gw");
            QFilter gwaqFilter = new QFilter("shownumber", QCP.equals, gwa);
            DynamicObject gw = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", gwaqFilter.toArray());

            //自定义维度
            String gza = (String) data.get("gz");
            QFilter gzaqFilter = new QFilter("shownumber", QCP.equals, gza);
            DynamicObject gz = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", gzaqFilter.toArray());

            //自定义维度
            String wbnra = (String) data.get("wbnr");
            QFilter wbnraqFilter = new QFilter("shownumber", QCP.equals, wbnra);
            DynamicObject wbnr = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", wbnraqFilter.toArray());


            //自定义维度
            String fyxa = (String) data.get("fyx");
            QFilter fyxaqFilter = new QFilter("shownumber", QCP.equals, fyxa);
            DynamicObject fyx = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", fyxaqFilter.toArray());


            // Gathers the period, the organization and all dimension members into one map under
            // fixed key names, so that a single argument carries them to Dataupdatehejs.
            Map<String, DynamicObject> dynamics = new HashMap<>();
            dynamics.put("kqBillingperiod", billingPeriod);  //对应的期间
            dynamics.put("org", org);   //组织
            dynamics.put("modelshownumber", modelshownumber); //模型
            dynamics.put("dataset", dataset);//数据集
            dynamics.put("versionmembertree", versionmembertree);//版本
            dynamics.put("dul", dul);  //度量
            dynamics.put("audittrialmembertree", audittrialmembertree); //审计
            dynamics.put("datatypemembertree", datatypemembertree);//数据类型
            dynamics.put("gw", gw);
            dynamics.put("gz", gz);
            dynamics.put("wbnr", wbnr);
            dynamics.put("fyx", fyx);
            dynamics.put("bperiodmembertree", bperiodmembertree);

            // The result replaces cashfluxByMonth again, so for CB001 the report uses figures that
            // have passed through both Dataupdates and Dataupdatehejs.
            cashfluxByMonth = CashfluxFormPlugin.Dataupdatehejs(cashfluxByMonth, dynamics);
        }

        //现金流预算数据
        Map<String, Map<String, BigDecimal>> ysactual = new HashMap<>();
        // Budget figures come back in the same month-to-subject shape as the actual ones, which
        // lets newactual read both with the same keys; the empty HashMap created above is simply
        // replaced.
        ysactual = CashfluxFormPlugin.getYsactual(Mobnumber, Orgnumber, bperiodmembertree, selectmaintain);

        String month = (String) data.get("month");
        // String.matches needs the whole value to match, so "1" to "9", "01" to "09" and "10" to
        // "12" pass, while "0", "13", " 3" or null are refused.
        if (month == null || !month.matches("0?[1-9]|1[0-2]")) {
            return CustomApiResult.fail("999", "参数month只能录入1-12");
        }
        // Month is passed on still as a string; newactual parses it, and a padded value such as
        // "05" parses to 5.
        Map<String, Map<String, Object>> reportgenerate = reportgenerate(cashfluxByMonth, Mobnumber, ysactual, month);
        jsonObject.put("data",reportgenerate);
        return CustomApiResult.success(reportgenerate);
    }

    /**
     * Builds the response as one row per scheme entry line that has a subject name, keyed by that
     * subject name. It loads the scheme again as full objects so the entry collection and each
     * line's seq can be read. If the number matches no scheme, the result is an empty map.
     */
    private Map<String, Map<String, Object>> reportgenerate(Map<String, Map<String, BigDecimal>> cashfluxByMonth, String selectnumber, Map<String, Map<String, BigDecimal>> ysactual, String month) {

        Map<String, Map<String, Object>> qtyMaps = new HashMap<>();
        QFilter qFilter = new QFilter("number", QCP.equals, selectnumber);
        // The entry seq is loaded because it is copied into each row; the HashMap result keeps no
        // order, so seq is what lets a caller sort the rows.
        DynamicObject[] selectmaintain = BusinessDataServiceHelper.load("kq_selectmaintain", "kq_entryentity.kq_expenseitemedit,kq_entryentity.kq_subjectsname,kq_entryentity.seq", qFilter.toArray());

        for (DynamicObject bill : selectmaintain) {
            //分录
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("kq_entryentity");

            for (int i = 0; i < entrys.size(); i++) {

                String subjectsname = entrys.get(i).getString("kq_subjectsname");
                String seq = entrys.get(i).getString("seq");
                // Entry lines with a null or empty subject name produce no row.
                if (subjectsname != null && !subjectsname.equals("")) {

                    Map<String, Object> subjectRow = newactual(subjectsname, cashfluxByMonth, ysactual,month,seq);

                    // Two entry lines with the same subject name get identical figures, and the
                    // later line's row replaces the earlier one, keeping the later seq.
                    qtyMaps.put(subjectsname, subjectRow);
                }
            }
        }

        return qtyMaps;
    }


    /**
     * Produces one report row for a subject: the twelve monthly budget and actual amounts, the
     * full-year budget total, and the budget and actual sums from January through the requested
     * month with their difference. A subject missing from a month's map counts as zero.
     */
    private Map<String, Object> newactual(String subjectsName, Map<String, Map<String, BigDecimal>> cashfluxByMonth, Map<String, Map<String, BigDecimal>> ysactual,String month,String seq) {
        //现金流发生额
        Map<String, BigDecimal> shujmap1 = cashfluxByMonth.get("1");
        Map<String, BigDecimal> shujmap2 = cashfluxByMonth.get("2");
        Map<String, BigDecimal> shujmap3 = cashfluxByMonth.get("3");
        Map<String, BigDecimal> shujmap4 = cashfluxByMonth.get("4");
        Map<String, BigDecimal> shujmap5 = cashfluxByMonth.get("5");
        Map<String, BigDecimal> shujmap6 = cashfluxByMonth.get("6");
        Map<String, BigDecimal> shujmap7 = cashfluxByMonth.get("7");
        Map<String, BigDecimal> shujmap8 = cashfluxByMonth.get("8");
        Map<String, BigDecimal> shujmap9 = cashfluxByMonth.get("9");
        Map<String, BigDecimal> shujmap10 = cashfluxByMonth.get("10");
        Map<String, BigDecimal> shujmap11 = cashfluxByMonth.get("11");
        Map<String, BigDecimal> shujmap12 = cashfluxByMonth.get("12");

        //预算数据
        Map<String, BigDecimal> ysshujmap1 = ysactual.get("1");
        Map<String, BigDecimal> ysshujmap2 = ysactual.get("2");
        Map<String, BigDecimal> ysshujmap3 = ysactual.get("3");
        Map<String, BigDecimal> ysshujmap4 = ysactual.get("4");
        Map<String, BigDecimal> ysshujmap5 = ysactual.get("5");
        Map<String, BigDecimal> ysshujmap6 = ysactual.get("6");
        Map<String, BigDecimal> ysshujmap7 = ysactual.get("7");
        Map<String, BigDecimal> ysshujmap8 = ysactual.get("8");
        Map<String, BigDecimal> ysshujmap9 = ysactual.get("9");
        Map<String, BigDecimal> ysshujmap10 = ysactual.get("10");
        Map<String, BigDecimal> ysshujmap11 = ysactual.get("11");
        Map<String, BigDecimal> ysshujmap12 = ysactual.get("12");


        Map<String, Object> qtyMaps = new HashMap<>();

        // getQuantity calls getOrDefault on the month map directly, so these lines need
        // cashfluxByMonth to hold all twelve keys "1" to "12". The arrays below use the
        // null-tolerant getValueOrDefault instead.
        BigDecimal qtym1 = getQuantity(shujmap1, subjectsName);
        BigDecimal qtym2 = getQuantity(shujmap2, subjectsName);
        BigDecimal qtym3 = getQuantity(shujmap3, subjectsName);
        BigDecimal qtym4 = getQuantity(shujmap4, subjectsName);
        BigDecimal qtym5 = getQuantity(shujmap5, subjectsName);
        BigDecimal qtym6 = getQuantity(shujmap6, subjectsName);
        BigDecimal qtym7 = getQuantity(shujmap7, subjectsName);
        BigDecimal qtym8 = getQuantity(shujmap8, subjectsName);
        BigDecimal qtym9 = getQuantity(shujmap9, subjectsName);
        BigDecimal qtym10 = getQuantity(shujmap10, subjectsName);
        BigDecimal qtym11 = getQuantity(shujmap11, subjectsName);
        BigDecimal qtym12 = getQuantity(shujmap12, subjectsName);


        // Same lookup on the budget side; yshej below adds all twelve, so the total is the
        // full-year budget whatever month was asked for.
        BigDecimal ysqtym1 = getQuantity(ysshujmap1, subjectsName);
        BigDecimal ysqtym2 = getQuantity(ysshujmap2, subjectsName);
        BigDecimal ysqtym3 = getQuantity(ysshujmap3, subjectsName);
        BigDecimal ysqtym4 = getQuantity(ysshujmap4, subjectsName);
        BigDecimal ysqtym5 = getQuantity(ysshujmap5, subjectsName);
        BigDecimal ysqtym6 = getQuantity(ysshujmap6, subjectsName);
        BigDecimal ysqtym7 = getQuantity(ysshujmap7, subjectsName);
        BigDecimal ysqtym8 = getQuantity(ysshujmap8, subjectsName);
        BigDecimal ysqtym9 = getQuantity(ysshujmap9, subjectsName);
        BigDecimal ysqtym10 = getQuantity(ysshujmap10, subjectsName);
        BigDecimal ysqtym11 = getQuantity(ysshujmap11, subjectsName);
        BigDecimal ysqtym12 = getQuantity(ysshujmap12, subjectsName);

        //预算合计
        BigDecimal yshej = ysqtym1.add(ysqtym2).add(ysqtym3).add(ysqtym4).add(ysqtym5).add(ysqtym6).add(ysqtym7).add(ysqtym8).add(ysqtym9).add(ysqtym10).add(ysqtym11).add(ysqtym12);

        // 提前计算所有必要数据
        BigDecimal[] cashFlows = new BigDecimal[12];
        // Both arrays hold the same per-month amounts as the qtym and ysqtym variables, indexed 0
        // for January to 11 for December, so the cumulative loop can stop at any month.
        BigDecimal[] budgets = new BigDecimal[12];

// 计算实际现金流数据
        for (int q = 1; q <= 12; q++) {
            // Keys are month numbers without padding, so this lookup only finds maps stored under
            // "1" to "12".
            Map<String, BigDecimal> cashFlux = cashfluxByMonth.get(String.valueOf(q)); // 将整数转为字符串作为键
            cashFlows[q - 1] = getValueOrDefault(cashFlux, subjectsName);
        }

// 计算预算数据
        for (int q = 1; q <= 12; q++) {
            Map<String, BigDecimal> budget = ysactual.get(String.valueOf(q)); // 将整数转为字符串作为键
            budgets[q - 1] = getValueOrDefault(budget, subjectsName);
        }

// 初始化累加器
        BigDecimal Noys = BigDecimal.ZERO; // 预算累计
        BigDecimal Nosj = BigDecimal.ZERO; // 实际累计

// 将 month 转换为月份索引
        int monthIndex = Integer.parseInt(month) - 1; // month 取 "1", "2", ..., "12"

// 根据 month 的值计算累计
        for (int s = 0; s <= monthIndex; s++) {
            // With month "3", monthIndex is 2, and the loop adds indexes 0, 1 and 2, so Noys and
            // Nosj cover January to March. If actual is 150 and budget is 120 over those months,
            // the difference below is 150 − 120 = 30; a negative value means actual fell below
            // budget.
            Noys = Noys.add(budgets[s]);
            Nosj = Nosj.add(cashFlows[s]);
        }

        //当期累计差异
        BigDecimal zxcy = Nosj.subtract(Noys);

        // These names are the response keys clients read. total is the full-year budget, while
        // budgets, actuals and difference are year-to-date through month.
        qtyMaps.put("seq", seq);//序号
        qtyMaps.put("total", yshej);//合计
        qtyMaps.put("budgets", Noys);//预算累计
        qtyMaps.put("actuals", Nosj);//实际累计
        qtyMaps.put("difference", zxcy);//当期差异
        qtyMaps.put("janbudget", ysqtym1);
        qtyMaps.put("janactual", qtym1);
        qtyMaps.put("febbudget", ysqtym2);
        qtyMaps.put("febactual", qtym2);
        qtyMaps.put("marbudget", ysqtym3);
        qtyMaps.put("maractual", qtym3);
        qtyMaps.put("aprbudget", ysqtym4);
        qtyMaps.put("apractual", qtym4);
        qtyMaps.put("maybudget", ysqtym5);
        qtyMaps.put("mayactual", qtym5);
        qtyMaps.put("junbudget", ysqtym6);
        qtyMaps.put("junactual", qtym6);
        qtyMaps.put("julbudget", ysqtym7);
        qtyMaps.put("julactual", qtym7);
        qtyMaps.put("augbudget", ysqtym8);
        qtyMaps.put("augactual", qtym8);
        qtyMaps.put("sepbudget", ysqtym9);
        qtyMaps.put("sepactual", qtym9);
        qtyMaps.put("octbudget", ysqtym10);
        qtyMaps.put("octactual", qtym10);
        qtyMaps.put("novbudget", ysqtym11);
        qtyMaps.put("novactual", qtym11);
        qtyMaps.put("decbudget", ysqtym12);
        qtyMaps.put("decactual", qtym12);
        return qtyMaps;
    }

    // 辅助方法：获取 Map 中的值，不存在时返回0

    private static BigDecimal getQuantity(Map<String, BigDecimal> map, String key) {
        // The map must not be null. A key present with a null value returns null rather than zero,
        // because getOrDefault substitutes the default only for absent keys.
        return map.getOrDefault(key, BigDecimal.ZERO);
    }

    /**
     * Writes one kq_log record whose number is the current time in milliseconds and whose content
     * is the given object, saving it immediately.
     */
    private static void createlogs(Object logs) {
        //新增日志
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("kq_log");
        //编码
        bill.set("number", new Date().getTime());
        //日志内容
        bill.set("kq_logsa", logs);

        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * 如果存在，则返回指定项的对应value,反之返回0
     */
    private BigDecimal getValueOrDefault(Map<String, BigDecimal> map, String key) {
        // Unlike getQuantity, this treats a null month map as all zeros, so a month absent from
        // the result maps yields zero amounts here.
        return (map != null) ? map.getOrDefault(key, BigDecimal.ZERO) : BigDecimal.ZERO;
    }


    /**
     * Returns the given organization number plus the lower-organization numbers listed on its
     * kq_orglevel record; only those listed entries are added, with no walk further down. With no
     * matching kq_orglevel record, the set holds just the given number.
     */
    private Set<String> getYsOrgNumbers(String orgnumber) {

        Set<String> orgNumbers = new HashSet<>();

        QFilter qFilter = new QFilter("number", QCP.equals, orgnumber);
        // Selecting an entry field makes the query return one flattened row per entry line, so
        // each row carries one lower organization.
        DynamicObjectCollection orgLevels = QueryServiceHelper.query("kq_orglevel", "number,name,kq_entryentity.kq_lowerorg.number", qFilter.toArray());

        //上级组织
        orgNumbers.add(orgnumber);

        for (DynamicObject bill : orgLevels) {

            //下级组织
            String number = bill.getString("kq_entryentity.kq_lowerorg.number");

            // The set drops duplicates, including a lower organization equal to the given number.
            orgNumbers.add(number);

        }


        return orgNumbers;
    }
}
