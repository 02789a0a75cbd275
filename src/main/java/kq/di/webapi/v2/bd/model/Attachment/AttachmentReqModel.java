/*
 * Request body for an open-API call that stores a file as an attachment on an existing record.
 * entity and pk are required, and validation rejects an empty entity or a null pk. The file url,
 * name, size and attachment panel key are optional. It extends CustomApiBaseModel and is
 * Serializable. Its accessors only get and set fields.
 */
package kq.di.webapi.v2.bd.model.Attachment;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

public class AttachmentReqModel extends CustomApiBaseModel implements Serializable {

	@ApiParam(value = "目标单据实体标识",required = true)
	@NotEmpty
	private String entity;

	/**
	 * Typed as Object, so the key is accepted in whatever JSON form the caller sends, number or
	 * string.
	 */
	@ApiParam(value = "目标数据id",required = true)
	@NotNull
	private Object pk;

	@ApiParam(value = "待存入文件的url")
	private String fileUrl;

	@ApiParam(value = "带存入文件名称")
	private String fileName;

	/**
	 * The size is carried as text, not a number.
	 */
	@ApiParam(value = "带存入文件大小")
	private String fileSize;
	
	/**
	 * Names which attachment panel on the target form receives the file.
	 */
	@ApiParam(value = "附件面板标识")
	private String attachKey;

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Object getPk() {
		return pk;
	}

	public void setPk(Object pk) {
		this.pk = pk;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getAttachKey() {
		return attachKey;
	}

	public void setAttachKey(String attachKey) {
		this.attachKey = attachKey;
	}
	
	
}
