/*
 * Shows notifications fetched from a web service in a list, fetching once in onCreate and again on
 * each swipe-to-refresh. Each fetch task shows a blocking progress dialog, posts a request in the
 * background, then parses a JSON object whose "result" array holds Title, Description, Date and
 * Time fields, binding the rows through a SimpleAdapter or showing the no-data view when the array
 * is empty.
 */
package zenvelix.developingpanda;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    ListView listView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        listView = findViewById(R.id.listView);
        new NotificationAsyncTask().execute();
        final SwipeRefreshLayout refresh = findViewById(R.id.swipeContainer);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(true);
                new NotificationAsyncTask().execute();
                // The refresh spinner is cleared after a fixed 2000 ms, independent of when the
                // fetch task finishes.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NotificationActivity.this,"Refresh Completed",Toast.LENGTH_SHORT).show();
                                refresh.setRefreshing(false);

                            }
                        }, 2000);

            }
        });
    }
    @Override
    protected void onDestroy() {
        // Not null here in practice, because execute in onCreate runs onPreExecute on the UI
        // thread and assigns the dialog before any destroy.
        progressDialog.dismiss();
        super.onDestroy();
    }
    @SuppressLint("StaticFieldLeak")
    class NotificationAsyncTask extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces the field with a new dialog, and onPostExecute dismisses whichever
            // dialog the field holds at that time.
            progressDialog = new ProgressDialog(NotificationActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching Notifications...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ArrayList<HashMap<String,String>> list = new ArrayList<>();
            JSONObject jsonObject;
            try {
                // A null or malformed reply throws and is caught, leaving the list empty and both
                // views' visibility as it was.
                jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                if(jsonArray.length()==0)
                {
                    findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    findViewById(R.id.listView).setVisibility(View.INVISIBLE);
                }
                else{
                    findViewById(R.id.noData).setVisibility(View.GONE);
                    findViewById(R.id.listView).setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String title = jsonObject.getString("Title").trim();
                        String description = jsonObject.getString("Description").trim();
                        String date = jsonObject.getString("Date").trim();
                        String time = jsonObject.getString("Time").trim();
                        // Joins the two fields into one line, such as "Date: D T" for date D and
                        // time T.
                        String dat = "Date: "+date+" "+time;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Title", title);
                        map.put("Description", description);
                        map.put("Date", dat);
                        list.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The three map keys fill the title, message and date views of each noti_list row, in
            // that order.
            SimpleAdapter adapter = new SimpleAdapter(NotificationActivity.this, list, R.layout.noti_list,
                    new String[]{"Title", "Description", "Date"}, new int[]{ R.id.title, R.id.message, R.id.date});
            listView.setAdapter(adapter);
            // Reached even after a parse failure, since it follows the catch, so the dialog never
            // stays up.
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> data = new HashMap<>();
            data.put("Name", "Jordan");
            // Posts a one-entry form map to the notification link through RequestHandler, and its
            // reply string goes to onPostExecute.
            return new RequestHandler().sendPostRequest(WebServices.notificationlink(), data);
        }
    }
}
