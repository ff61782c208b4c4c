/*
 * Sends a single form POST through Volley to a fixed URL and passes the outcome to a callback as a
 * success flag and a text. The constructor stores the URL and parameters and creates a request
 * queue per instance. requestNetwork queues the request, and the callback must be set before the
 * response arrives, or the result is dropped.
 */
package com.zalmevia.shop;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class RequestTools {
    private Context context;
    private String url;
    private Map<String,String> map;
    private RequestQueue mQueue;
    private VolleyCallBck volleyCallBck;

    public void setVolleyCallBck(VolleyCallBck volleyCallBck) {
        this.volleyCallBck = volleyCallBck;
    }
    public interface VolleyCallBck {
        /**
         * 网络请求回调
         * @param issuccess 是否成功
         * @param content 返回内容
         */
        void getStringFromVolley(boolean issuccess,String content);
    }
    public RequestTools(Context context, String url, Map<String,String> map){
        this.context = context;
        this.url = url;
        this.map = map;
        // Each instance builds its own Volley queue from the given context.
        mQueue = Volley.newRequestQueue(context);
    }
    public void requestNetwork(){
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The server body is passed through unchanged as the content.
                if (null!=volleyCallBck){
                    volleyCallBck.getStringFromVolley(true,s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (null!=volleyCallBck){
                    // A network response on the error means the server answered; without one, the
                    // text reports a timeout.
                    if(volleyError.networkResponse!=null){
                        volleyCallBck.getStringFromVolley(false,"请求失败");
                    }else {
                        volleyCallBck.getStringFromVolley(false,"请求超时");
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes these pairs as the POST form body; the stored map is returned as
                // is.
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
}
