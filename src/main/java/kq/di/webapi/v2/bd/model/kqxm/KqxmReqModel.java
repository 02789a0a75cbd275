/*
 * Holds the fields of one API request record: a number, a name, a short name, a parent, two string
 * attributes and a status. Each field is read and written through plain getters and setters. The
 * number and name fields carry @NotEmpty, so Bean Validation rejects them when they are null or
 * empty, while every other field may stay null.
 */
package kq.di.webapi.v2.bd.model.kqxm;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class KqxmReqModel extends CustomApiBaseModel  implements Serializable {

    /**
     * The no-argument constructor leaves every field null, and callers fill them through the
     * setters.
     */
    public KqxmReqModel() {
    }

    @ApiParam(value = "编码", required = true)
    @NotEmpty
    private String number;

    public String getNumber() {
        return number;
    }  
    @ApiParam(value = "名称", required = true)
    @NotEmpty
    private String name;

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    @ApiParam(value = "简称")
    private String kq_jiancheng;

    public String getKq_jiancheng() {
        return kq_jiancheng;
    }
    
    public void setKq_jiancheng(String kq_jiancheng) {
        this.kq_jiancheng = kq_jiancheng;
    }

    @ApiParam(value = "上级")
    private String parent;

    public String getParent() {
        return parent;
    }
    
    public void setParent(String parent) {
        this.parent = parent;
    }


    @ApiParam(value = "项目经营模式")
    private String kq_xmjyms;

    @ApiParam(value = "项目业态")
    private String kq_xmyt;

    /**
     * The status travels as a String, "0" for disabled and "1" for enabled per its label, and
     * nothing in this class checks for other values.
     */
    @ApiParam(value = "使用状态(0:禁用，1:启用)")
    private String enable;

    public void setNumber(String number) {
        this.number = number;
    }
    
    
    public KqxmReqModel(String number) {
        this.number = number;
    }

	public String getKq_xmjyms() {
		return kq_xmjyms;
	}

	public void setKq_xmjyms(String kq_xmjyms) {
		this.kq_xmjyms = kq_xmjyms;
	}

	public String getKq_xmyt() {
		return kq_xmyt;
	}

	public void setKq_xmyt(String kq_xmyt) {
		this.kq_xmyt = kq_xmyt;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}
    
}
