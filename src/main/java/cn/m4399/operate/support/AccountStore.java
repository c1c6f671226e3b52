/*
 * Keeps the uids of recently used accounts as one comma-separated property, with the most recent
 * first and at most five entries in total. Entries are added at the front or removed, and the
 * whole list is written back after each change.
 */
package cn.m4399.operate.support;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;

public class AccountStore {
	private static AccountStore instance;
	private PropertyUtils propertyStore;

	private AccountStore() {
	}

	public static AccountStore getInstance() {
		synchronized (AccountStore.class) {
			if (instance == null) {
				instance = new AccountStore();
			}
		}
		return instance;
	}

	/**
	 * Must run before any other method, because they all use propertyStore.
	 */
	public AccountStore init(Context context) {
		propertyStore = new PropertyUtils(context, "ope_sdk", "accounts");
		return this;
	}

	/**
	 * A uid already in the list moves to the front rather than appearing twice. For example, with
	 * "a,b,c,d,e" stored, adding "c" gives "c,a,b,d,e", and adding "f" gives "f,a,b,c,d". uid must
	 * not be null.
	 */
	public void addAccount(String uid) {
		int cacheNum = 0;
		String[] accounts = getAccounts();
		String finalAccounts = uid;

		if (accounts == null) {
			saveAccounts(finalAccounts);
			return;
		}

		// keep the new account first, followed by at most 4 others
		for (int i = 0; i < accounts.length; ++i) {
			if (!uid.equals(accounts[i]) && cacheNum < 4) {
				finalAccounts += "," + accounts[i];
				cacheNum++;
			}
		}
		saveAccounts(finalAccounts);
	}

	/**
	 * The list is saved again even when uid is not present. Removing "b" from "a,b,c" saves "a,c"
	 * and returns true, and removing the only entry saves "", which getAccounts then reports as
	 * null.
	 */
	public boolean removeAccount(String uid) {
		int index = -1;
		String accountsResult = "";
		String[] accounts = getAccounts();

		if (accounts == null) {
			return false;
		}
		for (int i = 0; i < accounts.length; ++i) {
			if (uid.equals(accounts[i])) {
				index = i;
			} else {
				if (accountsResult.length() != 0) {
					accountsResult += "," + accounts[i];
				} else {
					accountsResult = accounts[i];
				}
			}
		}
		saveAccounts(accountsResult);
		if (index != -1)
			return true;
		else
			return false;
	}

	private void saveAccounts(String accounts) {
		propertyStore.setProperty("accounts", accounts);
	}

	/**
	 * Returns null when no account is saved.
	 */
	public String[] getAccounts() {
		String properties = propertyStore.getProperty("accounts", null);

		// An empty string is treated like an absent property, so callers never get an array with a
		// single empty element.
		if (properties == null || properties.length() == 0) {
			return null;
		} else
			return properties.split(",");
	}

	/**
	 * Returns the raw stored text, whereas getAccounts splits it.
	 */
	public String getAccountsText() {
		return propertyStore.getProperty("accounts");
	}
}
