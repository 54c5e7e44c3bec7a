/*
 * Reads and writes one boolean setting through UPreference, stored as an int where 0 means true
 * and 1 means false, so an unset value reads as true.
 */
package com.alnolia.shopping.setting;

import android.content.Context;

import com.alnolia.shopping.util.UPreference;

public class SettingConfig {

    public static final String SHOW_MEDIA_SKIP_PROMPT = "show_media_skip_prompt"; // 是否显示跳过头尾提示

    public static boolean isSkipHeadTailAuto(Context context) {
        int show = UPreference.getInt(context, SHOW_MEDIA_SKIP_PROMPT, 0);
        return show == 0;
    }

    public static boolean setSkipHeadTailAuto(Context context, boolean show) {
        return UPreference.putInt(context, SHOW_MEDIA_SKIP_PROMPT, show ? 0 : 1);
    }
}
