/*
 * Carries a feedback message with app name, platform and build version fields prefilled from
 * BuildConfig; device, message and language start empty for the caller to set.
 */
package com.taldario.structs;

import com.taldario.recipeteller.BuildConfig;

public class FeedbackStruct {
    public String app = "Ricette Parlanti";
    public String platform = "android";
    public String device = "";
    public int versionCode = BuildConfig.VERSION_CODE;
    public String version = BuildConfig.VERSION_NAME;
    public String msg = "";
    public String language = "";
}
