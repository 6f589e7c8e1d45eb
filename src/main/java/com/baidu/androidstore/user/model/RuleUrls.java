/*
 * Supplies two URL prefixes for the points rule pages, picked once at class load by whether
 * AppBuild.getBuildType() returns 1; both end in an underscore, so neither is a complete address.
 */
package com.baidu.androidstore.user.model;

import com.baidu.androidstore.AppBuild;

/**
 * 积分规则连接地址
 *
 */
public final class RuleUrls {

    public static final String taskRulesUrl= AppBuild.getBuildType() == 1
            ? "http://test.example:8083/static_page/task_details/rules_"
            : "http://store.example/static_page/task_details/rules_";
    public static final String rulesUrl= AppBuild.getBuildType() == 1
            ? "http://test.example:8083/static_page/rules_"
            : "http://store.example/static_page/rules_";
}
