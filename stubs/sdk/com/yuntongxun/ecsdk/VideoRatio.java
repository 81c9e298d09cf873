package com.yuntongxun.ecsdk;

/** Stand-in for Yuntongxun's VideoRatio: handed to OnVoIPListener; no video calls happen here. */
public class VideoRatio {
}
