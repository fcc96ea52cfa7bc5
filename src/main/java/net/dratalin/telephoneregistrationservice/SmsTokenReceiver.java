package net.dratalin.telephoneregistrationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Takes the activation token (the last word of an incoming SMS) and hands it to the token page
 * with the broadcast "SMS_RECEIVED_ACTION".
 */
public class SmsTokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String[] words = sms.getMessageBody().trim().split("\\s+");
            Intent tokenIntent = new Intent("SMS_RECEIVED_ACTION").setPackage(context.getPackageName());
            context.sendBroadcast(tokenIntent.putExtra("token", words[words.length - 1]));
        }
    }
}
