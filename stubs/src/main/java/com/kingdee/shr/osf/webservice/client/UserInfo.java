// Stand-in for the Kingdee platform's UserInfo (s-HR web-service client): the login the OSF call is made with (data centre, solution, language, user).
package com.kingdee.shr.osf.webservice.client;

public class UserInfo {
    private int dbType;
    private String dcName;
    private String slnName;
    private String language;
    private String userName;
    private String password;

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public String getDcName() {
        return dcName;
    }

    public void setDcName(String dcName) {
        this.dcName = dcName;
    }

    public String getSlnName() {
        return slnName;
    }

    public void setSlnName(String slnName) {
        this.slnName = slnName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
