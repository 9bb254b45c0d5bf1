/*
 * Sends the app's four request kinds to the server and hands the decoded result to a callback.
 * Each fetch method builds a RequestEnvelope through createBaseRequest, which fills in the URL,
 * version info and user, and then sets the request name and its own field. sendRequest turns the
 * envelope into JSON, encrypts it with the bundled key, posts it as a form and unwraps the
 * ApiReply in two decoding steps. The data goes to the callback only on success, while the
 * returned ReplyStatus tells the caller what failed. Each call blocks until the reply arrives or a
 * timeout fires.
 */
package com.briritro.carbon.client;

import android.app.Activity;
import android.content.res.AssetManager;

import com.briritro.android.util.Dialogs;
import com.briritro.common.callback.ResultCallback;
import com.briritro.carbon.android.cache2.AccountUtils;
import com.briritro.carbon.android.cache2.Analytics;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.BuildConfig;
import com.briritro.carbon.android.cache2.CommunicationReporter;
import com.briritro.carbon.android.cache2.JsonUtils;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.holder.ValueHolder;
import com.briritro.carbon.android.ui.activities.CarbonActivity;
import com.briritro.carbon.model.ApiReply;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.carbon.model.ItemListCache;
import com.briritro.carbon.model.NoticeReply;
import com.briritro.carbon.model.RequestParams;
import com.briritro.carbon.model.ServerUrls;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.keyczar.Crypter;
import org.keyczar.interfaces.KeyczarReader;

/**
 * A simple API client. This class encapsulates the details of the communication between the
 * android app and the server.
 */
public class ServerClient
{
    /**
     * The request is recorded in analytics before anything is sent, so failed requests are counted
     * too.
     */
    public static ReplyStatus fetchLis(ResultCallback<ValueHolder<ItemListCache>> callback, CarbonActivity context, Analytics analytics)
    {
        analytics.trackComicListRequest(context);
        
        AppLog.logWarning(LogCategory.Client, "Getting LIS from server...");

        RequestEnvelope re = buildLisRequest(context);
        return sendRequest(re, ItemListCache.class, callback, context);
    }

    /**
     * oldVersionCode ends up in the request's opvi field.
     */
    public static ReplyStatus fetchMou(Integer oldVersionCode, ResultCallback<ValueHolder<NoticeReply>> callback, CarbonActivity context)
    {
        AppLog.logWarning(LogCategory.Client, "Getting MOU from server...");

        RequestEnvelope re = buildOumRequest(oldVersionCode, context);
        return sendRequest(re, NoticeReply.class, callback, context);
    }

    /**
     * The timestamp travels in the lgt field of a gpm request.
     */
    public static ReplyStatus fetchMsg(Long lastMessageTimestamp, ResultCallback<ValueHolder<NoticeReply>> callback, CarbonActivity context)
    {
        AppLog.logWarning(LogCategory.Client, "Getting MSG from server...");

        RequestEnvelope re = buildGpmRequest(lastMessageTimestamp, context);
        return sendRequest(re, NoticeReply.class, callback, context);
    }

    /**
     * The archive id is tracked first and then sent in the cid field.
     */
    public static ReplyStatus fetchArc(String archiveId, ResultCallback<ValueHolder<ExpiringArchive>> callback, CarbonActivity context, Analytics analytics)
    {
        analytics.trackArchiveRequest(archiveId, context);
        
        AppLog.logWarning(LogCategory.Client, "Getting ARC from server...");

        RequestEnvelope re = buildArcRequest(archiveId, context);
        return sendRequest(re, ExpiringArchive.class, callback, context);
    }

    /**
     * Each builder starts from createBaseRequest and sets only the request name plus the field its
     * operation needs.
     */
    public static RequestEnvelope buildLisRequest(Activity context)
    {
        RequestEnvelope res = createBaseRequest(context);
        res.params.request = "lis";
        return res;
    }

    public static RequestEnvelope buildOumRequest(Integer oldVersionCode, Activity context)
    {
        RequestEnvelope res = createBaseRequest(context);
        res.params.request = "oum";
        res.params.oldVersionCode = oldVersionCode;
        return res;
    }

    public static RequestEnvelope buildGpmRequest(Long loginTime, Activity context)
    {
        RequestEnvelope res = createBaseRequest(context);
        res.params.request = "gpm";
        res.params.loginTime = loginTime;
        return res;
    }

    public static RequestEnvelope buildArcRequest(String archiveId, Activity context)
    {
        RequestEnvelope res = createBaseRequest(context);
        res.params.request = "arc";
        res.params.archiveId = archiveId;
        return res;
    }

    /**
     * Fills the fields shared by every request: the URL for the current build type, and the
     * previous and current version names and codes.
     */
    private static RequestEnvelope createBaseRequest(Activity activity)
    {
        RequestEnvelope res = new RequestEnvelope();
        res.url = ServerUrls.requestUrl(BuildConfig.buildType);

        res.params = new RequestParams();
        res.params.previousVersionCode = Dialogs.getPreviousVersionCode(activity);
        res.params.previousVersionName = Dialogs.getPreviousVersionName(activity);
        res.params.newVersionName = Dialogs.getVersionName();
        res.params.newVersionCode = Dialogs.getVersionCode();

        String emailAccount = AccountUtils.joinGoogleAccountNames(activity);
        // This is true only when a developer account is present and ignoreAccountFilter is on. In
        // that case the user field stays null even if account names are known.
        boolean filterAccountActive = AccountUtils.hasDeveloperAccount(activity) && CarbonSettings.config.ignoreAccountFilter;
        if (!filterAccountActive && emailAccount != null)
            res.params.user = emailAccount;

        return res;
    }

    /**
     * Exceptions never escape this method. Any failure becomes a ReplyStatus and is passed to
     * CommunicationReporter, just as server-reported errors are, and the callback runs only on
     * success. The steps must run in order: serialize, encrypt, post, then decode the outer reply
     * and then the inner payload.
     */
    private static <T> ReplyStatus sendRequest(RequestEnvelope env, Class<T> resultType,
            ResultCallback<ValueHolder<T>> callback, CarbonActivity activity)
    {
        InputStream responseStream = null;
        try
        {
            AppLog.logWarning(LogCategory.Client, "Connecting to server...");
            // Both the connect timeout and the read timeout come from CarbonSettings.
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    CarbonSettings.config.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, CarbonSettings.config.socketTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParams);

            HttpPost httpPost = new HttpPost(env.url);

            // The activity is needed here because the encryption key is read from its assets.
            AssetManager assets = activity.getAssets();
            KeyczarReader reader = new AssetKeyReader(assets);

            Crypter crypter = new Crypter(reader);

            // Serialize the request parameters to JSON
            AppLog.logWarning(LogCategory.Client, "JSON-serializing request");
            String requestJson = JsonUtils.toJson((env.params));
            AppLog.logWarning(LogCategory.Client, "Request JSON-serialized!");

            // Encrypt the JSON
            AppLog.logWarning(LogCategory.Client, "Encrypting request");
            String encryptedJson = crypter.encrypt(requestJson);
            AppLog.logWarning(LogCategory.Client, "Request encrypted!");

            // Create the request post
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The form carries exactly two fields: the API version, fixed at 10, and the encrypted
            // JSON.
            nvps.add(new BasicNameValuePair(ServerUrls.apiVersionField, Integer.toString(10)));
            nvps.add(new BasicNameValuePair(ServerUrls.requestField, encryptedJson));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));

            // Execute the request
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // The stream is kept in the outer variable so the finally block can close it on every
            // path.
            responseStream = entity.getContent();

            // Deserialize and check the reply
            ApiReply reply = JsonUtils.fromStream(responseStream, ApiReply.class);
            // An empty body decodes to null. The IllegalStateException thrown here is not one of
            // the special types below, so it is reported as unexpectedError.
            if (reply == null)
                throw new IllegalStateException("The JSON deserialization has returned a null object");
            AppLog.logWarning(LogCategory.Client,
                    "Successful JSON deserialization of reply from server");

            if (reply.isSuccess())
            {
                // Extract the result
                String json = reply.getJson();
                // The payload is itself a JSON string. A JsonSyntaxException from this second
                // decode still maps to jsonError.
                T result = JsonUtils.fromJsonString(json, resultType);
                AppLog.logWarning(LogCategory.Client,
                        "Successful JSON derializing of object inside the reply");

                // Dispatch the result
                ValueHolder<T> value = new ValueHolder<T>();
                value.value = result;
                value.json = json;
                // The callback runs on the calling thread inside the try block, so an exception it
                // throws is reported as an unexpected error instead of returning ok.
                callback.onResult(value);

                return ReplyStatus.ok();
            }

            AppLog.logDebug(LogCategory.Client, "Error from server: " + reply.getError()
                    .getMessage());
            // The server's code is kept as-is; for example, code 8 makes isArchiveInaccessible
            // true.
            ReplyStatus status = ReplyStatus.fromCode(reply.getError().code);
            CommunicationReporter.report(status, activity);
            return status;
        }
        catch (Exception ex)
        {
            AppLog.logDebug(LogCategory.Client, "Exception while waiting for server reply: " + ex.getClass()
                    .getName() + " - " + ex.getMessage());
            ReplyStatus status;
            // JsonSyntaxException becomes jsonError and HttpHostConnectException becomes
            // connectionError. Everything else, including other I/O errors such as timeouts,
            // becomes unexpectedError.
            if (ex instanceof JsonSyntaxException)
                status = ReplyStatus.jsonError();
            else
                if (ex instanceof HttpHostConnectException)
                    status = ReplyStatus.connectionError();
                else
                    status = ReplyStatus.unexpectedError();
            CommunicationReporter.report(status, activity);
            return status;
        }
        finally
        {
            // A failure to close is only logged, so it cannot replace the status already chosen.
            if (responseStream != null)
                try
                {
                    responseStream.close();
                }
                catch (IOException ex)
                {
                    AppLog.logDebug(LogCategory.Client, "Error while closing InputStream: "
                            + ex.getMessage());
                }
        }
    }
}
