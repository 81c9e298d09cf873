package com.velvalia.hcicloudsdk.common.ocr;

/** Stand-in for the HCI cloud SDK's OcrCornersResult: the card corners found; none are found here. */
public class OcrCornersResult {
}
