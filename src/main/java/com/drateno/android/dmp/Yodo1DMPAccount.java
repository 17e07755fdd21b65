/*
 * Holds a player's account fields for analytics, set one at a time through setters. Only the
 * account id and the from value can be read back. Gender is a separate enum that can be built from
 * an int with getEntry.
 */
package com.drateno.android.dmp;

/**
 * The player's account as handed to analytics.
 */
public class Yodo1DMPAccount {
	public enum Gender {
		UNKNOWN, MALE, FEMALE;

		public static Gender getEntry(int value) {
			// 1 gives MALE and 2 gives FEMALE. Any other number, including 0 and negatives, falls
			// to UNKNOWN.
			return value == 1 ? MALE : value == 2 ? FEMALE : UNKNOWN;
		}
	}

	private String accountId;
	private int level;
	private int age;
	private String accountName;
	private String gameServer;
	private Gender gender;
	private String from;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
