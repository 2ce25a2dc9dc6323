package com.taldario.structs;

/**
 * Every field except device, msg and language starts with a fixed value.
 */
public class FeedbackStruct {
    public String app = "Ricette Parlanti";
    public String platform = "android";
    public String device = "";
    public int versionCode = 234;
    public String version = "2.2";
    public String msg = "";
    public String language = "";
}
