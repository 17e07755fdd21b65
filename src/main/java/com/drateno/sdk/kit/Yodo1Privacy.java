package com.drateno.sdk.kit;

/**
 * The player's privacy choices: consent, under the age of consent, do not sell.
 */
public class Yodo1Privacy {
	/**
	 * Each flag is false until its setter is called.
	 */
	private boolean userConsent;
	private boolean ageRestrictedUser;
	private boolean doNotSell;

	public void setUserConsent(boolean userConsent) {
		this.userConsent = userConsent;
	}

	public void setAgeRestrictedUser(boolean ageRestrictedUser) {
		this.ageRestrictedUser = ageRestrictedUser;
	}

	public void setDoNotSell(boolean doNotSell) {
		this.doNotSell = doNotSell;
	}
}
