/*
 * Holds one session's proxy settings: an HttpHost, a socket address, credentials with a domain, a
 * PAC URL and a non-proxy-host string. Each field has a plain getter and setter and is null until
 * set.
 */
package com.soldanor.net;

import com.soldanor.init.DebugFlag;

import java.net.InetSocketAddress;

import org.apache.http.HttpHost;

/** Proxy settings.
 */
public class ProxyConfig {

	///////////////////////////////////////////////////////////////////////////
	// PRIVATE FIELDS
	// 
	private HttpHost host           = null;
	private String username         =  null;
	private String domain           =  null;
	private InetSocketAddress address = null;
	private String password         =  null;
	private String pacUrl           =  null;
	private String nonProxyHosts    =  null;

	public HttpHost getHost() {
		return host;
	}

	public void setHost(HttpHost host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void setAddress(InetSocketAddress address) {
		this.address = address;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPacUrl() {
		return pacUrl;
	}

	public void setPacUrl(String pacUrl) {
		this.pacUrl = pacUrl;
	}

	public String getNonProxyHosts() {
		return nonProxyHosts;
	}

	public void setNonProxyHosts(String nonProxyHosts) {
		this.nonProxyHosts = nonProxyHosts;
	}
	/**
	 * Every field starts null. When DebugFlag.getValue returns non-null, building a config also
	 * resets the passphrase shared through SecretKeyHolder to an empty string, which other classes
	 * then read.
	 */
	public ProxyConfig() {
		String cypheredPassphrase = SecretKeyHolder.getPassphrase();
		domain = null;
		String cypheredDomain = cypheredPassphrase;
		address = null;
		password = null;
		pacUrl = null;
		nonProxyHosts = null;
		// The if guards only the setPassphrase call; the closing brace after it ends the
		// constructor.
		if (DebugFlag.getValue() != null) 
			SecretKeyHolder.setPassphrase("");
		}

}
