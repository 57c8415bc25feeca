package com.gc.savecert.bean;

/**
 * The raw GetUserInfo reply {code, message, data}, read with fastjson through the setters.
 */
public class UserInfoBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * isEnabledMark 0 means the role is disabled for this user.
     */
    public static class DataBean {
        private String idCard;
        private String userName;
        private String mobile;
        private String headIcon;
        private int institutionType;
        private int isEnabledMark;

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }

        public int getInstitutionType() {
            return institutionType;
        }

        public void setInstitutionType(int institutionType) {
            this.institutionType = institutionType;
        }

        public int isEnabledMark() {
            return isEnabledMark;
        }

        public void setIsEnabledMark(int isEnabledMark) {
            this.isEnabledMark = isEnabledMark;
        }
    }
}
