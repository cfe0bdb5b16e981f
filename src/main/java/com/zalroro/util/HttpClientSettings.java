package com.zalroro.util;

import lombok.Data;

/**
 * Timeouts and proxy of an HTTP client made by HttpClientFactory. Timeouts are in milliseconds.
 */
@Data
public class HttpClientSettings {
    private int connectionTimeout;
    private int readTimeout;
    private String proxyHost;
    private Integer proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String ntlmDomain;
}
