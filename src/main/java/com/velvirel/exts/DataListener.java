/*
 * Callback contract for receiving serial-port data as text plus hex.
 */
package com.velvirel.exts;

public interface DataListener {

    /**
     * 串口数据回调接口。返回收到的数据内容，数据为按 GBK 解码的文本及其十六进制表示。
     */

    void onData(String portName, String text, String hexStr);
}
