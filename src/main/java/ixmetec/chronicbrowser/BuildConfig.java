package ixmetec.chronicbrowser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ixmetec.chronicbrowser";
    public static final String BUILD_TYPE = "demo";
    public static final int VERSION_CODE = 263;
    public static final String VERSION_NAME = "3.43";
    public static final String appID = "WGD";
}
