/*
 * Base class for requests that POST URL-encoded form parameters to a server and hand the response
 * stream to a subclass's handleInputStream; it extends the SAX DefaultHandler so subclasses can
 * serve as the parser's handler. connect() may show a progress dialog and then runs runConnect()
 * either on the calling thread or in an AsyncTask. runConnect() checks connectivity, opens the
 * stream through getInputStreamFromUrlWithParams() with a bounded retry, passes the stream to the
 * subclass, and on SessionTimeoutException logs in again and calls connect() once more. Outcomes
 * reach registered ConnectionListeners through notifyListeners(), which clears them afterwards.
 * The session cookie and the flag guarding the single error dialog are static, so every connector
 * in the process shares them.
 */
package com.valtarix.fenrotra.connectivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.FenrotraProgressDialog;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.exceptions.SessionTimeoutException;
import com.valtarix.fenrotra.interfaces.IList;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Instances are Serializable so a configured connector can travel as an Intent extra; the listener
 * lists are transient and are rebuilt empty by readResolve.
 */
@TargetApi(9)
public abstract class ServletConnector extends DefaultHandler implements Serializable
{
    public static class ServletConnectorParams implements Serializable
    {
        private static final long serialVersionUID = -8481426127472010381L;

        public boolean showProgressDialog = true;

        @Override
        public String toString()
        {
            return (getClass().getName() + "@" + Integer.toHexString(hashCode())
                    + " - showProgressDialog = " + showProgressDialog + ".  ");
        }
    }

    /**
     * Runs runConnect() off the main thread. The Boolean result is always true and onPostExecute
     * ignores it, so success and failure are reported only through the listeners and dialogs
     * raised inside runConnect().
     */
    private class ConnectTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids)
        {
            Log.d(TAG, "ConnectTask - doInBackground");
            runConnect();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean dummy)
        {
        }

        protected void onProgressUpdate(Integer... progress)
        {
        }
    }

    public static final String SERVER_URL_LOCALHOST = "http://10.0.2.2:8080/cell/";
    /**
     * Separator that lets one Hashtable value carry several values for the same key;
     * getInputStreamFromUrlWithParams splits on it and emits key=value once per piece.
     */
    public static final String DUPLICATE_PARAMETER_VALUES = "<duplicate>";
    private static final long serialVersionUID = 238203505178013714L;
    /**
     * Intent extra key under which a connector is passed to the next activity, as
     * SessionBasedConnectionListener does.
     */
    public static final String SERVLETCONNECTOR_SERIALIZABLE_NAME = "ServletConnector";
    /**
     * These are evaluated when the class loads, so StaticDataManager and FenrotraApplication must
     * already be usable by then. SERVER_URL is fixed for the life of the process.
     */
    public static final String SERVER_URL_QA = StaticDataManager.getInstance().isDoctorApplication()? "https://www.health-fund.example/cell/cell_doc/" : "https://www.health-fund.example/cell/cell/";
    public static final String SERVER_URL_DEVELOP = StaticDataManager.getInstance().isDoctorApplication()? "https://www.health-fund.example/cell-dev/cell_doc/" : "https://www.health-fund.example/cell-dev/cell/";
    public static final String SERVER_URL_PROD = StaticDataManager.getInstance().isDoctorApplication()?"https://cell.health-fund.example/cell_doc/" : "https://cell.health-fund.example/cell/";
    public static final String SERVER_URL = FenrotraApplication.getInstance().getURL();
    /**
     * Shared by all connectors: while true, further connection errors are not shown, and the error
     * dialog's dismiss listener sets it back to false.
     */
    public static  boolean _unconnectedErrorMessageIsDisplayed = false;
    /**
     * Once set, this cookie is sent with every request from any connector; it is replaced from
     * Set-Cookie headers only while _saveCookie is true.
     */
    public static  String _cookie = null;
    protected static boolean _saveCookie = false;

    /**
     * Both lists are null after deserialization until readResolve calls init. _savedListeners
     * keeps a copy of the listeners for the relogin retry.
     */
    private transient LinkedList<ConnectionListener> _listeners, _savedListeners;

    protected ServletConnectorParams _servletConnectorParams = new ServletConnectorParams();
    /**
     * Becomes true when connect() on this instance shows the progress dialog; closeProgressDialog
     * only acts when it is true.
     */
    private boolean displayedProgressDialog = false;
    /** Set once listeners have been called for the current response. */
    private transient boolean _listenersCalled = false;

    //******************************************************************************
    public String callerDetails()
    {
        // Walks the current stack and logs each frame. It starts counting from the first frame
        // whose class name contains ServletConnector, continues through showConnectionError
        // frames, and stops at the next frame. The number of frames visited is then used as an
        // index into a freshly taken stack trace, whose frame is returned for logging where a
        // connection error was raised.
        int i=0;
        boolean hadShowConnectionError=false;
        for(StackTraceElement ste : Thread.currentThread().getStackTrace())
        {
            i++;
            Log.d("ServletConnector - stat" ,ste.toString());
            if (hadShowConnectionError && !ste.getMethodName().equals("showConnectionError"))//stop after the method that called showConnectionError
                break;
            if (ste.getClassName().contains("ServletConnector"))
                hadShowConnectionError=true;
        }
        int CLIENT_CODE_STACK_INDEX=i;
        return  Thread.currentThread().getStackTrace()[CLIENT_CODE_STACK_INDEX].toString();
    }
    //******************************************************************************
    final String TAG = "Trace - " + this.getClass().getName();
    private boolean _forceForeground = false;

    //******************************************************************************
    @TargetApi(9)
    public ServletConnector()
    {
        // Defaults to not forcing the foreground, so a connect() made on the main thread goes
        // through an AsyncTask.
        this(false);
    }

    //******************************************************************************
    final private int MAX_NUM_OF_CONNECTION_ATTEMPTS = 3;
    /**
     * Counts failed attempts for the current request. runConnect sets it to zero before each
     * request, and dealWithCaughtException increments it.
     */
    private int _numOfAttemptsToGetInputStream = 0;

    //******************************************************************************
    public ServletConnector(boolean forceForeground)
    {
        _numOfAttemptsToGetInputStream = 0;
        this._forceForeground = forceForeground;
        // Creates the listener lists. readResolve repeats this because the lists are transient.
        init();
    }

    //******************************************************************************
    public ServletConnector setForceForeground(boolean forceForeground)
    {
        // Returns this so the setting can be chained before connect(); connect() reads it on each
        // call.
        this._forceForeground = forceForeground;
        return this;
    }

    //******************************************************************************
    protected void init()
    {
        _listeners = new LinkedList<ConnectionListener>();
        _savedListeners = new LinkedList<ConnectionListener>();
    }

    //******************************************************************************
    public ServletConnector readResolve()
    {
        // Java serialization calls this after deserializing. It re-creates the transient listener
        // lists, which start empty, and returns the same instance.
        init();
        return this;
    }

    //******************************************************************************
    private String _URL = "";
    private Hashtable _parameters = new Hashtable();

    //******************************************************************************
    public String getURL()
    {
        return this._URL;
    }

    //******************************************************************************
    public void setURL(String url)
    {
        // Null is stored as an empty string, so getURL never returns null.
        this._URL = url == null ? "" : url;
    }

    //******************************************************************************
    public Hashtable getRequestParameters()
    {
        // Returns the live table, so callers can add parameters to it directly. Its values must be
        // Strings, because the request builder casts them.
        return _parameters;
    }

    //******************************************************************************
    public void setRequestParameters(Hashtable hashtable)
    {
        // Null becomes an empty table, which produces an empty request body.
        this._parameters = hashtable == null ? new Hashtable() : hashtable;
    }

    //******************************************************************************
    public ServletConnector addListener(ConnectionListener listener)
    {
        // Null listeners are ignored; returns this so calls can be chained.
        if (listener != null)
            this._listeners.add(listener);
        return this;
    }

    //******************************************************************************
    public void removeListener(ConnectionListener listener)
    {
        // Removes only the first equal entry from the live list. _savedListeners is untouched, so
        // a later restoreListeners brings the listener back.
        this._listeners.remove(listener);
    }

    //******************************************************************************
    public void clearListeners()
    {
        // Empties both the live and the backup lists, so after this call restoreListeners has
        // nothing to restore.
        this._listeners.clear();
        this._savedListeners.clear();
    }

    //******************************************************************************
    public void backupListeners()
    {
        _savedListeners.clear();
        // Replaces the backup with a copy of the current listeners; runConnect calls this just
        // before handleInputStream.
        _savedListeners.addAll(_listeners);
    }

    //******************************************************************************
    public void restoreListeners()
    {
        _listeners.clear();
        // Moves the backup into the live list and empties the backup, so a second restore with no
        // new backup leaves no listeners.
        _listeners.addAll(_savedListeners);
        _savedListeners.clear();
    }

    //******************************************************************************
    protected void notifyListeners(boolean success, Object data)
    {
        // Marks that this response has been reported; runConnect checks the mark when
        // handleInputStream throws.
        _listenersCalled = true;
        if (_listeners != null)
        {
            for (int i=0;i<_listeners.size();i++)
            {
                final ConnectionListener listener = _listeners.get(i);
                // On failure, each listener call is preceded by force-closing the progress dialog
                // and, if the current activity is an IList, resetting its clicked-item flag.
                if (success == false) {
                    FenrotraProgressDialog.closeDialogForce();
                    Activity act = Screen.getContext();
                    if (act instanceof IList)   ((IList)act).setItemClicked(false);
                }
                listener.connectionFinished(this, success, data);

            }
            // Clears the live and backup lists, so listeners must be added again for the next
            // request.
            clearListeners();
        }
    }

    //******************************************************************************
    public HostnameVerifier getHttpsDefaultHostnameVerifier()
    {
        // The platform default verifier, which initializeHttpsConnection installs on each HTTPS
        // connection.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }


    //******************************************************************************
    public X509TrustManager getDefaultX509TrustManager()
    {
        // Wraps the platform's default trust manager and delegates every check to it. If none
        // could be obtained, client and server chains are both rejected with CertificateException
        // and no accepted issuers are reported.
        final X509TrustManager systemTrustManager = getSystemX509TrustManager();
        return new X509TrustManager()
        {
            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException
            {
                if (systemTrustManager == null)
                    throw new CertificateException("No system trust manager available");
                systemTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException
            {
                if (systemTrustManager == null)
                    throw new CertificateException("No system trust manager available");
                systemTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                return systemTrustManager == null ? new X509Certificate[0] : systemTrustManager.getAcceptedIssuers();
            }
        };
    }

    //******************************************************************************
    // Returns the platform's default X509 trust manager, or null if none can be obtained
    private static X509TrustManager getSystemX509TrustManager()
    {
        try
        {
            // Initializing with a null KeyStore makes the factory use the platform's default trust
            // store. The first X509TrustManager it offers is returned; any exception, or no such
            // manager, yields null.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    //******************************************************************************
    public void initializeHttpsConnection(HttpsURLConnection conn)
    {
        // Any exception is swallowed. Whatever was set before it stays in place, and the rest
        // keeps the connection's own defaults.
        try
        {
            conn.setHostnameVerifier(getHttpsDefaultHostnameVerifier());

            SSLContext sc = SSLContext.getInstance("TLS");
            // A new TLS context for each connection, using the delegating trust manager; null key
            // managers select the provider's default.
            sc.init(null, new X509TrustManager[]{getDefaultX509TrustManager()}, new SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception ex)
        {

        }
    }

    //******************************************************************************
    public static boolean checkForInternetConnection(Context context)
    {
        // Also returns true while the active network is still connecting. It returns false for a
        // null context, a missing ConnectivityManager or no active network.
        boolean result = false;
        if (context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null)
                    result = info.isConnectedOrConnecting();
            }
        }
        return result;
    }

    //******************************************************************************
    public String getDataFromHttpConnection(Context context, HttpURLConnection connection)
    {
        // The body and an error message are returned as the same String type, so callers can only
        // tell them apart by content.
        String result;
        if (checkForInternetConnection(context) == false)
            result = context.getResources().getString(R.string.error_connection_unavailable);
        else
        {
            InputStream in = null;
            StringBuilder buffer = new StringBuilder();
            String error = null;

            try
            {
                in = connection.getInputStream();
                int status = connection.getResponseCode();
                if (status == 200)
                {
                    // Reads one byte per call and stores it as a char from 0 to 255. The
                    // ISO-8859-1 round trip below turns these chars back into raw bytes before
                    // decoding them as UTF-8.
                    for (int ch = -1; (ch = in.read()) != -1;)
                        buffer.append((char) ch);
                }
                else
                {
                    error = context.getResources().getString(R.string.error_connection_failed) + status + ": " +
                            connection.getResponseMessage();

                    // A 404 reports only the generic failure text, without the status code and
                    // server message.
                    if (status == 404)
                        error = context.getResources().getString(R.string.error_connection_failed);
                }

            }
            catch (Throwable t)
            {
                // Any failure, including one thrown while opening the stream, becomes the failure
                // text plus the exception message.
                error = context.getResources().getString(R.string.error_connection_failed) + " " + t.getMessage();
                Log.d(TAG, error);
                t.printStackTrace();
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }

            try
            {
                // Example: the bytes C3 A9 are first stored as the chars Ã and ©;
                // getBytes(ISO-8859-1) gives back C3 A9, and decoding them as UTF-8 yields é. If
                // the conversion throws, the undecoded chars are returned.
                result = error == null ? new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8") : error;
            }
            catch (Exception ex)
            {
                result = buffer.toString();
            }
        }
        return result;
    }

    //******************************************************************************
    @SuppressLint({"UseValueOf", "DefaultLocale"})
    public InputStream getInputStreamFromUrlWithParams(Context context, String urlPath, Hashtable params) throws Exception
    {
        String key, value;
        CookieHandler.getDefault();

        // Builds an application/x-www-form-urlencoded body. Hashtable enumeration order decides
        // the parameter order; keys are sent as they are, and each value is URL-encoded as UTF-8.
        Enumeration paramEnum = params.keys();
        String bodyStr = "";
        while (paramEnum.hasMoreElements())
        {
            key = (String) paramEnum.nextElement();
            // Values must be non-null Strings. Anything else throws here, before the retry
            // handling below, and runConnect then reports the request as failed.
            value = (String) params.get(key);
            Log.d(TAG, "Parameter " + key);
            // A value such as a<duplicate>b is sent as key=a&key=b. String.split drops trailing
            // empty pieces, so a<duplicate> sends only key=a.
            if (value.contains(DUPLICATE_PARAMETER_VALUES))
            {
                String[] values = value.split(DUPLICATE_PARAMETER_VALUES);
                for (String currValue : values)
                {
                    if (bodyStr.length() > 0)
                        bodyStr += "&";
                    bodyStr += key + "=" + URLEncoder.encode(currValue, "UTF-8");
                }
            }
            else
            {
                if (bodyStr.length() > 0)
                    bodyStr += "&";
                bodyStr += key + "=" + URLEncoder.encode(value, "UTF-8");
            }
        }

        byte[] bodyData = bodyStr.getBytes();
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Only https: URLs get the hostname verifier and TLS socket factory set up above; the cast
        // holds because such URLs open an HttpsURLConnection.
        if (urlPath.toLowerCase().startsWith("https:"))
        {
            initializeHttpsConnection((HttpsURLConnection) conn);
        }

        conn.setRequestMethod("POST");
        if(null!=this._cookie)
        {
            conn.setRequestProperty("Cookie", this._cookie);
            Log.d("Cookie", "setRequestProperty Cookie");
        }
        conn.setRequestProperty("Content-Language", "en-US");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", Integer.toString(bodyData.length));
        InputStream inputStream;
        OutputStream os = null;
        try
        {
            conn.setDoInput(true);
            conn.setDoOutput(true);
        Log.d(TAG, "Before Connect");
        conn.connect();
        Log.d(TAG, "After Connect");
        // The body is written and its stream closed before getInputStream, which completes the
        // request and waits for the response.
        os = conn.getOutputStream();
        os.write(bodyData);
        os.flush();
        os.close();
        inputStream = conn.getInputStream();
        // Header scanning starts at index 1 and stops at the first index that has no header value.
        if(_saveCookie)
        {
            int i=1;
            String headerfields;
            while( ( headerfields = conn.getHeaderField( i ) ) != null )
            {
                String key2 = conn.getHeaderFieldKey(i);
                if(key2.equalsIgnoreCase("SET-COOKIE"))
                { // the last Set-Cookie header is the one kept
                    this._cookie = headerfields;
                }
                i++;
            }
        }

        }
        catch (ConnectException cex) {
            Log.d(TAG, cex.toString());
            releaseConnection(os, conn);
            return dealWithCaughtException(context, urlPath, params);
        }
        catch(EOFException eofex)
        {
            Log.d(TAG, eofex.toString());
            releaseConnection(os, conn);
            return dealWithCaughtException(context, urlPath, params);
        }
        catch(SSLHandshakeException sslex)
        {
            Log.d(TAG, sslex.toString());
            releaseConnection(os, conn);
            return dealWithCaughtException(context, urlPath, params);
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.toString());
            releaseConnection(os, conn);
            return dealWithCaughtException(context, urlPath, params);

        }

        try
        {
            os.close();
        }
        catch (Exception ex)
        {
        }


        // The stream is returned open; runConnect hands it to handleInputStream and does not close
        // it.
        return inputStream;
    }


    //******************************************************************************
    private InputStream dealWithCaughtException(Context context, String urlPath, Hashtable params) throws Exception
    {
        InputStream inputStream;
        _numOfAttemptsToGetInputStream++;
        Log.d(ServletConnector.class.getName(), "getInputStreamFromUrlWithParams() : number of attempts to get InputStream = " + _numOfAttemptsToGetInputStream);
        // The counter is per instance and is reset at the start of each request. With a limit of 3, a
        // request is tried up to 4 times: failures 1–3 retry and failure 4 returns null. A later
        // connect() on the same instance starts with the full budget.
        if( _numOfAttemptsToGetInputStream > MAX_NUM_OF_CONNECTION_ATTEMPTS )//stop trying to connect
        {
            inputStream= null;
        }
        else
        {
            // The retry is a recursive call, so each attempt nests on the stack until one succeeds
            // or the limit returns null.
            inputStream = getInputStreamFromUrlWithParams(context, urlPath, params);
        }
        return inputStream;
    }

    //******************************************************************************
    private static void releaseConnection(OutputStream os, HttpURLConnection conn)
    {
        // os is null when the failure came before the output stream was opened, and then only
        // disconnect runs.
        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (Exception ex)
            {
            }
        }
        conn.disconnect();
    }



    //******************************************************************************
    private void runConnect()
    {
        // Runs one request on the current thread. Listeners are notified here only on failure; on
        // success they hear of the result only if handleInputStream itself calls notifyListeners.
        InputStream ins = null;
        boolean success = true;
        // The current activity supplies the string resources and serves as the context for error
        // dialogs.
        Activity context = Screen.getContext();

        if (!checkForInternetConnection(context))
        {
            Log.d(getClass().getName(), "run() : failure due to: checkForInternetConnection(_context) == false");
            // StartSessionServletConnector requests fail without the error dialog, but their
            // listeners are still told of the failure.
            if(!(this instanceof StartSessionServletConnector)) {
                String errorMessage = context.getString(R.string.error_connection_unavailable);
                showConnectionError(errorMessage);
            }
            notifyListeners(false, null);
            // Force-closes the progress dialog whether or not this instance opened it.
            closeProgressDialogForce();
        }
        else
        {
            try
            {
                _numOfAttemptsToGetInputStream = 0;
                ins = getInputStreamFromUrlWithParams(context, _URL, _parameters);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Null means every attempt failed or an exception escaped the stream setup.
            if (ins == null)
            {
                showConnectionError(context.getString(R.string.error_connection_failed));
                success = false;
            }
            else
            {
                // The backup lets the relogin path below re-register the same listeners even after
                // notifyListeners has emptied the live list. _listenersCalled is reset so a later
                // failure can tell whether the listeners were already notified.
                backupListeners();
                _listenersCalled = false;
                try
                {
                    handleInputStream(ins);
                }
                catch (SessionTimeoutException ex)
                {
                    Log.d(TAG, "Do relogin");
                    StaticDataManager sdm = StaticDataManager.getInstance();
                    // Recovery from session expiry depends on the application type. Every path
                    // except SMS ends here in a fresh connect() without the progress dialog; the
                    // SMS path instead waits for its login dialog and reconnects from the dialog's
                    // callback.
                    if (sdm.isMevutachimApplication())
                    {
                        // This callback does nothing more than return false. The retry below does
                        // not wait for this background login, since connect() runs right after the
                        // dialog is created.
                        LoginDialogInterface loginInterface = new LoginDialogInterface() {
                            @Override
                            public boolean afterSuccessfulLogin(Context context, boolean wasAlreadyLoggedIn, Class<?> nextActivityToStart, Map<String, ?> extras)
                            {
                                return false;
                            }
                        };
                        if (sdm.isLastLoginWithSms)
                        {
                            LoginDialogInterface loginInterfaceSms = new LoginDialogInterface() {
                                @Override
                                public boolean afterSuccessfulLogin(Context context, boolean wasAlreadyLoggedIn, Class<?> nextActivityToStart, Map<String, ?> extras)
                                {
                                    Log.d(TAG, "sms login session time out");
                                    _servletConnectorParams.showProgressDialog = false;
                                    restoreListeners();
                                    connect();
                                    return false;
                                }
                            };
                            // The flag is cleared before the dialog opens, so the retry from the
                            // callback runs without a progress dialog.
                            _servletConnectorParams.showProgressDialog = false;
                            FenrotraProgressDialog.closeDialog();
                            ((FenrotraApplication) context.getApplication()).createLoginDialog(context, LoginDialog.SMS_LOGIN, null, null, loginInterfaceSms);
                            return;
                        }
                        ((FenrotraApplication) context.getApplication()).createLoginDialog(context, LoginDialog.BACKGROUND_LOGIN, null, null, loginInterface);
                    }
                    else if(sdm.isDoctorApplication()) {
                            // When this code runs off the main thread, con.connect() runs its
                            // request synchronously, so the login finishes before the retry below
                            // starts.
                            DoctorLoginServletConnector con = new DoctorLoginServletConnector();

                            con.inpTypeRequest = DoctorLoginServletConnector.TYPE_REQUEST_CHECK_USERNAME;
                            con.inpUsername = sdm.usernameForLogin;
                            con.inpPassword = sdm._password;
                            con.inpIdNumber = sdm._username;
                            con.connect();

                    }
                    // The retry skips the progress dialog and re-registers the listeners that were
                    // saved before handleInputStream.
                    _servletConnectorParams.showProgressDialog = false;
                    restoreListeners();
                    connect();
                    return;
                }
                catch (Exception ex)
                {
                    // A failure before any listener was called marks the request as failed, so
                    // listeners are notified below; a listener's own exception does not call them
                    // again.
                    ex.printStackTrace();
                    if (!_listenersCalled)
                        success = false;
                }
            }

            if (!success)
            {
                notifyListeners(false, null);
            }
            // Closes the progress dialog, whether the request succeeded or failed, but only if
            // this instance opened it.
            closeProgressDialog();
        }
    }

    //******************************************************************************
    protected abstract void handleInputStream(InputStream ins) throws Exception; //throws Exception is to deal with SessionTimeoutException

    public String inpWsid=null;
    public String inpTimestamp=null;
    public String inpSessionId=null;

    //******************************************************************************
    public void connect()
    {
        if (_servletConnectorParams.showProgressDialog)
        {
            FenrotraProgressDialog.createAndDisplayDialog();
            displayedProgressDialog = true;
        }
        // The flag is consumed here: it is set back to true right away, so setting it to false
        // suppresses the dialog for just the next connect() call.
        _servletConnectorParams.showProgressDialog = true;

        Log.d(TAG, "connect - Looper.myLooper() == Looper.getMainLooper() is " + (Looper.myLooper() == Looper.getMainLooper()));
        // Runs synchronously when forced or when already off the main thread, for example inside a
        // ConnectTask; otherwise it starts a new ConnectTask. A new task is created for each call
        // because an AsyncTask instance can execute only once.
        if ((_forceForeground) || (Looper.myLooper() != Looper.getMainLooper()))
        {
            runConnect();
            Log.d (TAG, "connect - After runConnect() " + this.getClass());
        }
        else
        {
            new ConnectTask().execute();
        }
    }

    //******************************************************************************
    protected void showConnectionError(Exception ex)
    {
        ex.printStackTrace();
        // Only an exception whose class is exactly ParseException triggers a silent retry through
        // connect(). Subclasses of ParseException and all other exceptions show the unavailable
        // message.
        if(ex.getClass() == ParseException.class)
        {
            this.connect();
        }
        else
            showConnectionError(Screen.getContext().getString(R.string.error_connection_unavailable));
    }

    //******************************************************************************
    protected void showConnectionError(String err)
    {
        showConnectionError(err, false);
    }

    //******************************************************************************
    protected void showConnectionError(String err, final boolean exitIfError)
    {
        // Captured before the dialog is built, so the log names where showConnectionError was
        // reached from.
        String callerDetails = callerDetails();
        // An empty message is replaced by the generic unavailable text.
        if (err.equals(""))
            err = Screen.getContext().getResources().getString(R.string.error_connection_unavailable);
        showConnectionError(err, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Clears the shared flag so the next connection error can be shown. With
                // exitIfError set, it then sends the user to the home screen through a MAIN/HOME
                // intent.
                _unconnectedErrorMessageIsDisplayed = false;
                if (exitIfError)
                {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    Screen.getContext().startActivity(i);
                }
            }
        });
        Log.d(TAG, err + " occurred at: "+  callerDetails); //for the row where the connectionError message was triggered
    }

    //******************************************************************************
    private void showConnectionError(String err, DialogInterface.OnDismissListener listener)
    {
        // At most one error dialog is shown at a time across all connectors; messages that arrive
        // while one is showing are dropped, not queued.
        if (!_unconnectedErrorMessageIsDisplayed)
        {
            _unconnectedErrorMessageIsDisplayed = true;
            FenrotraProgressDialog.closeDialogForce();
            MessageDialog.createMessageDialog(
                    Screen.getContext(),
                    listener,
                    err,
                    -1,
                    new int[0]);
        }
    }

    private void closeProgressDialog()
    {
        // When this instance never showed the progress dialog, nothing is closed.
        if (displayedProgressDialog)
        {
            FenrotraProgressDialog.closeDialog();
        }
    }

    private void closeProgressDialogForce()
    {
        FenrotraProgressDialog.closeDialogForce();
    }
}
