/*
 * Runs as a scheduled job that builds a cash flow workbook. It writes sheets for the selected
 * organisations whose ysbzfafp property matches the chosen detail category, uploads the file as an
 * attachment and reports its download URL back through custom feedback data. execute hands the job
 * parameter map to getPageAllData, which builds the header row. excel then loads the dimension
 * members, computes each sheet's rows through CashfluxFormPlugin helpers and writes the cells.
 * getPageAllData then names the file, uploads it via upload and parse, and forms the URL. All
 * inputs travel in that parameter map, and progress is reported in rising steps: 0, 1, 2, 3 to 97
 * per organisation, 98, 99.
 */
package kq.fi.em.formplugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The class declares no fields, so everything a run needs is read from the parameter map passed to
 * execute and handed down from method to method.
 */
public class ButtonapAbstractTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //设置进度条
     feedbackProgress(0, "已经进入任务执行环节，开始执行任务",null);

        // selectnmbers is the detail category code, of which CB001, GL001 and XS001 are the ones
        // the code tells apart. alldepartment holds the organisation numbers to export, and its
        // order sets the order of the sheets. A non-String selectnmbers fails here with
        // ClassCastException, while the list cast checks only that the value is a List.
        String selectnmbers = (String) map.get("selectnmbers");
        List<String> alldepartment = (List<String>) map.get("alldepartment");
        //获取页面所有数据放入N内存中
        Map pageAllData = getPageAllData(alldepartment ,selectnmbers,map);
        // Reached only after getPageAllData returns, which happens only once the attachment has
        // been uploaded; a failed upload throws KDBizException before this step.
        feedbackProgress(99, "准备下载导出附件",null);
        // The map handed to the caller holds one entry, url, the full download address built in
        // getPageAllData.
        feedbackCustomdata(pageAllData);
    }



    /**
     * 获取页面所有数据放入N内存中
     * @return 附件下载地址
     */
    public Map getPageAllData(List<String> alldepartment,String selectnmbers,Map<String, Object> map){
        // Builds the single header row, hands it to excel to produce the workbook, uploads the
        // result and returns a map whose only key is url.
        String url;
        //表头
        List listcaption = new ArrayList<>();
        // Row list for the workbook; here it receives only the header row, and excel copies it for
        // every sheet before adding data rows.
        List  list = new ArrayList();
        // ismo is the last month of the cumulative range as a decimal string, e.g. "3" labels the
        // columns 1-3 and makes excel add January to March. excel parses it with Integer.parseInt
        // and indexes twelve months by it, so non-numeric text or values above 12 throw there.
        String ismo=(String)map.get("ismo");
        // 29 captions: five summary columns, then a budget column and an actual column for each of
        // the twelve months. The value rows built in excel add their cells in exactly this order,
        // so both lists must change together.
        listcaption.add("明细分类");
        listcaption.add("年度合计");
        listcaption.add("1-"+ismo+"月预算数");
        listcaption.add("1-"+ismo+"月实际数");
        listcaption.add("预算执行差异");
        listcaption.add("1月预算");
        listcaption.add("1月实际");
        listcaption.add("2月预算");
        listcaption.add("2月实际");
        listcaption.add("3月预算");
        listcaption.add("3月实际");
        listcaption.add("4月预算");
        listcaption.add("4月实际");
        listcaption.add("5月预算");
        listcaption.add("5月实际");
        listcaption.add("6月预算");
        listcaption.add("6月实际");
        listcaption.add("7月预算");
        listcaption.add("7月实际");
        listcaption.add("8月预算");
        listcaption.add("8月实际");
        listcaption.add("9月预算");
        listcaption.add("9月实际");
        listcaption.add("10月预算");
        listcaption.add("10月实际");
        listcaption.add("11月预算");
        listcaption.add("11月实际");
        listcaption.add("12月预算");
        listcaption.add("12月实际");
        list.add(listcaption);

        // Returned to execute, which passes it on as custom feedback data.
        HashMap<String, Object> result=new HashMap<>();

        // Reported before excel runs; excel continues from 2 and keeps its per-organisation steps
        // between 3 and 97.
        feedbackProgress(1, "附件行名称创建完成",null);
        //编辑EXCEL内部数据
        XSSFWorkbook workbook = excel(list,alldepartment,selectnmbers,map);

        // The main organisation is loaded here only to put its name into the file name; excel
        // loads it separately for its own use.
        Long mainOrgId=(Long)map.get("org");   //主组织
        QFilter mainOrgFilter=new QFilter("id","=",mainOrgId);
        DynamicObject mainOrg = BusinessDataServiceHelper.loadSingle("epm_entitymembertree", mainOrgFilter.toArray());

        String typename="";
        // Maps the category code to the label appended to the file name; any other code leaves the
        // label empty, so the file is named after the organisation alone.
        if ( selectnmbers.equals("CB001") ) {
            typename = "项目费用";
        } else if ( selectnmbers.equals("GL001") ) {
            typename = "管理费用";
        } else if ( selectnmbers.equals("XS001") ) {
            typename = "销售费用";
        }

        // upload adds a year-month stamp and .xlsx to this name, so exports for the same
        // organisation and category within one month get the same file name.
        String path=upload("现金流量表-"+mainOrg.getString("name")+typename,workbook);
        // upload catches every exception from writing or uploading and returns an empty string, so
        // this check is the only place a failed export surfaces.
        if (path == null || path.isEmpty()) {//附件未生成时任务失败，不返回无效的下载地址
            throw new KDBizException("导出附件生成失败！");
        }
        feedbackProgress(98, "附件URL生成完毕",null);
        //导出EXCEL 附件
         url=RequestContext.get().getClientFullContextPath() + "/attachment/download.do?path=" + path;
        // The path is put into the query string exactly as the file service returned it, after the
        // client's full context path and attachment/download.do.
        result.put("url",url);

        return  result;
    }

    //导出EXCEL
    private XSSFWorkbook excel(List<List<String>> excel, List<String> alldepartment, String selectnmber, Map<String, Object> maps) {
        // Loads the detail-category entries and each dimension member whose id the map carries,
        // then works out which organisations carry a matching ysbzfafp value. For each
        // organisation, in alldepartment order, it pulls monthly cash flow and budget-document
        // figures, computes one row per entry and writes all rows with numeric cells shown to two
        // decimals. The excel argument must be an ArrayList because it is cloned through that
        // cast.
        XSSFWorkbook workbook = new XSSFWorkbook();  //工作簿
        // 选取维护界面 明细分类
        QFilter qFilteras = new QFilter("number", "=", selectnmber);
        // Selects the entry rows of the detail-category setting whose number equals the code; the
        // result is flat, one row per entry, and is passed unchanged to getCashflux and
        // getYsactual.
        DynamicObjectCollection selectmaintain = QueryServiceHelper.query("kq_selectmaintain",
                "kq_entryentity.kq_expenseitemedit,kq_entryentity.kq_subjectsname,kq_entryentity.kq_expenseitemedit.number," +
                        "kq_model.shownumber,kq_dataset.number,kq_versionmembertree.number,kq_entryentity.seq,kq_dul.number," +
                        "kq_audittrialmembertree.number,kq_datatypemembertree.number,kq_entryentity.kq_basedatafield.number,kq_entryentity.kq_gw.number," +
                        "kq_entryentity.kq_gz.number,kq_entryentity.kq_wbnr.number,kq_entryentity.kq_fyx.number", qFilteras.toArray());
        // Filled by the organisation loop below: orgnames maps number to display name for sheet
        // names and progress text, orgids maps id to number, and ysbzfafps collects the numbers
        // that pass the category check.
        Map<String, String> orgnames = new HashMap<>();   //存储组织和名称
        Map<Long, String> orgids = new HashMap<>();
        Set<String> ysbzfafps = new HashSet<>();     //存储组织
        //组织过滤
        QFilter qFilter = new QFilter("number", "in", alldepartment);
        // Loads the organisation members whose number is in alldepartment, with their property
        // entries. A number with no member is still visited by the main loop but never passes the
        // ysbzfafp check, so it gets no sheet.
        DynamicObject[] entitymembertrees = BusinessDataServiceHelper.load("epm_entitymembertree",
                "id,number,name,propertyentry,propertyentry.propertyvalue", qFilter.toArray());
        // Each dimension member below is loaded by the id stored in maps under the same key it is
        // later stored under in dynamics.
        Long kqBillingperioda=(Long)maps.get("kqBillingperiod"); //计费期间
        QFilter kqBillingperiodaqFilter=new QFilter("id","=",kqBillingperioda);
        DynamicObject kqBillingperiod = BusinessDataServiceHelper.loadSingle("kq_billingperiod", kqBillingperiodaqFilter.toArray());

        Long mainOrgId=(Long)maps.get("org");   //主组织
        QFilter mainOrgFilter=new QFilter("id","=",mainOrgId);
        DynamicObject mainOrg = BusinessDataServiceHelper.loadSingle("epm_entitymembertree", mainOrgFilter.toArray());

        Long modelshownumbera=(Long)maps.get("modelshownumber");
        QFilter modelshownumberaqFilter=new QFilter("id","=",modelshownumbera);
        DynamicObject modelshownumber = BusinessDataServiceHelper.loadSingle("epm_model", modelshownumberaqFilter.toArray());

        Long dataseta=(Long)maps.get("dataset");
        QFilter datasetaqFilter=new QFilter("id","=",dataseta);
        DynamicObject dataset = BusinessDataServiceHelper.loadSingle("eb_dataset", datasetaqFilter.toArray());

        Long versionmembertreea=(Long)maps.get("versionmembertree");
        QFilter versionmembertreeaqFilter=new QFilter("id","=",versionmembertreea);
        DynamicObject versionmembertree = BusinessDataServiceHelper.loadSingle("epm_versionmembertree", versionmembertreeaqFilter.toArray());

        Long dula=(Long)maps.get("dul");
        QFilter dulaqFilter=new QFilter("id","=",dula);
        DynamicObject dul = BusinessDataServiceHelper.loadSingle("epm_metricmembertree", dulaqFilter.toArray());

        Long audittrialmembertreea=(Long)maps.get("audittrialmembertree");
        QFilter audittrialmembertreeaqFilter=new QFilter("id","=",audittrialmembertreea);
        DynamicObject audittrialmembertree = BusinessDataServiceHelper.loadSingle("epm_audittrialmembertree", audittrialmembertreeaqFilter.toArray());

        Long datatypemembertreea=(Long)maps.get("datatypemembertree");
        QFilter datatypemembertreeaqFilter=new QFilter("id","=",datatypemembertreea);
        DynamicObject datatypemembertree = BusinessDataServiceHelper.loadSingle("epm_datatypemembertree", datatypemembertreeaqFilter.toArray());

        Long gwa=(Long)maps.get("gw");
        QFilter gwaqFilter=new QFilter("id","=",gwa);
        DynamicObject gw = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", gwaqFilter.toArray());

        Long gza=(Long)maps.get("gz");
        QFilter gzaqFilter=new QFilter("id","=",gza);
        DynamicObject gz = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", gzaqFilter.toArray());

        Long wbnra=(Long)maps.get("wbnr");
        QFilter wbnraqFilter=new QFilter("id","=",wbnra);
        DynamicObject wbnr = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", wbnraqFilter.toArray());

        Long fyxa=(Long)maps.get("fyx");
        QFilter fyxaqFilter=new QFilter("id","=",fyxa);
        DynamicObject fyx = BusinessDataServiceHelper.loadSingle("epm_userdefinedmembertree", fyxaqFilter.toArray());

        Long bperiodmembertreea=(Long)maps.get("bperiodmembertree");
        QFilter bperiodmembertreeaqFilter=new QFilter("id","=",bperiodmembertreea);
        DynamicObject bperiodmembertree = BusinessDataServiceHelper.loadSingle("epm_bperiodmembertree", bperiodmembertreeaqFilter.toArray());

        // Apart from kqBillingperiod, passed to getCashflux, and bperiodmembertree, passed to
        // getYsactual, these members reach the calculation only through this map. Only
        // Dataupdatehejs reads it, and only for CB001.
        Map<String,DynamicObject> dynamics=new HashMap<>();
        dynamics.put("kqBillingperiod",kqBillingperiod);
        dynamics.put("org",mainOrg);
        dynamics.put("modelshownumber",modelshownumber);
        dynamics.put("dataset",dataset);
        dynamics.put("versionmembertree",versionmembertree);
        dynamics.put("dul",dul);
        dynamics.put("audittrialmembertree",audittrialmembertree);
        dynamics.put("datatypemembertree",datatypemembertree);
        dynamics.put("gw",gw);
        dynamics.put("gz",gz);
        dynamics.put("wbnr",wbnr);
        dynamics.put("fyx",fyx);
        dynamics.put("bperiodmembertree",bperiodmembertree);
        String ismo=(String) maps.get("ismo");

         feedbackProgress(2, "数据准备中...",null);
        // 1-based position in alldepartment, used for the progress percentage and as the fallback
        // name of an organisation whose name is unknown.
        int orgIndex=1;
        //找出属性 ysbzfafp 符合当前明细类型的组织
        for (DynamicObject org : entitymembertrees) {
            Long id = org.getLong("id");
            String number = org.getString("number");
            String name = org.getString("name");
            orgids.put(id,number);
            orgnames.put(number, name);
            // Scans the property entries for the first one whose property number is ysbzfafp;
            // entries without a property value or property are passed over by the null checks.
            DynamicObjectCollection propertyValueEntity = org.getDynamicObjectCollection("propertyentry");
            for (DynamicObject valueObj : propertyValueEntity) {
                DynamicObject propertyvalue = valueObj.getDynamicObject("propertyvalue");
                DynamicObject property = propertyvalue == null ? null : propertyvalue.getDynamicObject("property");
                if (property!=null) {
                    if ("ysbzfafp".equals(property.getString("number"))) {
                        String propertynumber = propertyvalue.getString("number");
                        if (propertynumber!=null){
                            // Each category accepts five property values: glxsxm qualifies for all
                            // three, glxs for GL001 and XS001, glxm for GL001 and CB001, and xsxm
                            // for XS001 and CB001. The three ifs are not chained, but the codes
                            // exclude each other, so at most one applies.
                            if (selectnmber.equals("GL001")){
                                if (propertynumber.equals("fa01")||propertynumber.equals("glsj")||propertynumber.equals("glxs")||
                                        propertynumber.equals("glxm")||propertynumber.equals("glxsxm")){
                                    ysbzfafps.add(number);
                                }
                            } if (selectnmber.equals("XS001")){
                                if (propertynumber.equals("fa02")||propertynumber.equals("xssj")||propertynumber.equals("glxs")||
                                        propertynumber.equals("xsxm")||propertynumber.equals("glxsxm")){
                                    ysbzfafps.add(number);
                                }
                            } if (selectnmber.equals("CB001")){
                                if (propertynumber.equals("fa10")||propertynumber.equals("xmsj")||propertynumber.equals("glxm")||
                                        propertynumber.equals("xsxm")||propertynumber.equals("glxsxm")){
                                    ysbzfafps.add(number);
                                }
                            }
                        }
                        // Stops at the first ysbzfafp entry whether or not its value qualified, so
                        // a later ysbzfafp entry on the same organisation is never considered.
                        break;
                    }
                }
            }
        }

        // Maps entry seq to the subject name shown in the first column; when a seq repeats, the
        // last name read wins.
        Map<Long,String> selectmaintainmaps=new HashMap<>();

        //明细选取维护设置
        for (DynamicObject bill : selectmaintain) {
            Long seq = bill.getLong("kq_entryentity.seq");
            String name = bill.getString("kq_entryentity.kq_subjectsname");
            selectmaintainmaps.put(seq,name);
        }

        // Index of the next sheet to name; it advances with each named sheet so that setSheetName
        // targets the sheet just created.
        int seq = 0;

        //遍历所有组织
        for (String orgnumber : alldepartment) {
            String progressName=orgnames.get(orgnumber);
            if (progressName==null){
                progressName="组织"+orgIndex;
            }
            //动态进度条

            int length = alldepartment.size();
            // Integer percentage of organisations visited so far, e.g. the 1st of 50 gives 2 and
            // is raised to 3, the 2nd of 4 gives 50, and the 4th of 4 gives 100 and is capped at
            // 97. Exactly 97 matches none of the three branches and sends no update.
            int percent = orgIndex * 100 / length;
            if (percent<3 ){
                feedbackProgress(3, progressName+"数据生成中",null);
            }else if (percent<97 ){
                feedbackProgress(percent, progressName+"数据生成中",null);
            } else if (percent>97) {
                feedbackProgress(97, progressName+"数据生成中",null);
            }
            // Advanced before the filter below, so skipped organisations still count towards
            // progress.
            orgIndex++;
            // Only organisations that passed the ysbzfafp check get a sheet.
            if (!ysbzfafps.contains(orgnumber)){
                continue;
            }
            //获取 主体下的所有子级组织
            Set<String> lowerOrgnumbers = CashfluxFormPlugin.alldepartment(orgnumber);
            XSSFSheet sheet = workbook.createSheet();

            //创建Excel页名
            String orgName=orgnames.get(orgnumber);
            if (orgName==null){
                continue;
            }
            // Strips ASCII and full-width parentheses, asterisk, plus, hyphen and the 、 mark, e.g.
            // Org-A(2) becomes OrgA2.
            String regex = "[()*+\\-、（）]";
             String sheetName = orgName.replaceAll(regex, "");
                workbook.setSheetName(seq, sheetName);//为工作表命名
            seq++;
            sheet.setDefaultColumnWidth(20);   //设置所有列宽度一致

            //获取现金流量预算现金流数据
            Map<String, Map<String, BigDecimal>> getcasjflux = CashfluxFormPlugin.getCashflux(kqBillingperiod, selectnmber, lowerOrgnumbers, selectmaintain);
            //数据更新
            getcasjflux =CashfluxFormPlugin.Dataupdates(getcasjflux, selectnmber);
            // Only CB001 data gets the extra pass through Dataupdatehejs, which receives the
            // dimension members collected in dynamics.
            if (selectnmber.equals("CB001")) {
                getcasjflux = CashfluxFormPlugin.Dataupdatehejs(getcasjflux, dynamics);
            }
            //获取预算单据实际数
            Map<String, Map<String, BigDecimal>> ysactual = new HashMap<>();
            // Budget-document figures are fetched for the organisation's own number, while the
            // cash flow figures above cover every number returned by
            // CashfluxFormPlugin.alldepartment. Both results are keyed by month "1" to "12", then
            // by subject name.
            ysactual = CashfluxFormPlugin.getYsactual(selectnmber, orgnumber, bperiodmembertree, selectmaintain);
            //把1月到12月数据都存到集合中
            //现金流量表 数据
            Map<String, BigDecimal> shujmap1 = getcasjflux.get("1");
            Map<String, BigDecimal> shujmap2 = getcasjflux.get("2");
            Map<String, BigDecimal> shujmap3 = getcasjflux.get("3");
            Map<String, BigDecimal> shujmap4 = getcasjflux.get("4");
            Map<String, BigDecimal> shujmap5 = getcasjflux.get("5");
            Map<String, BigDecimal> shujmap6 = getcasjflux.get("6");
            Map<String, BigDecimal> shujmap7 = getcasjflux.get("7");
            Map<String, BigDecimal> shujmap8 = getcasjflux.get("8");
            Map<String, BigDecimal> shujmap9 = getcasjflux.get("9");
            Map<String, BigDecimal> shujmap10 = getcasjflux.get("10");
            Map<String, BigDecimal> shujmap11 = getcasjflux.get("11");
            Map<String, BigDecimal> shujmap12 = getcasjflux.get("12");
            // 预算单据实际数
            Map<String,BigDecimal> ysshujmap1 = ysactual.get("1");
            Map<String,BigDecimal> ysshujmap2 = ysactual.get("2");
            Map<String,BigDecimal> ysshujmap3 = ysactual.get("3");
            Map<String,BigDecimal> ysshujmap4 = ysactual.get("4");
            Map<String,BigDecimal> ysshujmap5 = ysactual.get("5");
            Map<String,BigDecimal> ysshujmap6 = ysactual.get("6");
            Map<String,BigDecimal> ysshujmap7 = ysactual.get("7");
            Map<String,BigDecimal> ysshujmap8 = ysactual.get("8");
            Map<String,BigDecimal> ysshujmap9 = ysactual.get("9");
            Map<String,BigDecimal> ysshujmap10 = ysactual.get("10");
            Map<String,BigDecimal> ysshujmap11 = ysactual.get("11");
            Map<String,BigDecimal> ysshujmap12 = ysactual.get("12");

            // Shallow copy of the row list, so each sheet starts with only the shared header row;
            // adding to excel itself would carry every earlier organisation's rows into later
            // sheets.
            List<List<String>> copiedList = (ArrayList) ((ArrayList) excel).clone();

            //把每个月的数据取出来 计算出每行的值
            for (int i=1;i<=selectmaintainmaps.size();i++) {
                // Rows are read by seq from 1 to the number of entries, so they appear in seq
                // order and rely on seqs running from 1 without gaps; a missing seq gives a null
                // subject name.
                String selectma = selectmaintainmaps.get((long)i);

                //现金流量表
                BigDecimal qtym1 = getQuantity(shujmap1, selectma);
                BigDecimal qtym2 = getQuantity(shujmap2, selectma);
                BigDecimal qtym3 = getQuantity(shujmap3, selectma);
                BigDecimal qtym4 = getQuantity(shujmap4, selectma);
                BigDecimal qtym5 = getQuantity(shujmap5, selectma);
                BigDecimal qtym6 = getQuantity(shujmap6, selectma);
                BigDecimal qtym7 = getQuantity(shujmap7, selectma);
                BigDecimal qtym8 = getQuantity(shujmap8, selectma);
                BigDecimal qtym9 = getQuantity(shujmap9, selectma);
                BigDecimal qtym10 = getQuantity(shujmap10, selectma);
                BigDecimal qtym11 = getQuantity(shujmap11, selectma);
                BigDecimal qtym12 = getQuantity(shujmap12, selectma);

                //预算单据-实际数
                BigDecimal ysqtym1 =getQuantity(ysshujmap1,selectma);
                BigDecimal ysqtym2 =getQuantity(ysshujmap2,selectma);
                BigDecimal ysqtym3 =getQuantity(ysshujmap3,selectma);
                BigDecimal ysqtym4 =getQuantity(ysshujmap4,selectma);
                BigDecimal ysqtym5 =getQuantity(ysshujmap5,selectma);
                BigDecimal ysqtym6 =getQuantity(ysshujmap6,selectma);
                BigDecimal ysqtym7 =getQuantity(ysshujmap7,selectma);
                BigDecimal ysqtym8 =getQuantity(ysshujmap8,selectma);
                BigDecimal ysqtym9 =getQuantity(ysshujmap9,selectma);
                BigDecimal ysqtym10 =getQuantity(ysshujmap10,selectma);
                BigDecimal ysqtym11 =getQuantity(ysshujmap11,selectma);
                BigDecimal ysqtym12 =getQuantity(ysshujmap12,selectma);

                // Annual total: the sum of all twelve budget-document figures.
                BigDecimal yshej= ysqtym1.add(ysqtym2).add(ysqtym3).add(ysqtym4).add(ysqtym5)
                        .add(ysqtym6).add(ysqtym7).add(ysqtym8).add(ysqtym9).add(ysqtym10).add(ysqtym11).add(ysqtym12);

                //1-12月现金流量
                BigDecimal[] cashFlows = new BigDecimal[12];
                //1-12月份 预算单据实际数
                BigDecimal[] budgets = new BigDecimal[12];
                //1-12月现金流量
                for (int q = 1; q <= 12; q++) {
                    // cashFlows and budgets hold the same monthly figures as the qtym and ysqtym
                    // variables, indexed from 0 for January, with a missing month read as zero;
                    // only the cumulative sums use them.
                    Map<String, BigDecimal> cashFlux = getcasjflux.get(String.valueOf(q));
                    cashFlows[q - 1] = getValueOrDefault(cashFlux, selectma);
                }
                //预算单据实际数 1月-12月
                for (int q = 1; q <= 12; q++) {
                    Map<String, BigDecimal> budget = ysactual.get(String.valueOf(q));
                    budgets[q - 1] = getValueOrDefault(budget, selectma);
                }


              BigDecimal Noys = BigDecimal.ZERO;  //累计（1-X月）预算数
              BigDecimal Nosj = BigDecimal.ZERO;  //累计（1-X月）现金流量
                int monthIndex = Integer.parseInt(ismo) - 1;

              //累计（1-X月）x月份 获取数
                for (int s = 0; s <= monthIndex; s++) {
                    // Adds months 1 to ismo inclusive, e.g. ismo "3" sums indices 0 to 2. With
                    // budgets 100, 200, 300 and cash flows 90, 210, 250 this gives Noys 600 and
                    // Nosj 550. An ismo of "0" leaves both at zero.
                    Noys =Noys.add( budgets[s] );
                    Nosj =Nosj.add( cashFlows[s]);
                }
                // Execution difference is cumulative cash flow minus cumulative budget, so the
                // example above gives 550 - 600 = -50.
                BigDecimal zxcy =Nosj.subtract(Noys);


        // Cells follow the caption order: subject name, annual total, cumulative budget,
        // cumulative cash flow and difference. Then, for each month, comes the budget-document
        // figure under the budget caption, followed by the cash flow figure under the actual
        // caption.
        List listvalue =new ArrayList();
                listvalue.add(selectma);
                // Each amount is rounded half up to two places and stored as text, e.g. 12.345
                // becomes "12.35"; the writing loop below turns these strings back into numbers.
                listvalue.add(yshej.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(Noys.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(Nosj.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(zxcy.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym1.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym1.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym2.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym2.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym3.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym3.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym4.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym4.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym5.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym5.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym6.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym6.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym7.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym7.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym8.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym8.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym9.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym9.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym10.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym10.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym11.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym11.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(ysqtym12.setScale(2, RoundingMode.HALF_UP).toString());
                listvalue.add(qtym12.setScale(2, RoundingMode.HALF_UP).toString());
                // The finished row goes into this sheet's copy only.
                copiedList.add(listvalue);
            }

            /*数据赋值*/
            /*cell格式存储*/
            XSSFCellStyle billStyle = workbook.createCellStyle();    //bil单据列样式
            // The 15-point font is attached only to numberStyle; text cells, such as captions and
            // subject names, use billStyle, which gets no font or format here.
            XSSFFont billFont = workbook.createFont(); //bill字体样式
            billFont.setFontName("黑体");  //bill字体
            billFont.setFontHeight(15.0);  //bill字体大小
            XSSFCellStyle numberStyle = workbook.createCellStyle();   //保留二位小数
            //设置数字列样式
            numberStyle.setDataFormat(workbook.createDataFormat().getFormat("0.00"));
            numberStyle.setFont(billFont);
            // Row index equals position in copiedList, so row 0 is the header and data rows follow
            // in seq order; each sheet creates its own style objects.
            for (int i = 0; i < copiedList.size(); i++) {
                workbook.createDataFormat();
                XSSFRow nrow = sheet.createRow(i);
                for (int u = 0; u < copiedList.get(i).size(); u++) {
                    XSSFCell ncell = nrow.createCell(u);
                    String cellValue = copiedList.get(i).get(u);
                    //处理数字类型两个小数点
                    boolean isnum = isNumeric(cellValue);
                    // Any text that parses as a double becomes a numeric cell with two-decimal
                    // display, including a subject name made only of digits; everything else is
                    // written as a string.
                    if (isnum) {
                        ncell.setCellStyle(numberStyle);
                        ncell.setCellValue(Double.parseDouble(cellValue));
                    } else {
                        ncell.setCellStyle(billStyle);
                        ncell.setCellValue(cellValue);

                    }
                }
            }
        }
        // Returned even when no organisation qualified, in which case the workbook has no sheets.
        return workbook;
    }
    /**
     * 判断字符串是否可以转换为double型；
     */
    public static boolean isNumeric(String str) {
        // Null counts as non-numeric; otherwise the answer is whatever Double.parseDouble accepts,
        // which includes surrounding spaces, exponent forms such as 1e3, and NaN or Infinity.
        if (str == null) {
            return false;
        }
        try {
            // The parsed value is discarded; only whether parsing throws matters.
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Returns zero both for a null map and for an absent key, so a month missing from a result map
     * reads as zero.
     */
    private BigDecimal getValueOrDefault(Map<String, BigDecimal> map, String key) {
        // 空条件防护
        return map != null ? map.getOrDefault(key, BigDecimal.ZERO) : BigDecimal.ZERO;
    }

    /**
     * Unlike getValueOrDefault this expects a non-null map and returns zero only for an absent
     * key.
     */
    private static BigDecimal getQuantity(Map<String, BigDecimal> map, String key) {
        return map.getOrDefault(key, BigDecimal.ZERO);
    }


    /**
     * Writes the workbook to memory and uploads it through the attachment file service, returning
     * the stored path. Any exception is printed and swallowed, leaving the empty string that
     * getPageAllData checks for.
     */
    private String upload(String entityName, XSSFWorkbook workbook) {
        // Year-month stamp, so the file name ends in six digits followed by .xlsx.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        String fileName = entityName + sdf.format(new Date()) + ".xlsx";
        // Location under /offices/ handed to the file service together with the bare file name.
        String pathName = "/offices/" + fileName;
        String path = "";
        try {
            // Must be a ByteArrayOutputStream, because parse casts it back to read the bytes.
            OutputStream outputStream = new ByteArrayOutputStream();
            workbook.write(outputStream);

            InputStream inputStream = this.parse(outputStream);
            FileService fs = FileServiceFactory.getAttachmentFileService();
            // The path returned by the service, not pathName, is what ends up in the download URL.
            path = fs.upload(new FileItem(fileName,pathName, inputStream));


        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
          return path;

    }

    /**
     * Copies the written bytes into a new in-memory input stream; any OutputStream other than a
     * ByteArrayOutputStream throws ClassCastException at the cast.
     */
    public ByteArrayInputStream parse(OutputStream out ) throws Exception{
        ByteArrayOutputStream baos = (ByteArrayOutputStream)out;
        ByteArrayInputStream swapStream = new ByteArrayInputStream(baos.toByteArray());
        return swapStream;
    }


}
