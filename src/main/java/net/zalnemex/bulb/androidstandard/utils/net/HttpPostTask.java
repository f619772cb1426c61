/*
 * Runs an HTTP form POST on a background thread and hands the outcome back through an Android
 * Message. The task takes the URL as its first argument and an optional JSON object of form fields
 * as its second. executeRequest turns the JSON into a map and postForm sends it. The reply is
 * wrapped in a JSON object with resultCode and resultContent. addScheme and setTargetMessage must
 * be called before execute, because each request builds a fresh client and delivery reads the
 * message only after the request finishes.
 */
package net.zalnemex.bulb.androidstandard.utils.net;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends AsyncTask {

    private static final String logTag = HttpPostTask.class.getSimpleName();

    /**
     * Receives the result JSON in its obj field; if it is left null, the result is not delivered
     * anywhere.
     */
    private Message targetMessage = null;


    /**
     * Returns the response body only for status 200. Any other status gives null, and any
     * exception is logged and gives "". Both count as blank later and produce resultCode "-1".
     */
    private String postForm(String url, Map<String, Object> params)
    {

        try {

            //http client
            HttpClient httpClient = createHttpClient();
            // A new client is created per call, so every scheme added so far is registered again
            // on it.
            registerSchemes(httpClient);

             // Create a list to hold the form's data
            List<NameValuePair> formData = new ArrayList<NameValuePair>();
            if(MapUtils.isNotEmpty(params)){
                for(String key:params.keySet()){
                    String value=MapUtils.getString(params,key);
                    // Null, empty or whitespace-only values are dropped, so that key is not sent
                    // at all rather than sent empty.
                    if(StringUtils.isBlank(value)){
                        continue;
                    }
                    formData.add(new BasicNameValuePair(key, value));
                }
            }

            //http post
            HttpPost httpPost = new HttpPost(url);
            // Field names and values are URL-encoded as UTF-8 in the request body.
            UrlEncodedFormEntity urlEntity= new UrlEncodedFormEntity(formData, HTTP.UTF_8);
            httpPost.setEntity(urlEntity);
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
                // Only exactly 200 is accepted; for example 201 or 404 both fall through to null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    return EntityUtils.toString(response.getEntity());
                }
            return null;
        } catch (Exception e)
            {
            Log.e(logTag, e.getMessage(),e);
            return "";
        }
    }



    private HttpClient createHttpClient()
    {
        // Connection timeout is 20 seconds and socket read timeout is 30 seconds.
        HttpParams params = new BasicHttpParams();
        //设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params,  30 * 1000);

        //创建 httpClient
        return new DefaultHttpClient(params);
    }

    /**
     * Shared by all requests this task instance makes; it only grows through addScheme, which
     * ignores null.
     */
    private List<Scheme> schemes=new ArrayList<Scheme>();

    /**
     * 注册协议
     */
    private void registerSchemes(HttpClient httpClient)
    {
        if(httpClient!=null && schemes!=null && schemes.size()>0)
        {
            for(Scheme scheme:schemes)
            {
                if(scheme!=null)
                {
                    httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
                }
            }
        }

    }

    /**
     * 增加协议
     */
    public void addScheme(Scheme  scheme)
    {
        if(scheme!=null)
        {
            schemes.add(scheme);
        }
    }


    protected String executeRequest(String... params) {
        String url = null;
        // With no arguments, url stays null and the request attempt happens anyway inside
        // postForm's try block.
        if (params.length > 0) {
            url = params[0];
        }

        // The second argument is optional; extra arguments beyond two are ignored.
        String jsonParams = (params.length > 1) ? params[1] : null;
        Map<String, Object> hashParams = JsonUtils.fromJsonToHashMap(jsonParams);

        Log.d(logTag, String.format("request url<%s> ", url));
        String responseContent = postForm(url, hashParams);
        Log.d(logTag, String.format("response message<%s> from url<%s> ", responseContent, url));

        // Keys are matched without regard to case. Example: a blank or failed reply gives
        // resultCode "-1"; a body of "ok" gives resultCode "0" with resultContent "ok".
        Map<String,String> resultMap=new CaseInsensitiveMap();
        if(StringUtils.isBlank(responseContent))
        {
            resultMap.put("resultCode", "-1");
        }
        else
        {
            resultMap.put("resultCode", "0");
        }

        resultMap.put("resultContent",responseContent);
        return JsonUtils.toJson(resultMap);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Copying into a String array throws ArrayStoreException if any execute argument is not a
        // String.
        return executeRequest(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after doInBackground, so the Message is sent from there.
        deliverResult((String)result);
    }

    protected void deliverResult(String result)
    {
        super.onPostExecute(result);
        if (targetMessage != null){
            targetMessage.obj = result;
            targetMessage.sendToTarget();
        }
    }

    public void setTargetMessage(Message message) {
        this.targetMessage = message;
    }
}
