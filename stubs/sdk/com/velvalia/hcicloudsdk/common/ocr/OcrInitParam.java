package com.velvalia.hcicloudsdk.common.ocr;

import com.velvalia.hcicloudsdk.common.InitParam;

/** Stand-in for the HCI cloud SDK's OcrInitParam: the OCR engine's settings (none by default). */
public class OcrInitParam extends InitParam {
}
