/*
 * Builds each agreement page URL by appending a fixed file name to the API base URL, which is read
 * on every call and must end in a slash.
 */
package config;

import network.ApiService;

/**
 * The agreement pages, served by the app's server.
 */
public class UrlConfig {

    public static String getAgreementUrl() {
        return ApiService.ApiServiceFactory.baseUrl() + "agreement.html";
    }

    public static String getPrivacyUrl() {
        return ApiService.ApiServiceFactory.baseUrl() + "privacy.html";
    }

    public static String getMemberAgreementUrl() {
        return ApiService.ApiServiceFactory.baseUrl() + "member_agreement.html";
    }
}
