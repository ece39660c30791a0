/*
 * Stand-in for com.zhy:okhttputils (served by no registry reached here), written from the app's
 * calls: get(), post() (a form, or multipart with files) and postFile() (the file as the body),
 * sent with OkHttp 3.14.9 and answered on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static Builder get() {
        return new Builder("GET");
    }

    public static Builder post() {
        return new Builder("POST");
    }

    public static Builder postFile() {
        return new Builder("POST");
    }

    public static class Builder {
        private final String method;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private boolean hasFiles;
        private File file;

        Builder(String method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addFile(String name, String filename, File file) {
            files.addFormDataPart(name, filename, RequestBody.create(OCTET_STREAM, file));
            hasFiles = true;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder build() {
            return this;
        }

        public void execute(final StringCallback callback) {
            // Any params given to a GET are dropped here, since only POST bodies carry them;
            // okhttputils itself appends a GET's params to the URL as a query string.
            Request.Builder request = new Request.Builder().url(url);
            if (file != null) {
                request.post(RequestBody.create(OCTET_STREAM, file));
            } else if (hasFiles) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    files.addFormDataPart(param.getKey(), param.getValue());
                }
                request.post(files.build());
            } else if (method.equals("POST")) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                request.post(form.build());
            }
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            // The id passed to the callback is always 0 in this stub, while
                            // okhttputils passes the id set on the request's builder, which this
                            // stub has no way to set.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    final int code = response.code();
                    final String body = response.body().string();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body, 0);
                            } else {
                                callback.onError(call, new IOException("request failed, response's code is : " + code), 0);
                            }
                        }
                    });
                }
            });
        }

        private static void onMain(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
