/*
 * Holds update information parsed by fastjson, whose name attributes map JSON keys onto
 * differently named fields; for example, appTitle fills versionCode and appContent fills desc.
 */
package com.gc.savecert.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UpdateSet {

    ///*更新标题*/
    @JSONField(name = "appTitle")
    public String versionCode;
    ///*更新内容*/
    @JSONField(name = "appContent")
    public String desc;
    ///*下载地址*/
    @JSONField(name = "filePath")
    public String filePath;
    ///*公共guid*/
    @JSONField(name = "unitGuid")
    public String unitGuid;
    @JSONField(name = "editionType")
    public int editionType;
}
