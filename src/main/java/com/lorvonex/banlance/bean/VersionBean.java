/*
 * Carries the version-check response, whose Result holds a title, version name, code string,
 * newest and force flags, notes and a download link.
 */
package com.lorvonex.banlance.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    /**
     * code : 0
     * msg :
     * result : {"title":"马上体验最超值新版本","versionName":"V1.0.1","code":"10","newestVersion":0,"isForce":0,"content":"更新以下内容:1.DIY模块.2.自定义装修.3.UI界面更新"}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result implements Serializable {
        /**
         * title : 马上体验最超值新版本
         * versionName : V1.0.1
         * code : 10
         * newestVersion : 0
         * isForce : 0
         * content : 更新以下内容:1.DIY模块.2.自定义装修.3.UI界面更新
         */

        public String title;
        public String versionName;
        /**
         * Inside Result, the name code refers to this String and hides VersionBean's int code.
         */
        public String code;
        public int newestVersion;
        /**
         * VersionUpdateService.create takes isForce as a String and treats only "1" as forced, so
         * convert this int to text when passing it.
         */
        public int isForce;
        public String content;
        public String linkUrl;
    }
}
