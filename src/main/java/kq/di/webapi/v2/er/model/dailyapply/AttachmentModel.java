/*
 * Holds one attachment's file name and download URL, the same pair that
 * AttachmentFileUtil.saveAttchment takes as fileName and fileUrl.
 */
package kq.di.webapi.v2.er.model.dailyapply;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class AttachmentModel extends CustomApiBaseModel implements Serializable {

	@ApiParam("附件文件名")
	private String filename;

	@ApiParam("附件url地址")
	private String fileurl;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
}
