package business.solroza.surskinblack;

public final class R {
    public static final class drawable {
        public static final int actionbar_ba=0x7f010000;
        public static final int title_bar_ba=0x7f010001;
    }
}
