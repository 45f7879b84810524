/*
 * The private constructor makes DEFAULT the only instance, and it carries no settings.
 */
package com.minofen.appbasemodule.config;

/**
 * 统计模块的配置；DEFAULT 为默认配置
 */
public class AppConfig {
    public static final AppConfig DEFAULT = new AppConfig();

    private AppConfig() {
    }
}
