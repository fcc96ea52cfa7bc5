package net.dratalin.ewallet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class NetworkCommunication {
    private static class BalanceFromServerReceiver extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... uri) {
            HttpURLConnection urlConnection = null;
            String responseToken = "";
            try {
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                responseToken = readStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return responseToken;
        }

        private String readStream(InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            is.close();
            return sb.toString();
        }
    }

    static Balance requestBalanceFromServer(String cli, String pin, Context context) {
        String url = String.format("https://balance-service.example/webservice/get_balance.php?PASSWORD=%s&USER=%s", pin, cli);
        Balance balance;
        try {
            BalanceFromServerReceiver task = new BalanceFromServerReceiver();
            String returnedValue = task.execute(url).get();
            Log.e("NetworkCommunication", returnedValue);

            JSONObject searchedObject = new JSONObject(returnedValue);
            double balanceAsDouble = searchedObject.getDouble("BALANCE");
            String currency = searchedObject.getString("CURRENCY");
            if (currency.equals("EUR")) {
                currency = "\u20ac";
            }
            balance = new Balance(balanceAsDouble, currency);
            DataStorageController.saveBalanceToMemory(balance, context);
        } catch (Exception e) {
            e.printStackTrace();
            balance = null;
        }
        return balance;
    }
}
