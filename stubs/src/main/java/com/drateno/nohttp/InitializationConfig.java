/*
 * Stand-in for NoHttp's InitializationConfig (com.drateno.nohttp): the network engine, with its
 * timeouts, of the queues made afterwards.
 */
package com.drateno.nohttp;

import android.content.Context;

public class InitializationConfig {
	private final URLConnectionNetworkExecutor networkExecutor;

	private InitializationConfig(Builder builder) {
		networkExecutor = builder.networkExecutor;
		networkExecutor.connectionTimeout = builder.connectionTimeout;
		networkExecutor.readTimeout = builder.readTimeout;
	}

	public URLConnectionNetworkExecutor getNetworkExecutor() {
		return networkExecutor;
	}

	/** The context is not needed: nothing is cached on disk. */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private int connectionTimeout = 10 * 1000;
		private int readTimeout = 10 * 1000;
		private URLConnectionNetworkExecutor networkExecutor = new URLConnectionNetworkExecutor();

		public Builder connectionTimeout(int timeout) {
			connectionTimeout = timeout;
			return this;
		}

		public Builder readTimeout(int timeout) {
			readTimeout = timeout;
			return this;
		}

		public Builder networkExecutor(URLConnectionNetworkExecutor executor) {
			networkExecutor = executor;
			return this;
		}

		public InitializationConfig build() {
			return new InitializationConfig(this);
		}
	}
}
