/*
 * Tests a push tag or alias against one precompiled pattern; matches() needs the whole string to
 * fit, so a single bad character anywhere rejects it.
 */
package com.ke.multimeterke.push;

import java.util.regex.Pattern;

public class PushUtil {

    // 极光推送规则：非空，只能是字母、数字、汉字及 _!@#$&*+=.|
    private static final Pattern TAG_ALIAS_PATTERN = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        return TAG_ALIAS_PATTERN.matcher(s).matches();
    }
}
