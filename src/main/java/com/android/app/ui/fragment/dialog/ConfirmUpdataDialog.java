package com.android.app.ui.fragment.dialog;

/**
 * 升级确认对话框：参数 key 为 "1" 可选升级、"2" 强制升级，即 UpdateDialog
 */
public class ConfirmUpdataDialog extends UpdateDialog {
}
