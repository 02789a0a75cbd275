/*
 * Checks the cash-flux report's two Excel exports and its month-actual drill-down. The @BeforeAll
 * step runs d-cashflux.json twice. The first run gives the shared report. The second run adds a
 * property value to organization index 2 and uses a custom event list, giving cb001. Both reports
 * are read by the tests that follow and must stay unmodified. Exported workbooks are found through
 * the "openUrl" items the view recorded, read back through the attachment file service and parsed
 * with Apache POI. The last tests rerun the scenario to cover exports with no post selected and
 * the empty billing period message.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;
import kd.bos.fileservice.FileServiceFactory;

/** D5–D7 导出与联查 */
class CashfluxButtonapFormPluginTest {
    /**
     * Month prefixes in column order; field names are built as "kq_" plus a prefix plus "budget"
     * or "actual".
     */
    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
    /**
     * Report of the default scenario run, shared by all tests.
     */
    private static JSONObject report;
    /**
     * Report of the CB001 run built in run().
     */
    private static JSONObject cb001;

    @BeforeAll
    static void run() {
        report = Scenarios.run(Scenarios.load("d-cashflux.json"));
        // CB001：一分公司按蓝盛分摊管理费，先全部导出，再导出分摊管理费一行
        JSONObject scenario = Scenarios.load("d-cashflux.json");
        // The added property value has property number spzlsr, and the CB001 expectations below
        // depend on it.
        scenario.getJSONObject("data").getJSONArray("epm_entitymembertree").getJSONObject(2).getJSONArray("propertyentry")
                .add(JSON.parseObject("{propertyvalue: {$entity: 'epm_propertyvalue', id: 803, name: '蓝盛', property: {number: 'spzlsr'}}}"));
        // The events select tree node 202, run the query, export all, pick the kq_classify cell of
        // row 2, and then export that one subject.
        cb001 = Scenarios.run(scenario, "events", JSON.parseArray("[{treeNode: 202}, {click: 'kq_query'}, {click: 'kq_buttonap'},"
                + " {cell: 'kq_classify', row: 2}, {click: 'kq_buttonap1'}]"));
    }

    /** 关闭回调打开的第 n 个地址所指的工作簿 */
    private static XSSFWorkbook opened(int n) throws Exception {
        return opened(report, n);
    }

    /**
     * n is the position among the openUrl items in the order the view recorded them. The file path
     * is everything after "path=": indexOf gives the start of "path=", and adding 5 skips its five
     * characters.
     */
    private static XSSFWorkbook opened(JSONObject report, int n) throws Exception {
        String url = CashfluxFormPluginTest.told(report, "openUrl").getString(n);
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url.substring(url.indexOf("path=") + 5))) {
            // XSSFWorkbook reads the whole stream in its constructor, which is why the stream can
            // close on return while the workbook stays usable.
            return new XSSFWorkbook(in);
        }
    }

    /**
     * Reads a numeric cell; POI throws for a text cell, so every checked column must have been
     * written as a number.
     */
    private static double number(Row row, int cell) {
        Cell c = row.getCell(cell);
        return c.getNumericCellValue();
    }

    @Test
    void exportAllWritesOneSheetPerOrgMatchingTheReport() throws Exception {
        // try-with-resources closes each workbook after its assertions.
        try (XSSFWorkbook book = opened(0)) {
            Sheet sheet = book.getSheet("总部");
            JSONArray rows = report.getJSONObject("model").getJSONArray("kq_entryentity");
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Model row i lands on sheet row i + 1, because sheet row 0 holds the header.
                Row line = sheet.getRow(i + 1);
                assertEquals(row.getString("kq_classify"), line.getCell(0).getStringCellValue());
                assertEquals(row.getDoubleValue("kq_total"), number(line, 1));
                assertEquals(row.getDoubleValue("kq_difference"), number(line, 4));
                // From column 5 on, budget and actual alternate by month; for March (m = 2),
                // budget is column 9 and actual is column 10.
                for (int m = 0; m < 12; m++) {
                    assertEquals(row.getDoubleValue("kq_" + MONTHS[m] + "budget"), number(line, 5 + 2 * m));
                    assertEquals(row.getDoubleValue("kq_" + MONTHS[m] + "actual"), number(line, 6 + 2 * m));
                }
            }
            // Column 6 is January actual (6 + 2 × 0) on the branch sheet's row 2.
            assertEquals(100.0, number(book.getSheet("一分公司").getRow(2), 6));
        }
        try (XSSFWorkbook book = opened(cb001, 0)) {
            // In the CB001 export, column 6 of the branch's row 3 is January actual again.
            assertEquals(68.9, number(book.getSheet("一分公司").getRow(3), 6));
        }
    }

    @Test
    void exportOneSubjectListsItPerOrg() throws Exception {
        try (XSSFWorkbook book = opened(1)) {
            Sheet sheet = book.getSheet("差旅费");
            assertEquals("总部", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(300.0, number(sheet.getRow(1), 4));
            assertEquals("一分公司", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals(100.0, number(sheet.getRow(2), 4));
        }
        try (XSSFWorkbook book = opened(cb001, 1)) {
            // 1 月 68.9 + 2 月 103.35
            assertEquals(172.25, number(book.getSheet("分摊管理费").getRow(1), 4));
        }
    }

    @Test
    void exportsRunWithoutPostAndNeedBillingPeriod() {
        // 没选岗位：两种导出照常；账期清空：导出与联查都提示账期不能为空
        JSONObject scenario = Scenarios.load("d-cashflux.json");
        scenario.getJSONObject("run").getJSONObject("data").remove("kq_gw");
        JSONObject noPost = Scenarios.run(scenario, "events", JSON.parseArray("[{treeNode: 201}, {click: 'kq_query'}, {click: 'kq_buttonap'},"
                + " {cell: 'kq_classify', row: 1}, {click: 'kq_buttonap1'}]"));
        // Both exports still ran with kq_gw removed, so exactly two openUrl items are recorded.
        assertEquals(2, CashfluxFormPluginTest.told(noPost, "openUrl").size());
        // Each of the three final events runs after the billing period is set to null; the event
        // text is passed as the assertion message, so a failure names the case that broke.
        for (String last : new String[] {"{click: 'kq_buttonap'}", "{click: 'kq_buttonap1'}", "{hyperlink: 'kq_janactual', row: 1}"}) {
            JSONObject report = Scenarios.run(Scenarios.load("d-cashflux.json"), "events", JSON.parseArray("[{treeNode: 201}, {click: 'kq_query'},"
                    + " {cell: 'kq_classify', row: 1}, {set: 'kq_billingperiod', value: null}, " + last + "]"));
            assertEquals("账期不能为空！", report.getJSONObject("error").getString("message"), last);
        }
    }

    @Test
    void monthActualOpensMiddleBillsOfOrgsItemAndMonth() {
        JSONObject shown = CashfluxFormPluginTest.told(report, "showForm").getJSONObject(0);
        assertEquals("kq_cashflowmiddlebill", shown.getString("billFormId"));
        String filter = shown.getJSONArray("filters").getString(0);
        // The filter text is also the failure message. It must list both E100 and its subordinate
        // E110, expense item id 32, and January's range from the 1st to the 31st.
        assertTrue(filter.contains("kq_entitymembertree.number in") && filter.contains("E100") && filter.contains("E110"), filter);
        assertTrue(filter.contains("kq_expenseitemedit.id = 32") && filter.contains("Jan 01 00:00:00") && filter.contains("Jan 31"), filter);
    }
}
