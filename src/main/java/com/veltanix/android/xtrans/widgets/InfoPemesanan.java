/*
 * Builds booking summary tables from a CariTravel record. Each method turns the record into an
 * array of string rows, and addTableRow turns every row into a TableRow of styled TextViews that
 * is appended to the caller's TableLayout. createTableLayuot covers a one-way trip, and
 * createTableReturn adds a return leg and combines both fares. cekData writes a longer field list
 * to the debug log instead of the screen. One shared instance comes from getInstance, and every
 * method reads the static mContext for string resources and view creation, so that context must be
 * set before any table is built.
 */
package com.veltanix.android.xtrans.widgets;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.StringUtils;

import java.util.Date;

public class InfoPemesanan{
    /**
     * Created lazily by getInstance; it is public and static, so any code can read or replace it.
     */
    public static InfoPemesanan mInstance;
    /**
     * Static, so it is shared by every instance: each constructor call overwrites it, and all
     * tables built afterwards use that newest context for resources and views.
     */
    public static Context mContext;

    /**
     * Synchronized so that concurrent first calls create only one instance; once the instance
     * exists, the context argument is ignored and the instance keeps whatever mContext was last
     * set.
     */
    public static synchronized InfoPemesanan getInstance(Context context){
        if(mInstance==null){
            mInstance = new InfoPemesanan(context);
        }

        return mInstance;
    }

    /**
     * Public, so callers can build extra instances outside getInstance, and doing so still
     * replaces the shared mContext.
     */
    public InfoPemesanan(Context context){
        mContext = context;
    }

    /**
     * Fills tl with a one-way booking summary of 19 rows in three sections (departure, ticket
     * price, orderer). One-element rows are bold section titles, and three-element rows hold a
     * label, a colon and a value. The departure date is converted from tgl_berangkat through
     * DateUtils and shown as dd-MM-yyyy, and money values are turned into strings before rupiah
     * formatting.
     */
    public void createTableLayuot(TableLayout tl, CariTravel travel) {
        // menyiapkan data
        Date berangkat = DateUtils.longToDate(travel.tgl_berangkat);

        // Row order here is the on-screen order. The payment row shows "-" only when diskon equals
        // harga: harga 100000 with diskon 100000 gives "-", while harga 100000 with diskon 20000
        // shows payment_name.
        String[][] params = {
                // data 0
                {mContext.getResources().getString(R.string.title_data_departure)},
                // data 1
                {mContext.getResources().getString(R.string.hint_agent), ":", travel.agen},
                // data 2
                {mContext.getResources().getString(R.string.hint_departure), ":", travel.cabang},
                // data 3
                {mContext.getResources().getString(R.string.hint_destination), ":", travel.tujuan},
                // data 4
                {mContext.getResources().getString(R.string.hint_passenger), ":", travel.jml_penumpang + " " + mContext.getResources().getString(R.string.people)},
                // data 5
                {mContext.getResources().getString(R.string.hint_depart_date), ":", DateUtils.getStringDate("dd-MM-yyyy", berangkat)},
                // data 6
                {mContext.getResources().getString(R.string.hint_depart_time), ":", travel.jam_berangkat},
                // data 7
                {mContext.getResources().getString(R.string.hint_seat_number), ":", travel.nomor_kursi},
                // data 8
                {mContext.getResources().getString(R.string.title_ticket_price)},
                // data 9
                {mContext.getResources().getString(R.string.hint_price), ":", StringUtils.toRupiahFormat(String.valueOf(travel.harga))},
                // data 10
                {mContext.getResources().getString(R.string.hint_discount), ":", StringUtils.toRupiahFormat(String.valueOf(travel.diskon))},
                // data 11
                {mContext.getResources().getString(R.string.hint_admin_cost), ":", StringUtils.toRupiahFormat(String.valueOf(travel.biaya_layanan))},
                // data 12
                {mContext.getResources().getString(R.string.hint_total), ":", StringUtils.toRupiahFormat(String.valueOf(travel.total_bayar))},
                // data 13
                {mContext.getResources().getString(R.string.hint_payment), ":", (travel.diskon == travel.harga) ? "-" : travel.payment_name},
                // data 14
                {mContext.getResources().getString(R.string.title_data_ordering)},
                // data 15
                {mContext.getResources().getString(R.string.hint_name), ":", travel.nama_pemesan},
                // data 16
                {mContext.getResources().getString(R.string.hint_email), ":", travel.email_pemesan},
                // data 17
                {mContext.getResources().getString(R.string.hint_phone), ":", travel.telp_pemesan},
                // data 18
                {mContext.getResources().getString(R.string.hint_passenger), ":", travel.nama_penumpang }
        };

        // memasukan data
        for(int i = 0; i < params.length; i++){
            // Rows are appended after any views already in tl and nothing is cleared, so calling
            // this twice on one layout shows the summary twice.
            tl.addView(addTableRow(params[i]));
        }

    }

    /**
     * Same layout as createTableLayuot plus a return-leg section, 27 rows in all. The return leg
     * reuses agen and jml_penumpang but swaps the route, so its departure is tujuan and its
     * destination is cabang. It takes its date, time and seat from tgl_pulang,
     * jam_berangkat_pulang and nomor_kursi_pulang.
     */
    public void createTableReturn(TableLayout tl, CariTravel travel) {
        Date berangkat = DateUtils.longToDate(travel.tgl_berangkat);
        Date pulang = DateUtils.longToDate(travel.tgl_pulang);
        // Sum of both legs' fares: harga 150000 and harga_pulang 150000 give 300000. It fills the
        // price row and is compared with diskon for the payment row, while the total row still
        // shows travel.total_bayar as stored rather than a value computed here.
        int totalTiket = (travel.harga+travel.harga_pulang);

        String[][] params = {
                // data 0
                {mContext.getResources().getString(R.string.title_data_departure)},
                // data 1
                {mContext.getResources().getString(R.string.hint_agent), ":", travel.agen},
                // data 2
                {mContext.getResources().getString(R.string.hint_departure), ":", travel.cabang},
                // data 3
                {mContext.getResources().getString(R.string.hint_destination), ":", travel.tujuan},
                // data 4
                {mContext.getResources().getString(R.string.hint_passenger), ":", travel.jml_penumpang + " " + mContext.getResources().getString(R.string.people)},
                // data 5
                {mContext.getResources().getString(R.string.hint_depart_date), ":", DateUtils.getStringDate("dd-MM-yyyy", berangkat)},
                // data 6
                {mContext.getResources().getString(R.string.hint_depart_time), ":", travel.jam_berangkat},
                // data 7
                {mContext.getResources().getString(R.string.hint_seat_number), ":", travel.nomor_kursi},
                // data 8
                {mContext.getResources().getString(R.string.title_data_return)},
                // data 9
                {mContext.getResources().getString(R.string.hint_agent), ":", travel.agen},
                // data 10
                {mContext.getResources().getString(R.string.hint_departure), ":", travel.tujuan},
                // data 11
                {mContext.getResources().getString(R.string.hint_destination), ":", travel.cabang},
                // data 12
                {mContext.getResources().getString(R.string.hint_passenger), ":", travel.jml_penumpang + " " + mContext.getResources().getString(R.string.people)},
                // data 13
                {mContext.getResources().getString(R.string.hint_return_date), ":", DateUtils.getStringDate("dd-MM-yyyy", pulang)},
                // data 14
                {mContext.getResources().getString(R.string.hint_depart_time), ":", travel.jam_berangkat_pulang},
                // data 15
                {mContext.getResources().getString(R.string.hint_seat_number), ":", travel.nomor_kursi_pulang},
                // data 16
                {mContext.getResources().getString(R.string.title_ticket_price)},
                // data 17
                {mContext.getResources().getString(R.string.hint_price), ":", StringUtils.toRupiahFormat(totalTiket)},
                // data 18
                {mContext.getResources().getString(R.string.hint_discount), ":", StringUtils.toRupiahFormat(String.valueOf(travel.diskon))},
                // data 19
                {mContext.getResources().getString(R.string.hint_admin_cost), ":", StringUtils.toRupiahFormat(String.valueOf(travel.biaya_layanan))},
                // data 20
                {mContext.getResources().getString(R.string.hint_total), ":", StringUtils.toRupiahFormat(String.valueOf(travel.total_bayar)) },
                // data 21
                {mContext.getResources().getString(R.string.hint_payment), ":", (travel.diskon == totalTiket) ? "-" : travel.payment_name},
                // data 22
                {mContext.getResources().getString(R.string.title_data_ordering)},
                // data 23
                {mContext.getResources().getString(R.string.hint_name), ":", travel.nama_pemesan},
                // data 24
                {mContext.getResources().getString(R.string.hint_email), ":", travel.email_pemesan},
                // data 25
                {mContext.getResources().getString(R.string.hint_phone), ":", travel.telp_pemesan},
                // data 26
                {mContext.getResources().getString(R.string.hint_passenger), ":", travel.nama_penumpang}
        };

        // memasukan data
        for(int i = 0; i < params.length; i++){
            // The payment row compares diskon with totalTiket, the fares of both legs.
            tl.addView(addTableRow(params[i]));
        }

    }

    /**
     * Writes a fuller dump of the booking to the debug log, including agent and schedule codes,
     * address, channel, payment, promo, voucher and layout fields that the on-screen tables leave
     * out. Its labels are fixed text rather than string resources.
     */
    private void cekData(CariTravel travel){
        Date berangkat = DateUtils.longToDate(travel.tgl_berangkat);
        // Net amount computed here instead of read from total_bayar: harga 100000, diskon 20000
        // and biaya_layanan 5000 give 85000.
        int totalTiket = (travel.harga - travel.diskon) + travel.biaya_layanan;

        // Non-string fields are appended to "" so that each cell is a String. A one-element row
        // such as Harga Tiket is a section title, as in the screen tables.
        String[][] params = {
            // data 0
            {"Data Keberangkatan"},
            // data 1
            {"Operator ", ":", travel.agen},
            // data 2
            {"Keberangkatan ", ":", travel.cabang},
            // data 3
            {"Tujuan ", ":", travel.tujuan},
            // data 4
            {"Penumpang ", ":", travel.jml_penumpang  + " Orang" },
            // data 5
            {"Tanggal ", ":", DateUtils.getStringDate("dd-MM-yyyy", berangkat)},
            // data 6
            {"Jam ", ":", travel.jam_berangkat },
            // data 7
            {"No. kursi ", ":", travel.nomor_kursi},
            // data 8
            {"Harga Tiket", },
            // data 9
            {"Harga ", ":",  StringUtils.toRupiahFormat(String.valueOf(travel.harga)) },
            // data 10
            {"Diskon ", ":", StringUtils.toRupiahFormat(String.valueOf(travel.diskon))},
            // data 11
            {"Biaya layanan ", ":", StringUtils.toRupiahFormat(String.valueOf(travel.biaya_layanan))},
            // data 12
            {"Total ", ":", StringUtils.toRupiahFormat(String.valueOf(totalTiket)) },
            // data 13
            {"Pembayaran ", ":", ( travel.diskon == travel.harga ) ? "-" : travel.payment_name},
            // data 14
            {"Data Pemesan"},
            // data 15
            {"Nama ", ":",  travel.nama_pemesan },
            // data 16
            {"Email ", ":", travel.email_pemesan },
            // data 17
            {"Hanphone ", ":",  travel.telp_pemesan },
            // data 18
            {"Penumpang ", ":" , travel.nama_penumpang },
            // data 19
            {"Kode Agen ", ":", travel.kode_agen },
            // data 20
            {"Kode Jadwal ", ":",  travel.kode_jadwal },
            // data 21
            {"Alamat pemesan ", ":",  travel.alamat_pemesan },
            // data 22
            {"Channel ", ":",  travel.channel },
            // data 23
            {"Payment name ", ":",  travel.payment_name },
            // data 24
            {"Payment ", ":",  travel.payment },
            // data 25
            {"Promo ", ":",  travel.promo + ""},
            // data 26
            {"Voucher ", ":",  travel.voucher + "" },
            // data 27
            {"id_layout ", ":", travel.id_layout + ""},
            // data 28
            {"kuota_session ", ":",  travel.kuota_session + ""},
            // data 29
            {"ispp ", ":",  travel.ispp + "" },
            // data 30
            {"balik ", ":",  travel.balik + "" },
            // data 31
            {"id_jurusan", ":",  travel.id_jurusan + ""}

        };


        // Logs every cell on its own line with a " + " prefix, so a three-element row produces
        // three log lines and a title row produces one.
        for (int i=0; i < params.length; i++){
            for (int j=0; j < params[i].length; j++){
                Debug.i(" + " + params[i][j]);
            }
        }
    }


    /**
     * Builds one TableRow with one TextView per cell, in cell order, each at text size 17.
     */
    private TableRow addTableRow(String[] param){
        TableRow row = new TableRow(mContext);
        // mengatur setting arti
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Only title rows receive these params, so the 16-pixel top margin separates sections
        // while detail rows stay close together. The single params object can be shared because a
        // title row has just one cell.
        layoutParams.setMargins(0, 16, 0, 0);

        for(int i = 0; i < param.length;i++){
            TextView tv = new TextView( mContext );
            tv.setTextSize(17);

            // Index 2 is the value after the colon, and the leading space keeps the value from
            // touching the colon column.
            if( i == 2 ){
                tv.setText( " " +param[i] );
            } else {
                tv.setText(param[i]);
            }


            // baris judul (satu kolom) memakai huruf tebal
            if(param.length < 2){
                // mengatur setting arti
                tv.setLayoutParams(layoutParams);
                // setting font
                TypefaceHelper.getInstance().setTypeface(tv, R.string.font_bold);
            }else{
                // setting font
                TypefaceHelper.getInstance().setTypeface(tv, R.string.font_light);
            }

            row.addView(tv);

        }
        return row;
    }

}
