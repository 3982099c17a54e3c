package com.android.framework.global;

/**
 * 当前账号的数据，存于 GlobalData 的 ACCOUNT_DATA 键下
 */
public class AccountData {
}
