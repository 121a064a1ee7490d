package com.renrino.extensions.plugins.json;

import org.json.JSONObject;

/**
 * The plug-ins' JSON object: org.json's JSONObject under the name they build.
 */
public class JSON extends JSONObject {
}
