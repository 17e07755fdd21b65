package com.drateno.analytics.open;

import android.util.Log;

import com.drateno.android.dmp.Yodo1DMPAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor analytics SDK's account calls: each call is recorded in {@link #calls}
 * and logged; nothing is sent.
 */
public class Yodo1Analytics {
	public static final List<String> calls = new ArrayList<>();

	public static void login(Yodo1DMPAccount account) {
		record("login " + account.getAccountId() + " from " + account.getFrom());
	}

	public static void logout() {
		record("logout");
	}

	public static void setAccount(Yodo1DMPAccount account) {
		record("setAccount " + account.getAccountId() + " from " + account.getFrom());
	}

	private static void record(String call) {
		calls.add(call);
		Log.i("Yodo1Analytics", call);
	}
}
