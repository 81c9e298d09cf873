package com.velvalia.hcicloudsdk.api.ocr;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.ocr.OcrCornersResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogResult;

/**
 * Stand-in for the HCI cloud SDK's OCR calls that OCRCapture makes. There is no OCR capability
 * here: the engine opens and closes, corner detection answers HCI_ERR_NO_CAPABILITY (no card
 * found), and recognising succeeds but finds no text (an empty result text).
 */
public class HciCloudOcr {

    public static int hciOcrInit(String config) {
        return 0;
    }

    public static int hciOcrDetectCorner(byte[] image, int width, int height, OcrCornersResult result) {
        return HciCloudSys.HCI_ERR_NO_CAPABILITY;
    }

    public static int hciOcrRecog(byte[] image, String config, OcrCornersResult corners, OcrRecogResult result) {
        return 0;
    }

    public static int hciOcrRelease() {
        return 0;
    }
}
