/*
 * Turns the server's operator JSON into an Agen object and keeps one shared Agen plus a Context in
 * static fields. render scans the "agen" array and copies only the entry whose kode is "XTR" into
 * a fresh Agen, including its logo URLs, a list of KotaCabang, a TicketingLimit and a list of
 * Payment. getInstance lazily builds the shared Agen, and the static setters can replace it or the
 * Context directly. The render result is separate from the singleton, so callers store it
 * themselves if they need it.
 */
package com.veltanix.android.xtrans.feature.reservasi.operator;

import android.content.Context;

import com.veltanix.android.xtrans.models.Payment;
import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Agen implements Serializable {
    /**
     * Static, so one Context is shared by every Agen, and each Agen(Context) call replaces it for
     * all of them.
     */
    protected static Context mContext;
    protected static Agen mInstance = null;

    public String kode;
    public String nama;
    public String area;
    public String terms;
    public int ticketing;
    public int isPP;

    public String logoBig;
    public String logoMedium;
    public String logoSmall;

    /**
     * These three references are only set by render; a default-constructed Agen leaves them null.
     */
    public ArrayList<KotaCabang> mKotaCabangs;
    public TicketingLimit mTicketingLimit;
    public ArrayList<Payment> mPayments;

    public Agen() {

    }

    /**
     * Only writes the static mContext; the instance fields stay at their defaults.
     */
    public Agen(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy singleton: the context argument only matters on the first call, and later
     * calls ignore it and return the same object until setmInstance swaps it.
     */
    public static synchronized Agen getInstance(Context context) {
        if (mInstance == null) {

            mInstance = new Agen(context);
        }

        return mInstance;
    }

    /**
     * Reads nothing from this, so it can be called on any Agen; the result is always a new object.
     */
    public Agen render(JSONObject response){
        Agen a = new Agen();
        try {
            // If "agen" is missing, the exception is caught below and an Agen with all fields null
            // or 0 comes back.
            JSONArray jaAgens = response.getJSONArray("agen");
            Payment p;
            for(int i = 0; i < jaAgens.length(); i++) {
                JSONObject oAgen = jaAgens.getJSONObject(i);

                // Other kodes are skipped. If two entries have kode "XTR", the later one
                // overwrites the earlier: for [XTR(a), ABC, XTR(b)] the result holds b's values.
                if(oAgen.getString("kode").equals("XTR")){
                    a.setKode(oAgen.getString("kode"));
                    a.setNama(oAgen.getString("nama"));
                    a.setArea(oAgen.getString("area"));
                    a.setTerms(oAgen.getString("terms"));
                    a.setTicketing(oAgen.getInt("ticketing"));
                    a.setIsPP(oAgen.getInt("isPP"));

                    JSONObject oLogo = oAgen.getJSONObject("logo");
                    a.setLogoBig(oLogo.getString("big"));
                    a.setLogoMedium(oLogo.getString("medium"));
                    a.setLogoSmall(oLogo.getString("small"));

                    // Lists are built in temporaries and set whole, so a failure inside a loop
                    // leaves that list unset rather than half filled.
                    JSONArray jaKotaCabangs = oAgen.getJSONArray("kotaCabang");
                    ArrayList<KotaCabang> mKotaCabangTemp = new ArrayList<>();
                    KotaCabang kc;
                    for (int j = 0; j < jaKotaCabangs.length(); j++) {
                        kc = new KotaCabang();
                        JSONObject c = jaKotaCabangs.getJSONObject(j);

                        kc.kode = c.getString("kode");
                        kc.nama = c.getString("nama");

                        mKotaCabangTemp.add(kc);
                    }

                    a.setKotaCabangs(mKotaCabangTemp);

                    JSONObject oTicketingLimit = oAgen.getJSONObject("ticketingLimit");
                    TicketingLimit mTicketingLimitTemp = new TicketingLimit();
                    mTicketingLimitTemp.minDate = oTicketingLimit.getLong("minDate");
                    mTicketingLimitTemp.maxDate = oTicketingLimit.getLong("maxDate");

                    a.setTicketingLimit(mTicketingLimitTemp);

                    JSONArray jaPayments = oAgen.getJSONArray("payment");

                    ArrayList<Payment> mPaymentsTemp = new ArrayList<>();
                    for(int j = 0; j < jaPayments.length(); j++) {
                        JSONObject oPayment = jaPayments.getJSONObject(j);

                        p = new Payment();
                        p.kode = oPayment.getString("kode");
                        p.nama = oPayment.getString("nama");
                        p.admin = oPayment.getInt("admin");
                        p.pertiket = oPayment.getInt("pertiket");
                        p.client = oPayment.getString("client");
                        mPaymentsTemp.add(p);
                    }

                    a.setPayments(mPaymentsTemp);
                }
            }
        }catch (Exception e){
            Debug.e(e.getMessage());
        }

        return a;
    }


    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context mContext) {
        Agen.mContext = mContext;
    }

    public static Agen getmInstance() {
        return mInstance;
    }

    /**
     * Passing null makes the next getInstance build a fresh Agen with the Context it is given.
     */
    public static void setmInstance(Agen mInstance) {
        Agen.mInstance = mInstance;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public int getTicketing() {
        return ticketing;
    }

    public void setTicketing(int ticketing) {
        this.ticketing = ticketing;
    }

    public int getIsPP() {
        return isPP;
    }

    public void setIsPP(int isPP) {
        this.isPP = isPP;
    }

    public String getLogoBig() {
        return logoBig;
    }

    public void setLogoBig(String logoBig) {
        this.logoBig = logoBig;
    }

    public String getLogoMedium() {
        return logoMedium;
    }

    public void setLogoMedium(String logoMedium) {
        this.logoMedium = logoMedium;
    }

    public String getLogoSmall() {
        return logoSmall;
    }

    public void setLogoSmall(String logoSmall) {
        this.logoSmall = logoSmall;
    }

    public ArrayList<KotaCabang> getKotaCabangs() {
        return mKotaCabangs;
    }

    public void setKotaCabangs(ArrayList<KotaCabang> mKotaCabangs) {
        this.mKotaCabangs = mKotaCabangs;
    }

    public TicketingLimit getTicketingLimit() {
        return mTicketingLimit;
    }

    public void setTicketingLimit(TicketingLimit mTicketingLimit) {
        this.mTicketingLimit = mTicketingLimit;
    }

    public ArrayList<Payment> getPayments() {
        return mPayments;
    }

    public void setPayments(ArrayList<Payment> mPayments) {
        this.mPayments = mPayments;
    }
}
