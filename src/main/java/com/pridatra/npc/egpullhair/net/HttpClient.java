/*
 * Sends XML bodies by HTTP POST with OkHttp and delivers the reply asynchronously. post reaches a
 * lazily created shared instance, which builds a text/xml request and enqueues it. The response
 * body is handed over as a String or parsed by Gson into the callback's type argument. Both
 * results and errors are posted to the main thread. ResultCallback learns that type argument by
 * reflection when it is constructed.
 */
package com.pridatra.npc.egpullhair.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public class HttpClient
{

    private static HttpClient instance;
    private OkHttpClient client;
    private com.google.gson.Gson gson;
    private Handler handler; // deliver result to main thread

    private HttpClient()
    {
        // Connect and write time out after 10 seconds and reads after 30 seconds.
        client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
        gson = new com.google.gson.Gson();
        // Bound to the main looper so callbacks run on the UI thread, not on OkHttp's worker
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private Request buildRequest(String url, String xml)
    {
        //设置发起文本内容
        RequestBody body = RequestBody.create(MediaType.parse("text/xml"), xml);
        return new Request.Builder().url(url).post(body).build();
    }

    private void enqueue(final ResultCallback callback, Request request)
    {
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                postError(callback, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response)
            {
                try
                {
                    // Reads the whole body as text. The status code is not consulted, so every
                    // response body takes the same path.
                    String body = response.body().string();
                    // Identity check on the captured Type. A ResultCallback<String> gets the raw
                    // body, while for example a ResultCallback<ItemsResult> gets Gson's parsed
                    // ItemsResult. Parse exceptions fall into the catch below.
                    if (callback.resultType == String.class)
                        postSuccess(callback, body);
                    else
                    {
                        postSuccess(callback, gson.fromJson(body, callback.resultType));
                    }
                } catch (Exception e)
                {
                    postError(callback, e);
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    private static synchronized HttpClient getInstance()
    {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    public static void post(String host, ResultCallback callback, String content)
    {
        getInstance().send(host, callback, content);
    }


    private void send(String url, ResultCallback callback, String content)
    {
        Request request = buildRequest(url, content);
        enqueue(callback, request);
    }

    private void postError(final ResultCallback callback, final Exception e)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                // A null callback means results and errors are silently dropped. In onResponse,
                // reading resultType throws, and that exception also ends up here.
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    private void postSuccess(final ResultCallback callback, final Object result)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }

    /**
     * Name and value fields are package-private; WeChatPay in this package reads them when
     * building sign strings.
     */
    static public class NameValuePair
    {
        public NameValuePair()
        {
            super();
        }


        public NameValuePair(String name, String value)
        {
            super();
            this.name = name;
            this.value = value;
        }

        String name;
        String value;
    }

    public static abstract class ResultCallback<T>
    {
        Type resultType;

        public abstract void onSuccess(T result);

        public abstract void onError(Exception error);

        public ResultCallback()
        {
            // Runs in every subclass constructor, so a subclass without a type argument fails as
            // soon as it is created.
            resultType = resolveResultType(getClass());
        }

        // reads the type argument T given by the concrete subclass
        static Type resolveResultType(Class<?> subclass)
        {
            // Only the direct superclass is inspected. An anonymous new
            // ResultCallback<ItemsResult>(){} yields ItemsResult, while a raw subclass yields a
            // plain Class and the exception below.
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class)
            {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return com.google.gson.reflect.TypeToken.get(parameterized.getActualTypeArguments()[0]).getType();
        }
    }
}
