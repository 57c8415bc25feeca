/*
 * Login reply holding a token, a forceLogin flag and a list of roles, each role with its notary
 * offices. fastjson builds the nested RoleBean and NotaryListBean objects from the setters'
 * parameter types. That needs them to be public static classes with no-argument constructors.
 */
package com.gc.savecert.bean;

import java.util.List;

/**
 * The data of a login reply, read with fastjson through the setters. forceLogin 2 means the account
 * is already signed in on another device. Saved as JSON by SPMgr.saveUser.
 */
public class LoginInfoBean {
    private String token;
    /**
     * An int, so a missing key reads as 0, which is not the value 2.
     */
    private int forceLogin;
    /**
     * Null when the reply has no role key, so check it before iterating.
     */
    private List<RoleBean> role;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(int forceLogin) {
        this.forceLogin = forceLogin;
    }

    public List<RoleBean> getRole() {
        return role;
    }

    public void setRole(List<RoleBean> role) {
        this.role = role;
    }

    /**
     * isMajor "1" is an institution role; "0" with roleName "普通角色" is the plain role.
     * enabledMark 1 is enabled, isRealname 1 is real-name verified.
     */
    public static class RoleBean {
        private String roleId;
        private String roleName;
        /**
         * Kept as a String, so compare it with "1".equals rather than with an int.
         */
        private String isMajor;
        /**
         * enabledMark and isRealname are ints, unlike isMajor. A missing key reads as 0, which is
         * not the enabled or verified value 1.
         */
        private int enabledMark;
        private int isRealname;
        /**
         * The notary offices attached to this role; null when the key is absent.
         */
        private List<NotaryListBean> notaryList;

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getIsMajor() {
            return isMajor;
        }

        public void setIsMajor(String isMajor) {
            this.isMajor = isMajor;
        }

        public int getEnabledMark() {
            return enabledMark;
        }

        public void setEnabledMark(int enabledMark) {
            this.enabledMark = enabledMark;
        }

        public int getIsRealname() {
            return isRealname;
        }

        public void setIsRealname(int isRealname) {
            this.isRealname = isRealname;
        }

        public List<NotaryListBean> getNotaryList() {
            return notaryList;
        }

        public void setNotaryList(List<NotaryListBean> notaryList) {
            this.notaryList = notaryList;
        }
    }

    /**
     * One notary office: an id plus its display name. Both are null when their keys are missing.
     */
    public static class NotaryListBean {
        private String notaryId;
        private String notaryName;

        public String getNotaryId() {
            return notaryId;
        }

        public void setNotaryId(String notaryId) {
            this.notaryId = notaryId;
        }

        public String getNotaryName() {
            return notaryName;
        }

        public void setNotaryName(String notaryName) {
            this.notaryName = notaryName;
        }
    }
}
