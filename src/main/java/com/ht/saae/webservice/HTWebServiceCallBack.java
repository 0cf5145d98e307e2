/*
 * Hooks run before a request and with its reply string.
 */
package com.ht.saae.webservice;

public interface HTWebServiceCallBack {
    void onPreExecute();

    void onPostExecute(String result);
}
