/*
 * Holds version data: a service version string, an integer client version, a description and a
 * download link.
 */
package com.cyvaza.bbcat.bean;

/**
 * <p>
 * description：版本实体Vo
 */
public class VersionVo {
    private String CURRENT_VERSION;//服务版本
    /**
     * As a primitive int, this defaults to 0 when never set.
     */
    private int CLIENT_VERSION;//客户端版本
    private String DESCRIPTION;//描述
    /**
     * The link is stored as given; nothing here checks it before use.
     */
    private String DOWNLOAD_APK_LINK;//下载路径

    public String getCURRENT_VERSION() {
        return CURRENT_VERSION;
    }

    public void setCURRENT_VERSION(String CURRENT_VERSION) {
        this.CURRENT_VERSION = CURRENT_VERSION;
    }

    public int getCLIENT_VERSION() {
        return CLIENT_VERSION;
    }

    public void setCLIENT_VERSION(int CLIENT_VERSION) {
        this.CLIENT_VERSION = CLIENT_VERSION;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getDOWNLOAD_APK_LINK() {
        return DOWNLOAD_APK_LINK;
    }

    public void setDOWNLOAD_APK_LINK(String DOWNLOAD_APK_LINK) {
        this.DOWNLOAD_APK_LINK = DOWNLOAD_APK_LINK;
    }
}
