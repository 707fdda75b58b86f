/*
 * Downloads a JSON list of promoted apps on a background thread and shows it in a RecyclerView.
 * The constructor attaches an empty adapter and starts the task at once. doInBackground builds the
 * URL from the app name, reads the whole response body and turns each array element into an
 * OtherApp. onPostExecute then runs on the main thread, gives the list to the adapter and hides
 * the list and title when it is empty. After an IO or JSON failure, only the entries parsed before
 * the failure are returned, which may be none.
 */
package de.priradex.abcore.fragments.dialogs.about;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.priradex.abcore.logging.LogIt;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OtherAppsView fetches a JSON document from the vendor's mobile server and displays a
 * card with other apps from the same vendor.
 *
 */
public class OtherAppsView {

    /**
     * The language code is read from the default locale once, when the class is loaded; %s is
     * filled with the app name in doInBackground.
     */
    final static String SERVER_URL = "https://api.vendor.example/mobile-reg/mobile-promo.php?app=%s&locale=" + Locale.getDefault().getLanguage() + "&platform=android";

    RecyclerView mRecyclerView;
    OtherAppsAdapter mAdapter;
    String appName;
    TextView title;

    public OtherAppsView(RecyclerView mRecyclerView, TextView title, String appName) {
        this.mRecyclerView = mRecyclerView;
        this.appName = appName;
        this.title = title;

        // The adapter is set before the fetch starts, so the list has an empty adapter while it
        // waits for data.
        mAdapter = new OtherAppsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Each construction starts its own one-shot task; its result reaches this instance through
        // the inner class.
        new OtherAppsFetchTask().execute();
    }

    private class OtherAppsFetchTask extends AsyncTask<Void, Void, ArrayList<OtherApp>> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected ArrayList<OtherApp> doInBackground(Void... params) {

            ArrayList<OtherApp> apps = new ArrayList<OtherApp>();

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try
            {
                // construct url
                URL url = new URL(String.format(SERVER_URL, appName));
                // Logs the full request URL, including the app name and the language.
                LogIt.d(this, url.toString());

                // Create the request to server
                urlConnection = (HttpURLConnection) url.openConnection();

                // Read the input stream into a String
                InputStream inputStream = urlConnection.getInputStream();
                InputStream in = new BufferedInputStream(inputStream);
                InputStreamReader isr = new InputStreamReader(in);
                reader = new BufferedReader(isr);

                String result = "";
                String line;
                // readLine removes line endings, so the lines are joined with nothing between
                // them, which still gives valid JSON text.
                while ((line = reader.readLine()) != null)
                    result += line;

                LogIt.d(this, result);

                // parse json
                JSONArray jsonArray = new JSONArray(result);
                // Each element must have all four string keys "app", "slogan", "image" and "url".
                // A missing key makes getString throw JSONException, which ends the loop and keeps
                // only the entries added so far.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    OtherApp app = new OtherApp();
                    app.app = jsonObj.getString("app");
                    app.slogan = jsonObj.getString("slogan");
                    app.imageURL = jsonObj.getString("image");
                    app.url = jsonObj.getString("url");

                    apps.add(app);
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on success and on failure, closing the connection and then the reader.
                if (urlConnection != null)
                    urlConnection.disconnect();

                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Never null, only possibly empty, so onPostExecute can call isEmpty without a check.
            return apps;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<OtherApp> result) {
            // INVISIBLE hides the list and title but keeps the space they take up in the dialog's
            // layout.
            if (result.isEmpty()) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
            }
            // The adapter receives the result even when it is empty, replacing its earlier list
            // before it is told to redraw.
            mAdapter.setApps(result);
            mAdapter.notifyDataSetChanged();
        }
    }
}
