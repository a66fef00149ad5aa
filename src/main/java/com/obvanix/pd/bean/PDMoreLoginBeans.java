/*
 * Holds one login option as three strings: an icon resource name, an option name and a
 * display-name resource name. The grid adapter reads the icon and display name and resolves both
 * as resources.
 */
package com.obvanix.pd.bean;

public class PDMoreLoginBeans {
    private String loginIcon; // 登陆选项图标
    private String loginName; // 登陆选项名
    private String loginDisplayName;  // 登陆选项显示名

    public PDMoreLoginBeans(String loginIcon, String loginName,String loginDisplayName) {
        super();
        this.loginIcon = loginIcon;
        this.loginName = loginName;
        this.loginDisplayName = loginDisplayName;
    }
    public String getLoginDisplayName() {
        return loginDisplayName;
    }

    public void setLoginDisplayName(String loginDisplayName) {
        this.loginDisplayName = loginDisplayName;
    }
    /**
     * This form leaves loginDisplayName null until setLoginDisplayName is called.
     * MyGridViewAdapter passes that value to ResourcesUtil.getString when it draws the cell.
     */
    public PDMoreLoginBeans(String loginIcon, String loginName) {
        super();
        this.loginIcon = loginIcon;
        this.loginName = loginName;
    }

    public String getLoginIcon() {
        return loginIcon;
    }

    public void setLoginIcon(String loginIcon) {
        this.loginIcon = loginIcon;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public String toString() {
        return "PDMoreLoginBeans{" +
                "loginIcon='" + loginIcon + '\'' +
                ", loginName='" + loginName + '\'' +
                ", loginDisplayName='" + loginDisplayName + '\'' +
                '}';
    }
}
