package com.velvalia.hcicloudsdk.common.ocr;

/** Stand-in for the HCI cloud SDK's OcrRecogResult: the recognised text; empty, as nothing is recognised here. */
public class OcrRecogResult {

    public String getResultText() {
        return "";
    }
}
