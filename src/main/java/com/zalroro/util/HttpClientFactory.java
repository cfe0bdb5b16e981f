/*
 * Builds Apache HttpClient instances from HttpClientSettings through one shared factory instance.
 * Timeouts and an optional proxy go into a default RequestConfig, so they apply to each request
 * the client makes. Proxy credentials are set only when both a proxy host and a proxy user name
 * are given.
 */
package com.zalroro.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Makes HTTP clients from HttpClientSettings. The clients honour the JVM's standard system
 * properties, such as the javax.net.ssl trust store.
 */
public class HttpClientFactory {
    private static final HttpClientFactory instance = new HttpClientFactory();

    public static HttpClientFactory getInstance() { return instance; }

    /**
     * A timeout of 0 means no limit in HttpClient.
     */
    public CloseableHttpClient createClient(HttpClientSettings settings) {
        RequestConfig.Builder config = RequestConfig.custom()
            .setConnectTimeout(settings.getConnectionTimeout())
            .setSocketTimeout(settings.getReadTimeout());
        // Reads the JVM's standard networking and SSL system properties.
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
        if (StringUtils.isNotBlank(settings.getProxyHost())) {
            // A missing port becomes -1: HttpHost then uses the scheme's default port, and
            // AuthScope matches any port.
            int port = (null == settings.getProxyPort()) ? -1 : settings.getProxyPort().intValue();
            config.setProxy(new HttpHost(settings.getProxyHost(), port));
            if (StringUtils.isNotBlank(settings.getProxyUsername())) {
                CredentialsProvider credentials = new BasicCredentialsProvider();
                // With an NTLM domain NTCredentials are used, with no workstation name; without
                // one, plain user name and password.
                credentials.setCredentials(new AuthScope(settings.getProxyHost(), port),
                    StringUtils.isNotBlank(settings.getNtlmDomain())
                        ? new NTCredentials(settings.getProxyUsername(), settings.getProxyPassword(),
                            null, settings.getNtlmDomain())
                        : new UsernamePasswordCredentials(settings.getProxyUsername(),
                            settings.getProxyPassword()));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        // The proxy is set on the default request config, not on the builder, so a request can
        // still set its own.
        return builder.setDefaultRequestConfig(config.build()).build();
    }
}
