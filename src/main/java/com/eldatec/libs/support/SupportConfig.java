/*
 * Holds the customer-support settings fetched from remote config under REMOTE_CONFIG_TAG: proxy
 * connection values plus a bucket, key pair and repo for the kb side. mergeData folds a newer copy
 * into this one field by field, and kbConfigChanged records whether any of the four kb fields
 * moved. The flag stays raised across merges until clearChangedFlags resets it, so a consumer
 * reads isKbConfigChanged first and clears it afterwards.
 */
package com.eldatec.libs.support;

import com.eldatec.libs.remoteconfig.RemoteConfigCustomDataType;

public class SupportConfig implements RemoteConfigCustomDataType<SupportConfig>
{
	public static final String REMOTE_CONFIG_TAG = "TFGCustomerSupport";

	private String proxyUrl;
	private String proxyUser;
	private String proxyKey;
	private String kbBucket;
	private String kbAccessKey;
	private String kbSecretKey;
	private String kbRepo;
	/**
	 * Sticky flag: only mergeData sets it and only clearChangedFlags resets it; the setters and
	 * the proxy fields never touch it.
	 */
	private boolean kbConfigChanged;

	@Override
	public void mergeData(SupportConfig newData)
	{
		// A null incoming value means "keep the current one", so merging can never clear a field;
		// e.g. current "a" with incoming null stays "a", incoming "b" becomes "b".
		if (newData.proxyUrl != null && !newData.proxyUrl.equals(this.proxyUrl))
		{
			setProxyUrl(newData.proxyUrl);
		}

		if (newData.proxyUser != null && !newData.proxyUser.equals(this.proxyUser))
		{
			setProxyUser(newData.proxyUser);
		}

		if (newData.proxyKey != null && !newData.proxyKey.equals(this.proxyKey))
		{
			setProxyKey(newData.proxyKey);
		}

		// The equality test keeps a re-merge of identical kb values from raising the flag, though
		// an already raised flag stays raised.
		if (newData.kbBucket != null && !newData.kbBucket.equals(this.kbBucket))
		{
			setKbBucket(newData.kbBucket);
			kbConfigChanged = true;
		}

		if (newData.kbAccessKey != null && !newData.kbAccessKey.equals(this.kbAccessKey))
		{
			setKbAccessKey(newData.kbAccessKey);
			kbConfigChanged = true;
		}

		if (newData.kbSecretKey != null && !newData.kbSecretKey.equals(this.kbSecretKey))
		{
			setKbSecretKey(newData.kbSecretKey);
			kbConfigChanged = true;
		}

		if (newData.kbRepo != null && !newData.kbRepo.equals(this.kbRepo))
		{
			setKbRepo(newData.kbRepo);
			kbConfigChanged = true;
		}
	}

	/**
	 * True if any merge since the last clear replaced a kb field with a different non-null value.
	 */
	public boolean isKbConfigChanged()
	{
		return kbConfigChanged;
	}

	public void clearChangedFlags()
	{
		kbConfigChanged = false;
	}

	public String getProxyUrl()
	{
		return proxyUrl;
	}

	public void setProxyUrl(String proxyUrl)
	{
		this.proxyUrl = proxyUrl;
	}

	public String getProxyUser()
	{
		return proxyUser;
	}

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getProxyKey()
	{
		return proxyKey;
	}

	public void setProxyKey(String proxyKey)
	{
		this.proxyKey = proxyKey;
	}

	public String getKbBucket()
	{
		return kbBucket;
	}

	public void setKbBucket(String kbBucket)
	{
		this.kbBucket = kbBucket;
	}

	public String getKbAccessKey()
	{
		return kbAccessKey;
	}

	public void setKbAccessKey(String kbAccessKey)
	{
		this.kbAccessKey = kbAccessKey;
	}

	public String getKbSecretKey()
	{
		return kbSecretKey;
	}

	public void setKbSecretKey(String kbSecretKey)
	{
		this.kbSecretKey = kbSecretKey;
	}

	public String getKbRepo()
	{
		return kbRepo;
	}

	public void setKbRepo(String kbRepo)
	{
		this.kbRepo = kbRepo;
	}

	// Secret values are masked so the string can be logged safely
	@Override
	public String toString()
	{
		// Set secrets print as "***" and unset ones as null, so the output still shows whether
		// each is present.
		return "SupportConfig{" +
				"proxyUrl='" + proxyUrl + '\'' +
				", proxyUser='" + proxyUser + '\'' +
				", proxyKey='" + (proxyKey != null ? "***" : null) + '\'' +
				", kbBucket='" + kbBucket + '\'' +
				", kbAccessKey='" + kbAccessKey + '\'' +
				", kbSecretKey='" + (kbSecretKey != null ? "***" : null) + '\'' +
				", kbRepo='" + kbRepo + '\'' +
				", kbConfigChanged=" + kbConfigChanged +
				'}';
	}
}
