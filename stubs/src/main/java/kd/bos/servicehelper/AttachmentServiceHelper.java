// Stand-in for the Kingdee platform's AttachmentServiceHelper: moves temp files into the file service and keeps attachment records (bos_attachment) in the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Store;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    private static final String ATTACHMENT = "bos_attachment";

    /** 临时文件转存到文件服务，返回文件路径 */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + UUID.randomUUID() + "/" + name;
        FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
                path, CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl)));
        return path;
    }

    /** 记录单据附件面板上的附件：每项 name、size、url、uid、lastModified */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> item : attachments) {
            String name = String.valueOf(item.get("name"));
            DynamicObject attachment = new DynamicObject(ATTACHMENT);
            attachment.set("fbilltype", formId);
            attachment.set("finterid", String.valueOf(pkId));
            attachment.set("fattachmentpanel", attachKey);
            attachment.set("fattachmentname", name);
            attachment.set("fextname", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            attachment.set("fattachmentsize", item.get("size"));
            attachment.set("ffileid", item.get("url"));
            attachment.set("fuid", item.get("uid"));
            attachment.set("fcreatemen", RequestContext.get().getCurrUserId());
            Object lastModified = item.get("lastModified");
            attachment.set("fcreatetime", lastModified instanceof Number ? new Date(((Number) lastModified).longValue()) : new Date());
            Store.save(attachment);
        }
    }

    /** 删除单据的全部附件记录 */
    public static void remove(String formId, Object pkId) {
        QFilter filter = new QFilter("fbilltype", "=", formId).and(new QFilter("finterid", "=", String.valueOf(pkId)));
        for (DynamicObject attachment : new ArrayList<>(Store.select(ATTACHMENT, new QFilter[]{filter}))) {
            Store.delete(ATTACHMENT, attachment.getPkValue());
        }
    }
}
