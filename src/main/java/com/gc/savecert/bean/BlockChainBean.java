/*
 * Holds one blockchain record as ten string fields with plain getters and setters, and no checks
 * or conversions.
 */
package com.gc.savecert.bean;

/**
 * 描述:区块链信息
 */
public class BlockChainBean {

    private String annexType;//附件类型
    private String apply;//存证方
    private String blockHash;//区块链hash
    /**
     * Dates are kept as strings in whatever form they arrive, so any parsing or formatting is the
     * caller's work.
     */
    private String createDate;//上传时间
    /**
     * The hash fields are opaque strings; nothing here checks their format or length.
     */
    private String fileHash;//文件hash
    /**
     * Height is a string too; numeric use needs a conversion by the caller.
     */
    private String height;//区块链高度
    private String name;//存证名称
    private String tradeHash;//交易hash
    private String unitGuid;//公证机构
    private String uploadBlockDate;//存证时间

    public String getAnnexType() {
        return annexType;
    }

    public String getApply() {
        return apply;
    }

    public String getBlockHash() {
        return blockHash;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public String getTradeHash() {
        return tradeHash;
    }

    public String getUnitGuid() {
        return unitGuid;
    }

    public String getUploadBlockDate() {
        return uploadBlockDate;
    }

    /**
     * Setters accept null, and getters return it unchanged.
     */
    public void setAnnexType(String annexType) {
        this.annexType = annexType;
    }

    public void setApply(String apply) {
        this.apply = apply;
    }

    public void setBlockHash(String blockHash) {
        this.blockHash = blockHash;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTradeHash(String tradeHash) {
        this.tradeHash = tradeHash;
    }

    public void setUnitGuid(String unitGuid) {
        this.unitGuid = unitGuid;
    }

    public void setUploadBlockDate(String uploadBlockDate) {
        this.uploadBlockDate = uploadBlockDate;
    }
}
