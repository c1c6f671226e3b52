/*
 * Maps SDK result codes to display strings: codes 0x0010 to 0x0013 for login, 0x0020 to 0x0023 for
 * logout, 0x0030 to 0x0036 for update, 0x0042 and 0x0044 for payment, and -2 for no network.
 * OperateCenter.getResultMsg looks codes up here and uses a default text for unlisted ones.
 */
package cn.m4399.operate.support;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

public class ResultMessages {
	/**
	 * Public and mutable, so any code can add or replace entries, and those changes will show in
	 * getResultMsg.
	 */
	public static SparseArray<String> messages = new SparseArray<String>();

	static {
		messages.put(-2, FtnnRes.RStringStr("m4399_ope_no_network"));
		messages.put(0x0010, FtnnRes.RStringStr("m4399_ope_login_success"));
		messages.put(0x0013,
				FtnnRes.RStringStr("m4399_ope_login_failed_error_known"));
		messages.put(
				0x0011,
				FtnnRes.RStringStr("m4399_ope_sdk_login_failed_unable_access_oauth2"));
		messages.put(0x0012,
				FtnnRes.RStringStr("m4399_ope_login_failed_user_cancelled"));

		messages.put(0x0020, FtnnRes.RStringStr("m4399_ope_logout_success"));
		messages.put(0x0021,
				FtnnRes.RStringStr("m4399_ope_logout_failed_repeated"));
		messages.put(0x0022,
				FtnnRes.RStringStr("m4399_ope_logout_failed_not_logging"));
		messages.put(0x0023,
				FtnnRes.RStringStr("m4399_ope_logout_failed_error_unknown"));

		messages.put(0x0030, FtnnRes.RStringStr("m4399_ope_sdk_update_success"));
		messages.put(0x0031,
				FtnnRes.RStringStr("m4399_ope_update_result_no_update"));
		messages.put(0x0032,
				FtnnRes.RStringStr("m4399_ope_update_result_user_canclled"));
		messages.put(0x0033,
				FtnnRes.RStringStr("m4399_ope_update_result_update_now"));
		messages.put(0x0034,
				FtnnRes.RStringStr("m4399_ope_update_result_download_success"));
		messages.put(0x0035,
				FtnnRes.RStringStr("m4399_ope_update_result_check_error"));
		messages.put(0x0036,
				FtnnRes.RStringStr("m4399_ope_update_result_download_error"));

		messages.put(0x0042,
				FtnnRes.RStringStr("m4399_ope_pay_failed_init_error"));
		messages.put(0x0044,
				FtnnRes.RStringStr("m4399_ope_pay_failed_fetch_token"));
	}
}
