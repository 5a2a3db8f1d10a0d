package com.soldanor.net;

import com.soldanor.init.ClientConfig;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Posts a request text to the server of a client configuration, directly or
 * through the proxy of {@link SessionRegistry#getProxyConfig()}.
 */
public class HttpBindClient {

    /**
     * Returns the reply body whatever the HTTP status, or null on an I/O error
     * or timeout, or when the configuration names no server.
     *
     * @param timeout  seconds to connect and to wait for the reply
     * @param viaProxy whether to go through the configured proxy, if there is one
     * @param verbose  whether to log the exchange at INFO rather than DEBUG
     */
    public String request(String text, int timeout, Logger logger, ClientConfig config, boolean viaProxy, boolean verbose) {
        LogLevel level = verbose ? LogLevel.INFO : LogLevel.DEBUG;
        String url = config.getServerUrl();
        if (url == null) {
            logger.warn("No licence server address is configured");
            return null;
        }
        RequestConfig.Builder settings = RequestConfig.custom().setConnectTimeout(timeout * 1000)
                .setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000);
        HttpClientBuilder builder = HttpClientBuilder.create().disableAutomaticRetries();
        ProxyConfig proxy = viaProxy ? SessionRegistry.getProxyConfig() : null;
        HttpHost proxyHost = proxy != null ? proxy.getHost() : null;
        if (proxyHost != null) {
            settings.setProxy(proxyHost);
            if (proxy.getUsername() != null) {
                BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                credentials.setCredentials(new AuthScope(proxyHost),
                        new NTCredentials(proxy.getUsername(), proxy.getPassword(), null, proxy.getDomain()));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        HttpPost post = new HttpPost(url);
        post.setConfig(settings.build());
        post.setEntity(new StringEntity(text, StandardCharsets.UTF_8));
        logger.log(level, "Licence request to " + url + (proxyHost != null ? " through proxy " + proxyHost : ""));
        try (CloseableHttpClient client = builder.build(); CloseableHttpResponse response = client.execute(post)) {
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            logger.log(level, "Licence server answered " + response.getStatusLine());
            return body;
        } catch (IOException e) {
            logger.warn("Licence server not reached at " + url + ": " + e);
            return null;
        }
    }
}
