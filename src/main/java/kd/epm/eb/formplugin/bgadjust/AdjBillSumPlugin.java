/*
 * Keeps three per-row totals on an entry grid in step with nineteen numbered amounts in each of
 * three groups, and clears the business-changed marks on those totals and related fields before
 * the form closes. The amount method does all the totalling: every hook calls it, and it rewrites
 * all three totals on every row, not just the row that changed. The hooks are edits to any of the
 * 57 numbered amount fields, the copy-row and delete-entry operations, copying data and binding
 * data. beforeClosed works apart from amount, resetting change flags for a key list on each entry
 * collection of the model's data entity. The plugin keeps no fields of its own; every value lives
 * in the form model.
 */
package kd.epm.eb.formplugin.bgadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description:调剂数总计插件
 */
public class AdjBillSumPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * Before the form closes, builds a list of property keys and, on every row of every entry
     * collection, marks each listed property that the entry type actually has as not
     * business-changed.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The three total fields are always in the list, even when the grid control cannot be
        // found.
        List<String> propKeys = new ArrayList<>();
        propKeys.add("kq_adjbudgetsum");
        propKeys.add("kq_adjadjustsum");
        propKeys.add("kq_adjfinalsum");

        // When no control has this key, only the three totals are cleared; the column keys and the
        // numbered keys below are added only when the grid exists.
        EntryGrid entryGrid = getControl("kq_entryentity");
        if(entryGrid != null){
            List<Control> items = entryGrid.getItems();
            // Every column key of the grid is added, so the list may repeat a total's key; a
            // repeated key just clears the same flag twice.
            for (Control item : items) {
                propKeys.add(item.getKey());
            }

            // The loop runs i from 1 to 19, adding five numbered keys per pass (95 in all), e.g. i
            // = 3 gives kq_adjbudgetperiod3, kq_adjbudgetinfo3, kq_adjadjustinfo3,
            // kq_adjfinalinfo3 and kq_adjperiod3.
            for(int i=1; i<20;i++){
                propKeys.add("kq_adjbudgetperiod" + i);
                propKeys.add("kq_adjbudgetinfo" + i);
                propKeys.add("kq_adjadjustinfo" + i);
                propKeys.add("kq_adjfinalinfo" + i);
                propKeys.add("kq_adjperiod" + i);
            }
        }

        // 清除这些字段的业务修改标记
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The entity type's property list is read only to find which properties are collections,
        // so the flags are cleared on every entry collection, not only the grid's.
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        List<ICollectionProperty> collectionProperties = properties.getCollectionProperties(false);

        for(ICollectionProperty collectionProperty:collectionProperties){
            // Each collection is read from the data entity by its property name, and its own row
            // type supplies the properties that the keys are looked up in.
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(collectionProperty.getName());
            DataEntityPropertyCollection treeEntryProperties = entryColl.getDynamicObjectType().getProperties();
            for(String propKey:propKeys){
                // The same key list is applied to every collection, so keys that this row type
                // lacks come back null and are skipped.
                IDataEntityProperty property = treeEntryProperties.get(propKey);
                if(property == null){
                    continue;
                }
                // Flags are cleared row by row, because each row keeps its own data-entity state.
                for(DynamicObject entry:entryColl){
                    // A base-data property may have a companion property named with an "_id"
                    // suffix, e.g. kq_adjperiod3 and kq_adjperiod3_id; that companion's flag is
                    // cleared too when the row type has it, and skipped otherwise.
                    if(property instanceof BasedataProp){
                        String baseDataIdPropKey = propKey + "_id";
                        IDataEntityProperty baseDataIdProperty = treeEntryProperties.get(baseDataIdPropKey);
                        if(baseDataIdProperty != null){
                            entry.getDataEntityState().setBizChanged(baseDataIdProperty.getOrdinal(), false);
                        }
                    }
                    // The flag is addressed by the property's ordinal within the row type, which
                    // is why the property is looked up on this collection's type rather than by
                    // name.
                    entry.getDataEntityState().setBizChanged(property.getOrdinal(), false);
                }
            }
        }
    }

    /**
     * Recomputes the totals when any of the nineteen numbered fields in the budget, adjust or
     * final group changes; all other property names are ignored.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // The three groups each list names 1 to 19 and each calls amount, so which field or row
        // changed makes no difference: every row's three totals are rebuilt.
        switch (name) {
            case "adjbudgetdata1":
            case "adjbudgetdata2":
            case "adjbudgetdata3":
            case "adjbudgetdata4":
            case "adjbudgetdata5":
            case "adjbudgetdata6":
            case "adjbudgetdata7":
            case "adjbudgetdata8":
            case "adjbudgetdata9":
            case "adjbudgetdata10":
            case "adjbudgetdata11":
            case "adjbudgetdata12":
            case "adjbudgetdata13":
            case "adjbudgetdata14":
            case "adjbudgetdata15":
            case "adjbudgetdata16":
            case "adjbudgetdata17":
            case "adjbudgetdata18":
            case "adjbudgetdata19":{
                // amount reads the values straight from the model, so the new value of the changed
                // field is already part of the sum.
                amount();
            }
            break;
            case "adjadjustdata1":
            case "adjadjustdata2":
            case "adjadjustdata3":
            case "adjadjustdata4":
            case "adjadjustdata5":
            case "adjadjustdata6":
            case "adjadjustdata7":
            case "adjadjustdata8":
            case "adjadjustdata9":
            case "adjadjustdata10":
            case "adjadjustdata11":
            case "adjadjustdata12":
            case "adjadjustdata13":
            case "adjadjustdata14":
            case "adjadjustdata15":
            case "adjadjustdata16":
            case "adjadjustdata17":
            case "adjadjustdata18":
            case "adjadjustdata19":
            {
                amount();
            }
            break;
            case "adjfinaldata1":
            case "adjfinaldata2":
            case "adjfinaldata3":
            case "adjfinaldata4":
            case "adjfinaldata5":
            case "adjfinaldata6":
            case "adjfinaldata7":
            case "adjfinaldata8":
            case "adjfinaldata9":
            case "adjfinaldata10":
            case "adjfinaldata11":
            case "adjfinaldata12":
            case "adjfinaldata13":
            case "adjfinaldata14":
            case "adjfinaldata15":
            case "adjfinaldata16":
            case "adjfinaldata17":
            case "adjfinaldata18":
            case "adjfinaldata19":
            {
                amount();
            }
            break;
            // The total fields that amount writes (kq_adjbudgetsum, kq_adjadjustsum,
            // kq_adjfinalsum) fall here, so writing a total does not call amount again and cannot
            // recurse.
            default:
                break;
        }
    }

    /**
     * Recomputes the totals after a grid row is copied or an entry is deleted, since either
     * changes the set of rows being summed.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // The event source is cast to FormOperate without a check, so a source of any other type
        // raises a ClassCastException here.
        FormOperate operate = (FormOperate)args.getSource();
        String name = operate.getOperateKey();
        switch (name) {
            // Both operation keys share one branch; any other operation leaves the totals as they
            // are.
            case "copyentryrow":
            case "deleteentry": {
                amount();
            }
            break;
            default:break;
        }

    }

    /**
     * After data is copied into the form, the totals are rebuilt from the copied amounts rather
     * than kept from the copied totals.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        amount();
    }
    /**
     * Each time data is bound to the form, the totals are recomputed so they match the nineteen
     * amounts shown on every row.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        amount();
    }


    /**
     * For each row of entryentity, sums adjbudgetdata1 to 19, adjadjustdata1 to 19 and
     * adjfinaldata1 to 19, each null counting as zero, and writes the sums to kq_adjbudgetsum,
     * kq_adjadjustsum and kq_adjfinalsum on that same row.
     */
    private void amount() {
        // A null or empty collection skips all work, so no total is written or cleared when there
        // are no rows.
        DynamicObjectCollection entity = getModel().getEntryEntity("entryentity");
        if(entity != null && entity.size() > 0){
            // The row count is taken once before the loop, while the loop itself only writes
            // values and adds or removes no rows.
            int count = entity.size();
            for(int i = 0; i < count; i++){
                // The three running sums start at zero for each row, so one row's totals never
                // carry into the next.
                BigDecimal adjbudgetSum = BigDecimal.ZERO;
                BigDecimal adjadjustSum = BigDecimal.ZERO;
                BigDecimal adjfinalSum = BigDecimal.ZERO;
                DynamicObject info = entity.get(i);

                // getBigDecimal can return null for an empty cell; each null is replaced by zero
                // so the chained add calls below do not throw a NullPointerException.
                BigDecimal adjbudgetdata1 = info.getBigDecimal("adjbudgetdata1");
                if(adjbudgetdata1 == null){
                    adjbudgetdata1 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata2 = info.getBigDecimal("adjbudgetdata2");
                if(adjbudgetdata2 == null){
                    adjbudgetdata2 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata3 = info.getBigDecimal("adjbudgetdata3");
                if(adjbudgetdata3 == null){
                    adjbudgetdata3 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata4 = info.getBigDecimal("adjbudgetdata4");
                if(adjbudgetdata4 == null){
                    adjbudgetdata4 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata5 = info.getBigDecimal("adjbudgetdata5");
                if(adjbudgetdata5 == null){
                    adjbudgetdata5 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata6 = info.getBigDecimal("adjbudgetdata6");
                if(adjbudgetdata6 == null){
                    adjbudgetdata6 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata7 = info.getBigDecimal("adjbudgetdata7");
                if(adjbudgetdata7 == null){
                    adjbudgetdata7 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata8 = info.getBigDecimal("adjbudgetdata8");
                if(adjbudgetdata8 == null){
                    adjbudgetdata8 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata9 = info.getBigDecimal("adjbudgetdata9");
                if(adjbudgetdata9 == null){
                    adjbudgetdata9 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata10 = info.getBigDecimal("adjbudgetdata10");
                if(adjbudgetdata10 == null){
                    adjbudgetdata10 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata11 = info.getBigDecimal("adjbudgetdata11");
                if(adjbudgetdata11 == null){
                    adjbudgetdata11 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata12 = info.getBigDecimal("adjbudgetdata12");
                if(adjbudgetdata12 == null){
                    adjbudgetdata12 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata13 = info.getBigDecimal("adjbudgetdata13");
                if(adjbudgetdata13 == null){
                    adjbudgetdata13 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata14 = info.getBigDecimal("adjbudgetdata14");
                if(adjbudgetdata14 == null){
                    adjbudgetdata14 = BigDecimal.ZERO;
                }
                BigDecimal adjbudgetdata15 = info.getBigDecimal("adjbudgetdata15");
                if(adjbudgetdata15 == null){
                    adjbudgetdata15 = BigDecimal.ZERO;
                }

                BigDecimal adjbudgetdata16 = info.getBigDecimal("adjbudgetdata16");
                if(adjbudgetdata16 == null){
                    adjbudgetdata16 = BigDecimal.ZERO;
                }

                BigDecimal adjbudgetdata17 = info.getBigDecimal("adjbudgetdata17");
                if(adjbudgetdata17 == null){
                    adjbudgetdata17 = BigDecimal.ZERO;
                }

                BigDecimal adjbudgetdata18 = info.getBigDecimal("adjbudgetdata18");
                if(adjbudgetdata18 == null){
                    adjbudgetdata18 = BigDecimal.ZERO;
                }

                BigDecimal adjbudgetdata19 = info.getBigDecimal("adjbudgetdata19");
                if(adjbudgetdata19 == null){
                    adjbudgetdata19 = BigDecimal.ZERO;
                }

                // The nineteen values are added in order with exact decimal arithmetic, e.g. 100 +
                // 0 (from a null) + 50.5 with the rest empty gives 150.5, whose scale is the
                // larger of the operands' scales.
                adjbudgetSum = adjbudgetSum.add(adjbudgetdata1.add(adjbudgetdata2).add(adjbudgetdata3).add(adjbudgetdata4).add(adjbudgetdata5)
                        .add(adjbudgetdata6).add(adjbudgetdata7).add(adjbudgetdata8).add(adjbudgetdata9).add(adjbudgetdata10).add(adjbudgetdata11)
                        .add(adjbudgetdata12).add(adjbudgetdata13).add(adjbudgetdata14).add(adjbudgetdata15).add(adjbudgetdata16)
                        .add(adjbudgetdata17).add(adjbudgetdata18).add(adjbudgetdata19));

                // Writes the budget total to row i by index, which matches the position read with
                // entity.get(i) because the rows are not reordered inside the loop.
                this.getModel().setValue("kq_adjbudgetsum", adjbudgetSum, i);

                // The adjust group follows the same null-to-zero rule as the budget group, for
                // names adjadjustdata1 to 19.
                BigDecimal adjadjustdata1 = info.getBigDecimal("adjadjustdata1");
                if(adjadjustdata1 == null){
                    adjadjustdata1 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata2 = info.getBigDecimal("adjadjustdata2");
                if(adjadjustdata2 == null){
                    adjadjustdata2 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata3 = info.getBigDecimal("adjadjustdata3");
                if(adjadjustdata3 == null){
                    adjadjustdata3 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata4 = info.getBigDecimal("adjadjustdata4");
                if(adjadjustdata4 == null){
                    adjadjustdata4 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata5 = info.getBigDecimal("adjadjustdata5");
                if(adjadjustdata5 == null){
                    adjadjustdata5 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata6 = info.getBigDecimal("adjadjustdata6");
                if(adjadjustdata6 == null){
                    adjadjustdata6 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata7 = info.getBigDecimal("adjadjustdata7");
                if(adjadjustdata7 == null){
                    adjadjustdata7 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata8 = info.getBigDecimal("adjadjustdata8");
                if(adjadjustdata8 == null){
                    adjadjustdata8 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata9 = info.getBigDecimal("adjadjustdata9");
                if(adjadjustdata9 == null){
                    adjadjustdata9 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata10 = info.getBigDecimal("adjadjustdata10");
                if(adjadjustdata10 == null){
                    adjadjustdata10 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata11 = info.getBigDecimal("adjadjustdata11");
                if(adjadjustdata11 == null){
                    adjadjustdata11 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata12 = info.getBigDecimal("adjadjustdata12");
                if(adjadjustdata12 == null){
                    adjadjustdata12 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata13 = info.getBigDecimal("adjadjustdata13");
                if(adjadjustdata13 == null){
                    adjadjustdata13 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata14 = info.getBigDecimal("adjadjustdata14");
                if(adjadjustdata14 == null){
                    adjadjustdata14 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata15 = info.getBigDecimal("adjadjustdata15");
                if(adjadjustdata15 == null){
                    adjadjustdata15 = BigDecimal.ZERO;
                }

                BigDecimal adjadjustdata16 = info.getBigDecimal("adjadjustdata16");
                if(adjadjustdata16 == null){
                    adjadjustdata16 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata17 = info.getBigDecimal("adjadjustdata17");
                if(adjadjustdata17 == null){
                    adjadjustdata17 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata18 = info.getBigDecimal("adjadjustdata18");
                if(adjadjustdata18 == null){
                    adjadjustdata18 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata19 = info.getBigDecimal("adjadjustdata19");
                if(adjadjustdata19 == null){
                    adjadjustdata19 = BigDecimal.ZERO;
                }

                // As with the budget total, e.g. adjustments of 20 and -5 with all others empty
                // give 15, and negative amounts reduce the total as ordinary addition.
                adjadjustSum = adjadjustSum.add(adjadjustdata1.add(adjadjustdata2).add(adjadjustdata3).add(adjadjustdata4).add(adjadjustdata5)
                        .add(adjadjustdata6).add(adjadjustdata7).add(adjadjustdata8).add(adjadjustdata9).add(adjadjustdata10).add(adjadjustdata11)
                        .add(adjadjustdata12).add(adjadjustdata13).add(adjadjustdata14).add(adjadjustdata15).add(adjadjustdata16)
                        .add(adjadjustdata17).add(adjadjustdata18).add(adjadjustdata19));

                // The adjust total is written before the final group is read, but it is not one of
                // those nineteen fields, so the final total does not depend on it.
                this.getModel().setValue("kq_adjadjustsum", adjadjustSum, i);

                // The final group uses the same rule for names adjfinaldata1 to 19; its total is
                // summed on its own and not derived from the budget and adjust totals.
                BigDecimal adjfinaldata1 = info.getBigDecimal("adjfinaldata1");
                if(adjfinaldata1 == null){
                    adjfinaldata1 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata2 = info.getBigDecimal("adjfinaldata2");
                if(adjfinaldata2 == null){
                    adjfinaldata2 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata3 = info.getBigDecimal("adjfinaldata3");
                if(adjfinaldata3 == null){
                    adjfinaldata3 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata4 = info.getBigDecimal("adjfinaldata4");
                if(adjfinaldata4 == null){
                    adjfinaldata4 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata5 = info.getBigDecimal("adjfinaldata5");
                if(adjfinaldata5 == null){
                    adjfinaldata5 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata6 = info.getBigDecimal("adjfinaldata6");
                if(adjfinaldata6 == null){
                    adjfinaldata6 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata7 = info.getBigDecimal("adjfinaldata7");
                if(adjfinaldata7 == null){
                    adjfinaldata7 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata8 = info.getBigDecimal("adjfinaldata8");
                if(adjfinaldata8 == null){
                    adjfinaldata8 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata9 = info.getBigDecimal("adjfinaldata9");
                if(adjfinaldata9 == null){
                    adjfinaldata9 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata10 = info.getBigDecimal("adjfinaldata10");
                if(adjfinaldata10 == null){
                    adjfinaldata10 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata11 = info.getBigDecimal("adjfinaldata11");
                if(adjfinaldata11 == null){
                    adjfinaldata11 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata12 = info.getBigDecimal("adjfinaldata12");
                if(adjfinaldata12 == null){
                    adjfinaldata12 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata13 = info.getBigDecimal("adjfinaldata13");
                if(adjfinaldata13 == null){
                    adjfinaldata13 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata14 = info.getBigDecimal("adjfinaldata14");
                if(adjfinaldata14 == null){
                    adjfinaldata14 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata15 = info.getBigDecimal("adjfinaldata15");
                if(adjfinaldata15 == null){
                    adjfinaldata15 = BigDecimal.ZERO;
                }

                BigDecimal adjfinaldata16 = info.getBigDecimal("adjfinaldata16");
                if(adjfinaldata16 == null){
                    adjfinaldata16 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata17 = info.getBigDecimal("adjfinaldata17");
                if(adjfinaldata17 == null){
                    adjfinaldata17 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata18 = info.getBigDecimal("adjfinaldata18");
                if(adjfinaldata18 == null){
                    adjfinaldata18 = BigDecimal.ZERO;
                }
                BigDecimal adjfinaldata19 = info.getBigDecimal("adjfinaldata19");
                if(adjfinaldata19 == null){
                    adjfinaldata19 = BigDecimal.ZERO;
                }

                // e.g. final amounts of 80.25 and 19.75 with the other seventeen empty give
                // 100.00, keeping the two-place scale of the operands.
                adjfinalSum = adjfinalSum.add(adjfinaldata1.add(adjfinaldata2).add(adjfinaldata3).add(adjfinaldata4).add(adjfinaldata5)
                        .add(adjfinaldata6).add(adjfinaldata7).add(adjfinaldata8).add(adjfinaldata9).add(adjfinaldata10).add(adjfinaldata11)
                        .add(adjfinaldata12).add(adjfinaldata13).add(adjfinaldata14).add(adjfinaldata15).add(adjfinaldata16)
                        .add(adjfinaldata17).add(adjfinaldata18).add(adjfinaldata19));

                // Writing the final total completes the row; since all three totals are rewritten
                // every time, a stale value from an earlier calculation never survives a call.
                this.getModel().setValue("kq_adjfinalsum", adjfinalSum, i);
            }
        }
    }

}
