/*
 * Wraps Volley so that each request decodes its JSON body with Gson into the class the caller
 * passed in. The result goes to one listener held by the helper. All helpers share one static
 * request queue, created on first use from the application context. The listener is read at
 * delivery time, not when sending. A listener set after sendPOSTRequest or sendGETRequest still
 * receives the answer, because delivery happens later on the main thread.
 */
package com.renvalin.mall.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Sends a request through Volley and hands the JSON answer, parsed by Gson into the given class, to
 * the listener on the main thread.
 */
public class GsonRequestHelper {
    /**
     * Shared by every helper and by ChatAdapter's image loader; null until getRequestQueue first
     * runs.
     */
    private static RequestQueue requestQueue;
    private final Gson gson = new Gson();
    private OnResponseListener onResponseListener;

    public GsonRequestHelper(Context context) {
        // Makes sure the static queue exists, because send uses the field directly.
        getRequestQueue(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one queue; the application context
     * keeps the queue from holding an activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public void sendPOSTRequest(String url, Class<?> clazz, Map<String, String> params, boolean shouldCache, Object tag) {
        send(Request.Method.POST, url, clazz, params, shouldCache, tag);
    }

    public void sendGETRequest(String url, Class<?> clazz, boolean shouldCache, Object tag) {
        send(Request.Method.GET, url, clazz, null, shouldCache, tag);
    }

    private void send(int method, String url, final Class<?> clazz, final Map<String, String> params,
                      boolean shouldCache, Object tag) {
        Request<Object> request = new Request<Object>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (onResponseListener != null) {
                    onResponseListener.onError(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form parameters for POST; GET passes null, so no body is built.
                return params;
            }

            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Falls back to UTF-8 when the Content-Type header names no charset.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    // The cache entry follows the response headers, so shouldCache only allows
                    // caching that the server's headers permit.
                    return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any decoding or JSON failure turns into a ParseError, which Volley passes to
                    // the error listener above.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                // Runs on the main thread; with no listener set, the answer is dropped.
                if (onResponseListener != null) {
                    onResponseListener.onSuccess(response);
                }
            }
        };
        request.setShouldCache(shouldCache);
        // The tag lets callers cancel through the shared queue; a null tag matches nothing.
        request.setTag(tag);
        requestQueue.add(request);
    }

    public interface OnResponseListener {
        void onError(VolleyError error);

        void onSuccess(Object data);
    }
}
