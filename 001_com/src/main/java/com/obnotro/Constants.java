/*
 * Builds, once when the class loads, a dot-prefixed copy of FileIconLoader's extension table, and
 * defines fixed locale code values.
 */
package com.obnotro;

import business.solroza.utils.FileIconLoader;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    // extension as StringUtil.getExt gives it (".jpg") -> level of the b2_0_file_icon drawable
    public static final HashMap<String, Integer> B2_0_FILE_EXT_MAPPING = new HashMap<>();

    static {
        // Adding the dot turns the key "pdf" into ".pdf" with the same value; later changes to the
        // source map are not copied, because this block runs only once.
        for (Map.Entry<String, Integer> e : FileIconLoader.extensionTypes.entrySet()) {
            B2_0_FILE_EXT_MAPPING.put("." + e.getKey(), e.getValue());
        }
    }

    public static class LocaleCode {
        private String localeCode;

        public LocaleCode(String localeCode) {
            this.localeCode = localeCode;
        }

        /**
         * Each subclass fixes the string it passes to the LocaleCode constructor.
         */
        public static class ChineseLocale extends LocaleCode {
            public ChineseLocale() {
                super("zh_CN");
            }
        }

        public static class EnglishLocale extends LocaleCode {
            public EnglishLocale() {
                super("en_US");
            }
        }
    }
}
