package de.priradex.abcore.premium;

import android.os.AsyncTask;

import de.priradex.abcore.logging.LogIt;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Asks the voucher server about a code: a GET of String.format(urlFormat, code, mail), both
 * URL-encoded. The server answers a JSON object such as
 * {"code": 1, "codeIsValidUntil": "2030-12-31", "premiumDurationInMonth": 12}; the two last keys
 * may be missing. Whatever fails (no connection, an HTTP status other than 200, an answer that
 * does not parse) gives a refusal, code 0. The result is handed to onPremiumResult on the UI
 * thread.
 */
public abstract class PremiumRequestAsyncTask extends AsyncTask<Void, Void, PremiumRequestResult> {

    private static final int TIMEOUT_MS = 15000;

    private final String mUrlFormat;
    private final String mCode;
    private final String mMail;

    public PremiumRequestAsyncTask(String urlFormat, String code, String mail) {
        this.mUrlFormat = urlFormat;
        this.mCode = code;
        this.mMail = mail;
    }

    protected abstract void onPremiumResult(PremiumRequestResult result);

    @Override
    protected PremiumRequestResult doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(String.format(mUrlFormat, URLEncoder.encode(mCode, "UTF-8"), URLEncoder.encode(mMail, "UTF-8")));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogIt.e(this, "voucher server answered " + connection.getResponseCode());
                return new PremiumRequestResult();
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            } finally {
                reader.close();
            }
            JSONObject json = new JSONObject(body.toString());
            PremiumRequestResult result = new PremiumRequestResult();
            result.code = json.getInt("code");
            if (!json.isNull("codeIsValidUntil")) {
                result.codeIsValidUntil = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.getString("codeIsValidUntil"));
            }
            result.premiumDurationInMonth = json.optInt("premiumDurationInMonth", 0);
            return result;
        } catch (Exception e) {
            LogIt.e(this, "voucher request failed: " + e);
            return new PremiumRequestResult();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(PremiumRequestResult result) {
        onPremiumResult(result);
    }
}
