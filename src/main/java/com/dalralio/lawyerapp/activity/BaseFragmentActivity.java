package com.dalralio.lawyerapp.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 带 support-v4 Fragment 的界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
