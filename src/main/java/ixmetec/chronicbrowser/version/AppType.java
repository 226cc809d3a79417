/*
 * Enumerates the app's build variants, each with a build id, a package suffix, a translation
 * resource prefix and an optional full-version variant. Test and demo variants point to the base
 * variant they belong to. The static block indexes every constant by build id, so fromBuildId and
 * getByBuildId turn a string back into a variant. They return null for an unknown id.
 */
package ixmetec.chronicbrowser.version;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum AppType {

	/**
	 * Only TIMELINE, MAP and WW2 pass null here, so getFullVersionAppType returns null for exactly
	 * these three; every other constant names one of them.
	 */
	TIMELINE("timeline", "chronicbrowser_wg_en", "appname_wg_", null),
	TIMELINE_TEST("timeline_test", "chronicbrowser_wgd_test", "appname_wg_test_",
			AppType.TIMELINE), TIMELINE_DEMO("demo", "chronicbrowser", "appname_wgd_",
					AppType.TIMELINE), TIMELINE_DEMO_TEST("demo_test", "chronicbrowser_wgd_test",
							"appname_wgd_", AppType.TIMELINE), MAP("map",
									"chronicbrowser_maps_en", "appname_wg_maps_", null), MAP_TEST(
											"map_test", "chronicbrowser_maps_en",
											"appname_wg_maps_test_", AppType.MAP), MAP_DEMO(
													"demo_map", "chronicbrowser_wgd_maps",
													"appname_wg_maps_demo_", AppType.MAP), MAP_DEMO_TEST(
															"demo_map_test",
															"chronicbrowser_wgd_maps_test",
															"appname_wg_maps_demo_",
															AppType.MAP), WW2("worldwarII",
																	"chronicbrowser_ww2_en",
																	"appname_ww2_", null), WW2_TEST(
																			"worldwarII_test",
																			"chronicbrowser_ww2_en_test",
																			"appname_ww2_test_",
																			AppType.WW2);

	private String buildType;
	private String packagesSuffix;
	private String translationResource;
	private String url;
	/**
	 * Enum constants are created before this field and the static block below run, so values()
	 * already holds all ten variants when the map is filled.
	 */
	private static Map<String, AppType> lookup = new HashMap<>();

	static {
		for (AppType type : AppType.values()) {
			lookup.put(type.getBuildType(), type);
		}
		// The wrap comes after filling, so any later put on lookup throws
		// UnsupportedOperationException.
		lookup = Collections.unmodifiableMap(lookup);
	}

	private AppType fullVersionAppType;

	AppType(final String buildType, final String packagesSuffix,
			final String translationResource, final AppType fullVersionAppType) {
		this.buildType = buildType;
		this.packagesSuffix = packagesSuffix;
		this.translationResource = translationResource;
		url = "<a href=\"market://details?id=ixmetec.".concat(packagesSuffix)
				.concat("\">");
		this.fullVersionAppType = fullVersionAppType;
	}

	public static AppType fromBuildId(final String buildType) {
		// HashMap allows a null key, so a null or unknown build id returns null rather than
		// throwing.
		return lookup.get(buildType);
	}

	public AppType getFullVersionAppType() {
		return fullVersionAppType;
	}

	public String getBuildType() {
		return buildType;
	}

	/**
	 * Does the same static lookup as fromBuildId; the receiver constant plays no part in the
	 * result.
	 */
	public AppType getByBuildId(final String buildId) {
		return lookup.get(buildId);
	}

	public String getPackagesSuffix() {
		return packagesSuffix;
	}

	public String getTranslationResource() {
		return translationResource;
	}

	public String getUrl() {
		return url;
	}

}
