/*
 * Fetches map service API keys from the server and hands out one at random on each call.
 * requestMapServiceApiKey posts the user number. On a successful response the keys are sorted by
 * service name into two in-memory lists, and the Daum keys are also saved as a comma-joined string
 * in CurrentInfos, so getDaumServiceApiKey can rebuild its list before a fresh fetch succeeds. The
 * TMap list has no such fallback and yields an empty string until a fetch succeeds.
 */
package com.zenrorix.usavolt_driver.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.ServiceApiKey;
import com.zenrorix.qq_common.model.ServiceApiKeyListRequest;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class MapServiceApiKeyManager {

    private static MapServiceApiKeyManager mInstance;
    private static String LOG_TAG = "MapServiceApiKeyManager";

    private Random mRandom = new Random();

    private ArrayList<String> mDaumServiceApiKeyList = new ArrayList<>();
    private ArrayList<String> mTMapServiceApiKeyList = new ArrayList<>();

    private MapServiceApiKeyManager() {

    }

    public static MapServiceApiKeyManager getInstance() {
        if (mInstance == null) {
            mInstance = new MapServiceApiKeyManager();
        }

        return mInstance;
    }

    public void requestMapServiceApiKey(int userNo) {
        String url = Common.Api.GET_SERVICE_API_KEY_LIST;
        ServiceApiKeyListRequest serviceApiKeyListRequest = new ServiceApiKeyListRequest();
        serviceApiKeyListRequest.setUserNo(userNo);

        try {
            // The request bean is turned into JSON text and parsed into a JSONObject for the body.
            // A parse failure lands in the catch below and nothing is sent.
            JSONObject jsonObject = new JSONObject(serviceApiKeyListRequest.toJsonString());
            CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // the response carries the service API keys, so only the result flag is logged
                            LogUtils.i(LOG_TAG, "ServiceApiKey Response: success=" + response.optBoolean("success"));
                            // A response without success=true leaves the current lists unchanged.
                            if (response.optBoolean("success")) {
                                // serviceKeys carries a JSON array as a string, which Jackson maps
                                // onto ServiceApiKey objects.
                                List<ServiceApiKey> serviceApiKeyList = JacksonUtils.toObject((response.optString("serviceKeys")), new TypeReference<List<ServiceApiKey>>() {});

                                generateServiceApiKeyList(serviceApiKeyList);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.i(LOG_TAG, "ServiceApiKey error: " + error.getMessage());
                        }
                    });
            GlobalData.getInstance().addToRequestQueue(customJsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateServiceApiKeyList(List<ServiceApiKey> serviceApiKeyList) {
        // An empty result keeps the previous keys. Any non-empty result clears both lists first,
        // so a result of only invalid entries empties them and stores an empty string.
        if (serviceApiKeyList.size() <= 0) {
            return;
        }

        mDaumServiceApiKeyList.clear();
        mTMapServiceApiKeyList.clear();

        StringBuilder strDaumApiKey = new StringBuilder();

        for (ServiceApiKey key : serviceApiKeyList) {
            String apiKey = key.getApiKey();
            String service = key.getService();

            // For example, entries (daum, A), (tmap, B) and (daum, empty) give the Daum list [A],
            // the TMap list [B] and the stored string "A,".
            if (StringUtils.isEmpty(apiKey) || StringUtils.isEmpty(service)) {
                continue;
            }

            if ("daum".equalsIgnoreCase(service)) {
                mDaumServiceApiKeyList.add(apiKey);
                strDaumApiKey.append(apiKey).append(",");
            } else if ("tmap".equalsIgnoreCase(service)) {
                mTMapServiceApiKeyList.add(apiKey);
            }
        }

        // The stored string keeps a trailing comma. String.split drops trailing empty parts, so
        // "A,B," splits back to [A, B].
        CurrentInfos.getInstance().setDaumApiKeys(strDaumApiKey.toString());
    }

    /**
     * Picks a uniformly random index in [0, count), or returns an empty string for an empty list.
     */
    private String getRandomApiKey(List<String> apiKeys) {
        if (apiKeys.size() < 1) {
            return "";
        }

        int count = apiKeys.size();

        return apiKeys.get(mRandom.nextInt(count));
    }

    public String getDaumServiceApiKey() {
        // The list is refilled from the stored string only while the in-memory list is empty, and
        // it is replaced by a new list. For example, stored "A,B," gives [A, B], and each key is
        // returned with equal chance.
        if (mDaumServiceApiKeyList.size() < 1) {
            String daumApiKeys = CurrentInfos.getInstance().getDaumApiKeys();
            if (StringUtils.isNotEmpty(daumApiKeys)) {
                String[] arKey = daumApiKeys.split(",");
                if (arKey != null && arKey.length > 0) {
                    mDaumServiceApiKeyList = new ArrayList<>(Arrays.asList(arKey));
                }
            }

        }

        return getRandomApiKey(mDaumServiceApiKeyList);
    }

    public String getTMapServiceApiKey() {
        if (mTMapServiceApiKeyList.size() < 1) {
            return "";
        }

        return getRandomApiKey(mTMapServiceApiKeyList);
    }
}
