/*
 * Turns the server's JSON text into TMsgResponse for paged answers and TMsgListResponse for whole
 * lists.
 */
package in.dormeria.dormeria.util;

import com.alibaba.fastjson.JSON;

import in.dormeria.dormeria.model.TMsgListResponse;
import in.dormeria.dormeria.model.TMsgResponse;

/**
 * Parses the content server's answers; null for empty or bad JSON.
 */
public class JsonUtil {

    public static TMsgResponse toObject(String json) {
        try {
            // Any parse exception becomes null, so callers treat empty text from a failed request
            // and bad JSON alike.
            return JSON.parseObject(json, TMsgResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static TMsgListResponse toObject2(String json) {
        try {
            return JSON.parseObject(json, TMsgListResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}
