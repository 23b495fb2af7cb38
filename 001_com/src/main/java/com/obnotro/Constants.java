package com.obnotro;

public class Constants {
    public static class LocaleCode {
        private String localeCode;

        public LocaleCode(String localeCode) {
            this.localeCode = localeCode;
        }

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
