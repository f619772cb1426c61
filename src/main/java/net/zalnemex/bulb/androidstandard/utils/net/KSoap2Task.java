/*
 * Calls one SOAP web service operation on a background thread with ksoap2 and delivers the
 * response text through an Android Message. The task takes four string arguments: URL, namespace,
 * method name and a JSON object of parameters. The envelope version and .NET flag are read when
 * the call is built, so setSoapVersion and setDotNet must be called before execute.
 */
package net.zalnemex.bulb.androidstandard.utils.net;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 使用KSoap2进行异步调用 webservice
 */
public class KSoap2Task extends AsyncTask {

    /**
     * The three values map one-to-one onto ksoap2's VER10, VER11 and VER12 envelope constants.
     */
    public enum SoapVersion {
        SOAPV10, SOAPV11, SOAPV12
    }

    /**
     * Returns the response's toString, or "" when anything throws, including a fault or a network
     * error; the error is only logged.
     */
    private String callSoap(String url, String namespace, String methodName, String jsonParam) {

        String res = "";
        try {

            SoapObject request = new SoapObject(namespace, methodName);

            // now add params
            Map<String, Object> properties = JsonUtils.fromJsonToHashMap(jsonParam);
            // Each JSON entry becomes one request property, with its value passed unchanged.
            for (String propertyName : properties.keySet()) {
                request.addProperty(propertyName, properties.get(propertyName));
            }

            SoapSerializationEnvelope soapEnvelope = null;
            if (SoapVersion.SOAPV10 == getSoapVersion()) {
                soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            } else if (SoapVersion.SOAPV11 == getSoapVersion()) {
                soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            } else if (SoapVersion.SOAPV12 == getSoapVersion()) {
                soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            } else {
                // Reached only when the version is null, which falls back to SOAP 1.1.
                soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            }

            // Sets the envelope's .NET-style serialization flag; it defaults to true in this
            // class.
            soapEnvelope.dotNet = isDotNet();
            soapEnvelope.setOutputSoapObject(request);

            HttpTransportSE webService = new HttpTransportSE(url);
            webService.debug = false;

            // The SOAP action is the namespace and method name joined with no separator. For
            // example, "urn:svc/" and "Add" give "urn:svc/Add", so any needed separator must
            // already end the namespace.
            webService.call(namespace + methodName, soapEnvelope);
            res = soapEnvelope.getResponse().toString();
        } catch (Exception ex) {
            String message = String.format("call url<%s> error.", url);
            Log.e(logTag, message, ex);
        }
        return res;
    }

    protected String executeSoap(String... params) {

        // With fewer than four arguments, no request is made and "" is returned; arguments past
        // the fourth are ignored.
        if (params.length < 4) {
            String message = String.format("missing params. params.length=%d", params.length);
            Log.d(logTag, message);
            return "";
        }

        String url = params[0];
        String namespace = params[1];
        String methodName = params[2];
        String jsonParam = params[3];

        Log.d(logTag, String.format("request url<%s> ", url));
        String responseContent = callSoap(
                url, namespace, methodName, jsonParam);
        Log.d(logTag, String.format("response message<%s> from url<%s> ", responseContent, url));

        // The raw response text is returned, not wrapped in a resultCode JSON the way HttpPostTask
        // does.
        return responseContent;
    }

    private static final String logTag = HttpPostTask.class.getSimpleName();

    private Message targetMessage = null;

    /**
     * Defaults are SOAP 1.1 and .NET style, both changeable through setters before execution.
     */
    private SoapVersion soapVersion = SoapVersion.SOAPV11;// 默认为Soap 11
    private boolean dotNet = true;// Web Service是否为.Net形式

    @Override
    protected Object doInBackground(Object[] params) {
        // Every execute argument must be a String, or the array copy throws ArrayStoreException.
        return executeSoap(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // A blank result ("") is still delivered, so the receiver must treat an empty obj as a
        // failure.
        if (targetMessage != null) {
            targetMessage.obj = result;
            targetMessage.sendToTarget();
        }
    }

    public void setTargetMessage(Message message) {
        this.targetMessage = message;
    }

    public SoapVersion getSoapVersion() {
        return soapVersion;
    }

    public void setSoapVersion(SoapVersion soapVersion) {
        this.soapVersion = soapVersion;
    }

    public boolean isDotNet() {
        return dotNet;
    }

    public void setDotNet(boolean dotNet) {
        this.dotNet = dotNet;
    }

}
