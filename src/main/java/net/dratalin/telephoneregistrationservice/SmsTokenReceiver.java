package net.dratalin.telephoneregistrationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Takes the activation token (the last word of an incoming SMS) and hands it to the token page
 * with the in-app broadcast "SMS_RECEIVED_ACTION", which no other app can send or receive.
 */
public class SmsTokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String[] words = sms.getMessageBody().trim().split("\\s+");
            Intent tokenIntent = new Intent("SMS_RECEIVED_ACTION").setPackage(context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(tokenIntent.putExtra("token", words[words.length - 1]));
        }
    }
}
