package velridor;

/**
 * 実行環境に関する関数群
 */
public class Functions {

	/**
	 * os.name から実行中のプラットフォームを返す。
	 *
	 * @return Windows なら "win"、macOS なら "mac"、それ以外は "other"
	 */
	public static String getPlatform() {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("windows")) {
			return "win";
		} else if (osName.startsWith("mac")) {
			return "mac";
		}
		return "other";
	}
}
