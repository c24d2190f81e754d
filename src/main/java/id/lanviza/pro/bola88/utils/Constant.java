/*
 * Holds the app's identity strings and the full URLs of its remote service endpoints, all built by
 * string concatenation as compile-time constants.
 */
package id.lanviza.pro.bola88.utils;

public class Constant {

	public static final String GAME_NAME = "bola88";

	public static final String GAME_CODE = "bl88";



	public static final String GAME_ID = "11";

	/**
	 * Every URL below starts with this scheme prefix, so changing it affects all of them.
	 */
	private static final String URL_HTTP = "https://";
	public static final String URL_HOST = "service.example";

	/**
	 * This URL is the only one not on URL_HOST, and it passes GAME_NAME rather than GAME_ID.
	 */
	public static final String URL_VERSION = URL_HTTP + "update.example/version_wl.php?game="+GAME_NAME;

	public static final String URL_REPORT = URL_HTTP + URL_HOST + "/report_web.php";

	/**
	 * Five endpoints append GAME_ID as the id query parameter, giving "...?id=11".
	 */
	public static final String URL_PERMISSION = URL_HTTP + URL_HOST + "/auth/ask_permission.php?id="+GAME_ID;

	public static final String URL_REG_TOKEN = URL_HTTP + URL_HOST + "/external/mime_device.php";

	public static final String URL_DOMAIN = URL_HTTP + URL_HOST + "/auth/getalldomain.php?id="+GAME_ID;

	public static final String URL_END_POINT = URL_HTTP + URL_HOST + "/auth/endpoint_url.php?id="+GAME_ID;

	public static final String URL_IP = URL_HTTP + URL_HOST + "/auth/ipos_lnk.php";

	public static final String URL_LOGIN = URL_HTTP + URL_HOST + "/external/mime-loginidngoal.php";

	public static final String URL_INDEX = URL_HTTP + URL_HOST + "/indexv2.php?id="+GAME_ID;

	public static final String URL_LOGIN_CONF = URL_HTTP + URL_HOST + "/auth/login_conf.php?id="+GAME_ID;

	public static final String URL_DL_APK = URL_HTTP + URL_HOST + "/download_skor88.php";

	/**
	 * Here the game is identified by GAME_NAME in the gamename parameter.
	 */
	public static final String DIRECT_DL_URL = URL_HTTP + URL_HOST + "/auth/geturldownload.php?gamename=" + GAME_NAME;

}
