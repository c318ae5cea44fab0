// Stand-in for Umeng push's IUmengRegisterCallback: written from this app's calls.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
