package business.solroza.surskinyellow;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int title_bar_ba = 0x7f020000;
	}
}
