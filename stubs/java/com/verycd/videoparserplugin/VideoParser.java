package com.verycd.videoparserplugin;

import org.json.JSONObject;

/**
 * The type that downloaded parser plugins implement (the plugin library is not served by any
 * registry): PlayUrlGetTask and VideoParserManager load a plugin class from a dex and call these.
 */
public interface VideoParser {

	/**
	 * Parses the server's parser_params into a play-info object, or null on failure.
	 */
	JSONObject parse(JSONObject params);

	int getVersion();
}
