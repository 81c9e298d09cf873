package com.dalralio.lawyerapp.utils.drawsign.view;

/**
 * 签名面板监听器接口
 */
public interface SignaturePadListener {
    // 开始签名时的回调
    void onStartSigning();

    // 签名完成时的回调
    void onSigned();

    // 签名板被清除时的回调
    void onClear();
}
