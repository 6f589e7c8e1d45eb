package com.baidu.androidstore.passport;

/**
 * One passport server setting per country: the base URL that PassportApi.buildUrl prefixes to
 * every path, a second URL and the country it serves.
 */
public class ApiConfig {
    private final String baseUrl;
    private final String backupUrl;
    private final String country;

    public ApiConfig(String baseUrl, String backupUrl, String country) {
        this.baseUrl = baseUrl;
        this.backupUrl = backupUrl;
        this.country = country;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
