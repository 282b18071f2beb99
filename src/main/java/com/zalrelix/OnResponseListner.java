/*
 * Callback for a request's outcome; each method receives the message text.
 */
package com.zalrelix;

public interface OnResponseListner {

    void onSucess(String msg);// 请求成功返回值

    void onError(String msg);// 请求失败返回值

}
