/*
 * Reads the loop design switch and the two pairing attribute names from the common default
 * settings held in the workspace. When the workspace has no such settings, they are first loaded
 * from the database. The result is a new map that always holds the switch as "true" or "false" and
 * holds each pairing attribute only when it is set.
 */
package com.telvizo.cgh.ui.components.dialogs.loopdesign;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The global loop design settings. In a loop design the samples are hybridized against each other
 * in pairs; the two pairing attributes name the sample attributes that tell which samples pair.
 * The settings are kept with the common default settings.
 */
public class LoopDesignUtil {

	/** "true" when samples may be marked as loop design samples. */
	public static final String IS_LOOP_DESIGN_SAMPLE = "Is_Loop_Design_Sample";
	/** The first and second pairing attribute. */
	public static final String PAIRING_ATTRIBUTE_1 = "LDS_PA_1";
	public static final String PAIRING_ATTRIBUTE_2 = "LDS_PA_2";

	private LoopDesignUtil() {
	}

	/**
	 * The global loop design settings: Is_Loop_Design_Sample ("true" or "false"), LDS_PA_1 and
	 * LDS_PA_2 (attribute names, absent when not set).
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getGlobalLoopDesignSettings() {
		WorkSpace workSpace = WorkSpace.getInstance();
		// The settings are loaded on demand once per call when they are absent.
		Object settings = workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		if (settings == null) {
			CGHUtil.loadDeafultSettingsToWorkspace();
			settings = workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		}
		// When loading still leaves nothing, or leaves something that is not a Map, an empty map
		// is used, so the switch reads "false" and no attribute is set.
		Map<String, Object> defaults = settings instanceof Map ? (Map<String, Object>) settings
				: new HashMap<String, Object>();
		Map<String, String> loopDesign = new HashMap<String, String>();
		Object enabled = defaults.get(IS_LOOP_DESIGN_SAMPLE);
		// Only text equal to "true", in any case, switches it on; a missing value becomes the text
		// "null" and so gives "false".
		loopDesign.put(IS_LOOP_DESIGN_SAMPLE, String.valueOf("true".equalsIgnoreCase(String.valueOf(enabled))));
		for (String key : new String[] {PAIRING_ATTRIBUTE_1, PAIRING_ATTRIBUTE_2}) {
			Object attribute = defaults.get(key);
			// Blank names are left out and kept names are trimmed; for example, " Family " becomes
			// "Family".
			if (attribute != null && attribute.toString().trim().length() > 0) {
				loopDesign.put(key, attribute.toString().trim());
			}
		}
		return loopDesign;
	}
}
