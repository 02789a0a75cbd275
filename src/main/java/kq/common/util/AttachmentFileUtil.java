/*
 * Downloads a file over HTTP, parks the stream in the platform's temporary file cache, has the
 * file service copy it from that cache URL into permanent storage under the bill's app, entity and
 * primary key, and then adds the stored path as a new item on the named attachment panel. The
 * steps run in a fixed order because each one uses the previous step's output. The temp URL feeds
 * the file service, and the returned path becomes both the attachment item's url and the value in
 * the result map.
 */
package kq.common.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.session.EncreptSessionUtils;

/**
 * 附件保存工具：按文件url下载并挂到单据附件面板
 */
public class AttachmentFileUtil {

	private static Log log = LogFactory.getLog(AttachmentFileUtil.class);

	/**
	 * 通过URL保存一个附件
	 *
	 * @param entity    单据实体标识
	 * @param pk        单据主键
	 * @param fileUrl   文件url地址
	 * @param fileName  文件名
	 * @param fileSize  文件大小
	 * @param attachKey 附件面板标识
	 * @return key为文件名，value为附件路径
	 */
	public static Map<String, Object> saveAttchment(String entity, Object pk, String fileUrl, String fileName,
			String fileSize, String attachKey) throws Exception {
		log.info("@@@@附件保存[entity]" + entity + "[pk]" + pk + "[fileName]" + fileName + "[fileUrl]" + fileUrl);
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entity);
		String appId = dataEntityType.getAppId();
		// Parsed before any network work, so a null or non-numeric fileSize fails here without
		// opening a connection; the value is only copied into the attachment item and is not
		// compared with the downloaded bytes.
		long size = Long.parseLong(fileSize.trim());

		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		// Bounds only the connect phase at 3000 ms; reading keeps the connection's own setting.
		conn.setConnectTimeout(3000);
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
		// try-with-resources closes the download stream first, and the finally block then
		// disconnects.
		try (InputStream inputStream = conn.getInputStream()) {
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			// The cache stores the stream under a URL with a timeout argument of 600, and that URL
			// is session-encrypted before the file service is asked to fetch it.
			String tempUrl = EncreptSessionUtils.encryptSession(cache.saveAsUrl(fileName, inputStream, 600));
			String address = RequestContext.get().getClientFullContextPath();
			if (!address.endsWith("/")) {
				address = address + "/";
			}
			// The file service reads the file back from this absolute URL, which is why the client
			// context path is put in front of the temp URL.
			String path = AttachmentServiceHelper.saveTempToFileService(address + tempUrl, appId, entity, pk, fileName);

			Map<String, Object> attachItem = new HashMap<>();
			attachItem.put("name", fileName);
			attachItem.put("size", size);
			attachItem.put("lastModified", System.currentTimeMillis());
			attachItem.put("url", path);
			// Each call gets a fresh 20-character random uid from CusRandomUtil.
			attachItem.put("uid", CusRandomUtil.random20());
			List<Map<String, Object>> attachments = new ArrayList<>();
			attachments.add(attachItem);
			// upload receives a one-item list, so each call adds exactly one attachment to the
			// panel.
			AttachmentServiceHelper.upload(entity, pk, attachKey, attachments);

			Map<String, Object> retMap = new HashMap<>();
			retMap.put(fileName, path);
			return retMap;
		} finally {
			conn.disconnect();
		}
	}
}
