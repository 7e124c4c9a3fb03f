/*
 * Fetches a URL on a background thread and hands the trimmed response body to the
 * HttpRequestInterface given at construction. doInBackground calls doGet and delivers the result
 * through setReGetDataStr or setDataStr, depending on the constructor flag. onPostExecute then
 * passes the same result to setDataStr on the UI thread. Errors come back as text rather than
 * being thrown, so the callbacks always receive a string.
 */
package com.zalnelix.teratime;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncHttpRequest extends AsyncTask<String, Void, String> {
    /**
     * Chooses which callback doInBackground uses.
     */
    private boolean reGetData = false;
    String str = "";

    public AsyncHttpRequest(HttpRequestInterface activity, boolean reGetData) {
        mainActivity = activity;
        this.reGetData = reGetData;
    }

    // コンストラクタにセットしたオブジェクトの戻し用
    private HttpRequestInterface mainActivity;

    @Override
    protected String doInBackground(String... params) {

        // params[0]にURLをセットしてgetリクエスト
        str = doGet(params[0]);
        if(reGetData) {
            // Runs on the background thread, before onPostExecute.
            mainActivity.setReGetDataStr(str);
        }else{
            mainActivity.setDataStr(str);
        }
        return str;
    }

    @Override
    protected void onPostExecute(String result) {
        // HTTPリクエスト完了時に呼ばれる
        // 画面側に結果を戻す
        mainActivity.setDataStr(result);
    }

    /**
     * 【メソッド概要】 HTTPリクエストからデータを取得する
     */
    public String doGet(String url) {
        //HTTP接続用クライアント

        HttpGet method = new HttpGet(url);
        DefaultHttpClient client = new DefaultHttpClient();

        try {
            return
                    client.execute(method, new ResponseHandler<String>() {
                        @Override
                        public String handleResponse(HttpResponse response)
                                throws ClientProtocolException, IOException {
                            // Only status 200 yields content; any other code throws, and the outer
                            // catch turns that into the returned error text.
                            switch (response.getStatusLine().getStatusCode()) {
                                case HttpStatus.SC_OK:
                                    String str = EntityUtils.toString(response.getEntity(), "UTF-8");
                                    // 必要な所だけ取り出してエラーが起きないようにする

                                    int dataIndex = 0;
                                    // The body is cut to start at the first "td class", or else to
                                    // begin just after the first "ipad>"; otherwise it is left
                                    // whole. Because the test is indexOf > 0, a match at position
                                    // 0 counts as no match. Example: "<x>ipad>abc" becomes "abc".
                                    if (str.indexOf("td class") > 0) {
                                        dataIndex = str.indexOf("td class");
                                        str = str.substring(dataIndex);
                                    } else if (str.indexOf("ipad>") > 0) {
                                        dataIndex = ("ipad>").length();
                                        str = str.substring(str.indexOf("ipad>") + dataIndex);
                                    }

                                    return str;
                                default:
                                    throw new RuntimeException("通信エラー");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("doget_e", e.toString() + " " + e.getMessage());
            // The exception's text is returned in place of page data, so callers receive it
            // through the same callbacks.
            return e.toString() + " " + e.getMessage();
        } finally {
            // Runs after both success and failure and releases the client's connections.
            client.getConnectionManager().shutdown();
        }
    }
}
