/*
 * Runs a spin-the-wheel game in which the user first picks a number from a dialog of buttons, then
 * spins the wheel. When the wheel stops, an interstitial ad is requested, and the landed item is
 * checked against the picked number once the ad closes or fails to load. A match offers a claim
 * button that posts the device ID and the item as points to a wallet endpoint on a background
 * task; any other item shows a losing message. The rotate button is disabled for each spin and
 * enabled again when a number is picked or a result dialog is acknowledged.
 */
package zenvelix.developingpanda;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Registers itself as the wheel's rotation listener, so onRotation and onStopRotation receive the
 * wheel's events for this screen.
 */
public class LuckySpinActivity extends AppCompatActivity implements SpinningWheelView.OnRotationListener<String> {
    private SpinningWheelView wheelView;
    /**
     * Trimmed label of the last button picked in the number dialog; null until the first pick, and
     * compared with the wheel's stopped item in onStopRotation.
     */
    String luckyNumber;
    /**
     * deviceID is filled from ANDROID_ID and sent as the first wallet parameter; username is read
     * from preferences in onCreate.
     */
    String deviceID,username;
    String interstitialAdUnit;
    String bannerAd;
    AdView adView;
    /**
     * interstitialAd serves the ad after each spin and interstitialAd1 the ad when the number
     * dialog opens; both are replaced by a new instance each time.
     */
    InterstitialAd interstitialAd,interstitialAd1;
    AdRequest adRequest;
    Button luckybtn, btn_45, btn_40, btn_30, btn_35, btn_25, btn_22, btn_12, btn_20, btn_19, btn_7, btn_5, btn_10,rotate;
    /**
     * Shared with WalletUpdateAsyncTask, which creates and dismisses it; stays null until the
     * first claim, hence the null check in onDestroy.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_spin);
        deviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Reads the username and both ad unit IDs from one private preference file named by a
        // string resource; absent keys give empty strings.
        final SharedPreferences sp = getSharedPreferences(getString(R.string.sharedpref_appname), MODE_PRIVATE);
        username = sp.getString("Username", "");
        interstitialAdUnit = sp.getString("interstitial1", "");
        bannerAd = sp.getString("banner1", "");
        rotate = findViewById(R.id.rotate);
        // The container is cast to RelativeLayout, so the layout must declare bannerAdAdView as
        // one or a ClassCastException ends onCreate.
        View adContainer = findViewById(R.id.bannerAdAdView);
        adView = new AdView(LuckySpinActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerAd);
        ((RelativeLayout) adContainer).addView(adView);
        adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        luckybtn = findViewById(R.id.chooseLuckyNumber);
        luckybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(LuckySpinActivity.this);
                dialog.setContentView(R.layout.dialog);
                // A fresh interstitial is built on every press and shown as soon as it loads, so
                // it can appear over the number dialog.
                interstitialAd1 = new InterstitialAd(LuckySpinActivity.this);
                interstitialAd1.setAdUnitId(interstitialAdUnit);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd1.loadAd(adRequest);
                interstitialAd1.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd1.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Requests another ad right away; the isLoaded check only shows one if an
                        // ad happens to be ready at that moment.
                        interstitialAd1.loadAd(new AdRequest.Builder().build());
                        if (interstitialAd1.isLoaded()) {
                            interstitialAd1.show();
                        }
                    }

                });
                // The dialog cannot be cancelled, so it closes only when one of the number buttons
                // is pressed.
                dialog.setCancelable(false);
                // Each of the twelve number buttons follows the same pattern: store its trimmed
                // label in luckyNumber, toast it, enable rotate and close the dialog, so a later
                // pick overwrites an earlier one.
                btn_45 = dialog.findViewById(R.id.btn45);
                btn_45.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_45.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_12 = dialog.findViewById(R.id.btn12);
                btn_12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_12.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_20 = dialog.findViewById(R.id.btn20);
                btn_20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_20.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();

                    }
                });
                btn_22 = dialog.findViewById(R.id.btn22);
                btn_22.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_22.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();

                    }
                });
                btn_25 = dialog.findViewById(R.id.btn25);
                btn_25.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_25.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();

                    }
                });
                btn_5 = dialog.findViewById(R.id.btn5);
                btn_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_5.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();

                    }
                });
                btn_19 = dialog.findViewById(R.id.btn19);
                btn_19.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_19.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_10 = dialog.findViewById(R.id.btn10);
                btn_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_10.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_40 = dialog.findViewById(R.id.btn40);
                btn_40.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_40.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_30 = dialog.findViewById(R.id.btn30);
                btn_30.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_30.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_7 = dialog.findViewById(R.id.btn7);
                btn_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_7.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                btn_35 = dialog.findViewById(R.id.btn35);
                btn_35.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        luckyNumber = btn_35.getText().toString().trim();
                        Toast.makeText(LuckySpinActivity.this, luckyNumber, Toast.LENGTH_SHORT).show();
                        rotate.setEnabled(true);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Listener must be set before any spin so the stop callback can run the result check.
        wheelView = findViewById(R.id.wheel);
        wheelView.setOnRotationListener(this);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // randomNumber yields a value from 1 to 10000 for the middle argument, so each
                // spin can end on a different item.
                wheelView.rotate(70, randomNumber(), 20);
                // Disabled until a result dialog is acknowledged or a new number is picked, which
                // keeps a second spin from starting while one is running.
                rotate.setEnabled(false);
            }
        });
    }

    @Override
    public void onRotation() {
        Log.d("XXXX", "On Rotation");
    }

    @Override
    public void onStopRotation(final String item) {
        // Runs when the wheel halts; item is the label it stopped on, and a new interstitial is
        // requested before the result is shown.
        interstitialAd = new InterstitialAd(LuckySpinActivity.this);
        interstitialAd.setAdUnitId(interstitialAdUnit);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On a failed load the result check runs directly through onAdClosed, so the
                // player still sees the outcome without an ad.
                onAdClosed();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // These three labels always lose and are tested first, so even if luckyNumber held
                // one of them the losing dialog would win out.
                if (item.equals("Sorry") || item.equals("Oops") || (item.equals("0"))) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(LuckySpinActivity.this);
                    adb.setCancelable(false);
                    adb.setTitle(getString(R.string.app_name));
                    adb.setMessage("Sorry you Lose this time Try Again!");
                    adb.setPositiveButton("Ok!!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            rotate.setEnabled(true);
                        }
                    });
                    AlertDialog alertDialog = adb.create();
                    alertDialog.show();
                } else if (item.equals(luckyNumber)) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(LuckySpinActivity.this);
                    adb.setCancelable(false);
                    adb.setTitle(getString(R.string.app_name));
                    adb.setMessage("Congratulation! Your Won " + item + " Coins");
                    adb.setPositiveButton("Claim!!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Passes deviceID and item in the order doInBackground reads them as
                            // params[0] and params[1].
                            new WalletUpdateAsyncTask().execute(deviceID, item);
                            rotate.setEnabled(true);
                        }
                    });
                    AlertDialog alertDialog = adb.create();
                    alertDialog.show();
                } else{
                    AlertDialog.Builder adb = new AlertDialog.Builder(LuckySpinActivity.this);
                    adb.setCancelable(false);
                    adb.setTitle(getString(R.string.app_name));
                    adb.setMessage("Sorry you Lose this time Try Again!");
                    adb.setPositiveButton("Ok!!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            rotate.setEnabled(true);
                        }
                    });
                    AlertDialog alertDialog = adb.create();
                    alertDialog.show();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Null when no claim was made during this activity's life, since only
        // WalletUpdateAsyncTask creates the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public int randomNumber()
    {
    Random random = new Random();
    // nextInt(10000) gives 0 to 9999, so adding 1 yields 1 to 10000; a new Random is created on
    // each call.
    return random.nextInt(10000) + 1;
    }

    /**
     * Inner class, so it reaches the activity's progressDialog field and context; its result only
     * drives a toast.
     */
    @SuppressLint("StaticFieldLeak")
    class WalletUpdateAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the blocking dialog is up for the whole
            // network call; it is made non-cancelable after show.
            progressDialog = new ProgressDialog(LuckySpinActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Adding Your Points...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            StringBuilder sb = new StringBuilder();
            String deviceID = params[0];
            String points = params[1];
            String data = "";
            try {
                // Builds a form-encoded body, for example device ID abc and item 25 give
                // deviceID=abc&points=25.
                data = URLEncoder.encode("deviceID", "UTF-8") + "=" + URLEncoder.encode(deviceID, "UTF-8");
                data += "&" + URLEncoder.encode("points", "UTF-8") + "=" + URLEncoder.encode(points, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails the body is empty but the request is still sent.
                data = "";
            }
            String link = WebServices.addwallet();
            try {
                url = new URL(link);
                URLConnection conn = url.openConnection();
                // Enabling output makes an HTTP connection send the body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // read the whole response byte by byte
                InputStream inputStream = conn.getInputStream();
                int read;
                while ((read = inputStream.read()) != -1) {
                    sb.append((char) read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A null result is how onPostExecute tells that the network call failed.
                return null;
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Any non-null reply, whatever its content, is reported as success; only a null from
            // an IOException gives the failure message.
            Toast.makeText(LuckySpinActivity.this,s == null ? "Points Could Not Be Added" : "Points Added Successfully",Toast.LENGTH_LONG).show();

        }
    }
}
