/*
 * Pulls each listed file from its http or https address, parks it in the platform temp file cache,
 * moves it into the file service and binds the resulting records to one attachment field of a
 * bill. saveUrlFile2Attchment drives the loop. For every item it calls getFilesSize, which opens a
 * second connection and reads the whole body only to count its bytes. It uses getAttrStr solely to
 * render the list for the log, and nothing is held between calls apart from the static logger.
 */
package kq.di.webapi.v2.wf.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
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
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.session.EncreptSessionUtils;

import kq.common.util.AttachmentFileUtil;
import kq.common.util.CusRandomUtil;
import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;

import org.apache.commons.lang.exception.ExceptionUtils;

public class AttachmentUtil {

	private static Log log = LogFactory.getLog(AttachmentFileUtil.class);

	private static final String BOS_ATTACHMENT_ENTITY = "bos_attachment";

	/**
	 * 
	 * 通过URL保存附件信息
	 * 
	 * @param isAdd     是否新增
	 * @param formId    表单标识
	 * @param billId    单据标识
	 * @param attrList  附件文件名及url地址数据
	 * @param attachKey 字段标识--附件单据必须填写
	 */
	public static void saveUrlFile2Attchment(boolean isAdd, String formId, Long billId,
			List<AttachmentModel> attrList, String attachKey) {

		// For an existing bill, all current attachments are removed before the list is checked.
		// Calling with isAdd false and a null or empty list therefore clears the bill's
		// attachments and saves nothing new.
		if (!isAdd) {
			AttachmentServiceHelper.remove(formId, billId);// 先删除原有附件
		}

		if (attrList == null || attrList.size() == 0) {
			return;
		}
		log.error("@@@@流程审批附件保存[isAdd]" + isAdd + "[formId]" + formId + "[billId]" + billId + "[附件信息]"
				+ getAttrStr(attrList));

		// These hold only the current item's handles and each iteration overwrites them, so the
		// finally block releases just the connection that was open when the loop stopped.
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {

			// saveTempToFileService needs the app id of the form's entity type to place each file.
			// An unknown formId fails here and is reported as a save failure like any other error.
			MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(formId);
			String appId = dataEntityType.getAppId();

			List<Map<String, Object>> attachments = new ArrayList<>();

			int size = attrList.size();
			for (int i = 0; i < size; i++) {

				AttachmentModel attrModel = attrList.get(i);

				String filename = attrModel.getFilename();
				String fileurl = attrModel.getFileurl();
				Map<String, Object> attachItem = new HashMap<>();
				attachItem.put("name", filename);

				// A malformed address throws here, and any scheme other than http or https is
				// refused. Either case ends the whole call with KDBizException before any
				// attachment is bound.
				URL url = new URL(fileurl);
				// 附件地址只取http/https
				if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())) {
					throw new KDBizException("附件地址只支持http/https:" + fileurl);
				}
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				inputStream = conn.getInputStream();

				// The size comes from a separate full download rather than from the stream opened
				// above. If that download fails, getFilesSize returns the bytes counted so far,
				// possibly 0, and the item is still saved with that size.
				long fileSize = getFilesSize(fileurl);

				attachItem.put("size", fileSize);
				TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
				// The cache consumes the first stream here. The stream is then closed and the
				// connection disconnected before the next item reuses both variables.
				String tempUrl = cache.saveAsUrl((String) attachItem.get("name"), inputStream, 600);
				inputStream.close();
				conn.disconnect();
				tempUrl = EncreptSessionUtils.encryptSession(tempUrl);

				// The encrypted temp path is made absolute by prefixing the client context path,
				// with a slash added only when the path lacks one, so context paths with and
				// without a trailing slash give the same result.
				String address = RequestContext.get().getClientFullContextPath();
				if (!address.endsWith("/")) {
					address = address + "/";
				}
				String fullTempUrl = address + tempUrl;

				attachItem.put("lastModified", System.currentTimeMillis());

				String path = AttachmentServiceHelper.saveTempToFileService(fullTempUrl, appId, formId, billId,
						(String) attachItem.get("name"));

				attachItem.put("url", path);
				String uid = CusRandomUtil.random20();
				attachItem.put("uid", uid);
				attachments.add(attachItem);
			}

			// Binding happens once, after every item has passed through saveTempToFileService. A
			// failure on any item therefore means no item of this call is bound.
			AttachmentServiceHelper.upload(formId, billId, attachKey, attachments);

		} catch (Exception e) {
			log.error("@@@@流程审批附件保存报错:[formId]" + formId + "[billId]" + billId + "[错误信息]" + ExceptionUtils.getStackTrace(e));
			// Every failure, including the scheme check's own KDBizException, is logged with its
			// stack trace and rethrown as a new KDBizException carrying only the message.
			throw new KDBizException("附件保存失败:" + e.getMessage());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				log.error("@@@@流程审批附件流关闭失败:[formId]" + formId + "[billId]" + billId + "[错误信息]" + ExceptionUtils.getStackTrace(e));
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	public static String getAttrStr(List<AttachmentModel> attrList) {

		// Null or empty input yields the literal {} rather than an empty array. Otherwise the
		// result is a JSON array of objects with filename and fileurl, e.g. two models give
		// [{"filename":"a.pdf","fileurl":...},{...}].
		if (attrList == null || attrList.size() == 0) {
			return "{}";
		}
		JSONArray jsonArray = new JSONArray();
		int size = attrList.size();
		for (int i = 0; i < size; i++) {
			AttachmentModel model = attrList.get(i);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("filename", model.getFilename());
			jsonObj.put("fileurl", model.getFileurl());
			jsonArray.add(jsonObj);
		}
		return jsonArray.toJSONString();
	}

	/**
	 * 
	 * 获取文件流大小
	 * 
	 * @param fileurl 文件url地址
	 * @return 读取到的字节数
	 */
	public static long getFilesSize(String fileurl) {

		// Reads the response body to its end in 1024-byte chunks and sums the counts, discarding
		// the bytes themselves. For example, reads of 1024, 1024 and 300 bytes give 2348.
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		byte[] buffer = new byte[1024];
		long totalBytesRead = 0;

		try {
			URL url = new URL(fileurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			inputStream = conn.getInputStream();

			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				totalBytesRead += bytesRead;
			}
		} catch (IOException e) {
			log.error("@@@@流程审批附件文件流读取大小失败" + ExceptionUtils.getStackTrace(e));
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				log.error("@@@@流程审批附件流关闭失败:" + ExceptionUtils.getStackTrace(e));
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return totalBytesRead;
	}

}
