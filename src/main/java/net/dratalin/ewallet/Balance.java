package net.dratalin.ewallet;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Balance implements Serializable {

    private double balance;
    private String currency;
    private String lastCheckedDate;

    public Balance(double balance, String currency) {
        this.balance = balance;
        this.currency = currency;
        DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);

        lastCheckedDate = df.format(Calendar.getInstance().getTime());
    }

    public String getBalance() {
        return String.format("%.2f", balance) + " " + currency;
    }

    public double getBalanceOnly() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLastCheckedDate() {
        return lastCheckedDate;
    }
}
