/*
 * Holds one shared static flag that marks that a track was deleted.
 */
package com.telvizo.cgh.ui.components.dialogs;

/**
 * Track settings; the flag tells the navigator that a track was deleted.
 */
public class TrackSettingDialog {

    public static boolean TRACK_DELETED = false;
}
