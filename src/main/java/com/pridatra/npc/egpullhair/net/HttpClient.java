package com.pridatra.npc.egpullhair.net;

import android.os.Handler;
import android.os.Looper;

import e.a0;
import e.b0;
import e.f_2;
import e.v;
import e.w;
import e.z;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public class HttpClient
{

    private static HttpClient instance;
    private w client;
    private b.f.a.e_2 gson;
    private Handler handler; // deliver result to main thread

    private HttpClient()
    {
        client = new w.b_2().b(10L, TimeUnit.SECONDS).k(10L, TimeUnit.SECONDS).i(30L, TimeUnit.SECONDS).a();
        gson = new b.f.a.e_2();
        handler = new Handler(Looper.getMainLooper());
    }

    private z buildRequest(String url, String xml)
    {
        //设置发起文本内容
        a0 body = a0.d(v.d("text/xml"), xml);
        return new z.a_2().l(url).h(body).b();
    }

    private void enqueue(final ResultCallback callback, z request)
    {
        client.s(request).b(new f_2()
        {
            @Override
            public void onFailure(e.e_2 call, IOException e)
            {
                postError(callback, e);
            }

            @Override
            public void onResponse(e.e_2 call, b0 response)
            {
                try
                {
                    String body = response.b().x();
                    if (callback.resultType == String.class)
                        postSuccess(callback, body);
                    else
                    {
                        Object o = gson.i(body, callback.resultType);
                        postSuccess(callback, o);
                    }
                } catch (Exception e)
                {
                    postError(callback, e);
                }
            }
        });
    }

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
        z request = buildRequest(url, content);
        enqueue(callback, request);
    }

    private void postError(final ResultCallback callback, final Exception e)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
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
            resultType = resolveResultType(getClass());
        }

        // reads the type argument T given by the concrete subclass
        static Type resolveResultType(Class<?> subclass)
        {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class)
            {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return b.f.a.w.b_2.b(parameterized.getActualTypeArguments()[0]);
        }
    }
}
