/*
 * Shows a seat map for one travel schedule, lets the user pick as many seats as there are
 * passengers, prices each pick and passes the choice on. Once the activity is created it requests
 * the reserved seats; the event handler then requests the layout and fills the grid with reserved
 * seats marked, and a countdown starts that pops the fragment when the mark drops below one. Each
 * click updates two TreeMaps keyed by seat number, one for the choice and one for its price. The
 * done action joins the seat numbers into the search object and moves on to payment or to the
 * return schedule. Network results arrive through EventBus, which is registered only between
 * onResume and onPause.
 */
package com.veltanix.android.xtrans.feature.reservasi.kursi;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.jadwal.Jadwal;
import com.veltanix.android.xtrans.feature.reservasi.jadwal.JadwalFragment;
import com.veltanix.android.xtrans.feature.reservasi.payment.MetodePembayaranActivity;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.StringUtils;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import tr.xip.markview.MarkView;

public class KursiFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout mResumePrice;
	private TextView mHarga, mTotal, mPrimary;
	private Jadwal mJadwal;
	private CariTravel mCariTravel;
	private GridView mGridView;
	private MarkView mMarkView;
	private ImageView mLabel;
	private Kursi mKursi;
	private boolean isTimer = false, isProgress = false;
	private LoadingIndicator mLoadingIndicator;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private Date date;
	/**
	 * mKursiReserved holds what renderReserved parsed and is handed to render. mKursiPilihan maps
	 * each chosen seat number to itself, so its keys are the selection in sorted string order.
	 */
	private TreeMap<String, String> mKursiReserved, mKursiPilihan;
	/**
	 * Price of each chosen seat, after any promo, keyed by seat number; totalHarga sums these.
	 */
	private TreeMap<String, Integer> mKursiHarga;
	private CountDownTimer mCountDownTimer;

	/**
	 * initViews reads these two arguments back under the same keys, so the keys must match in both
	 * places.
	 */
	public static KursiFragment newInstance(CariTravel cariTravel, Jadwal jadwal) {
		KursiFragment fragment = new KursiFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", cariTravel);
		bundle.putSerializable("com.veltanix.android.tiketuxJADWAL", jadwal);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both maps are made here rather than in onCreateView, so a pull-to-refresh or a rebuilt
        // view keeps the seats already picked.
        mKursiHarga = new TreeMap<>();
        mKursiPilihan = new TreeMap<>();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kursi, null);
        initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
		getToolbar().setTitle(R.string.toolbar_passenger_seat);
		// For a round trip the hint tells whether the return or the departure seats are being
		// picked, going by balik.
		if(mCariTravel.ispp == 1) {
			if(mCariTravel.balik == 1) {
				mPrimary.setText(getResources().getString(R.string.hint_pick_seat_return));
			} else {
				mPrimary.setText(getResources().getString(R.string.hint_pick_seat_depart));
			}
		}
		// The reserved list must come first: its result starts the layout request, and render
		// needs that list to mark seats as taken.
		getKursiReservasi(true);
	}

    private void initViews(View view) {
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");
        mJadwal = (Jadwal) getArguments().getSerializable("com.veltanix.android.tiketuxJADWAL");
        mResumePrice = (RelativeLayout) view.findViewById(R.id.resume_price);
        mHarga = (TextView) view.findViewById(R.id.harga);
        mTotal = (TextView) view.findViewById(R.id.total);
        mPrimary = (TextView) view.findViewById(R.id.primary);
        mGridView = (GridView) view.findViewById(R.id.gridview);
		mMarkView = (MarkView) view.findViewById(R.id.markview);
		mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The timer runs 90 seconds in 1-second ticks. Each tick takes one off the MarkView mark,
        // and the mark, not the timer's own clock, decides when the screen closes.
        mCountDownTimer = new CountDownTimer(90000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mMarkView.setMark(mMarkView.getMark() - 1);
				if(mMarkView.getMark() < 1) {
					mCountDownTimer.onFinish();
				}
			}

			@Override
			public void onFinish() {
				isTimer = false;
				mCountDownTimer.cancel();
				// Leaving the fragment drops the current selection, so the user has to pick the
				// schedule's seats again.
				getFragmentManager().popBackStack();
			}
		};
    }

    @Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		sentScreenName("Reservasi/Pilih kursi");
		// The timer restarts on resume only when the mark is not 90. Otherwise it is started once
		// the layout has loaded.
		if(mMarkView.getMark() != 90) {
			isTimer = true;
			mCountDownTimer.start();
		} else {
			if(mMarkView.getMark() < 1) {
				mCountDownTimer.onFinish();
			}
		}
	}

	@Override
	public void onPause() {
		if (isTimer) {
			mCountDownTimer.cancel();
		}
		// Pending requests are cancelled and the bus unregistered, so no ConnectionEvent reaches
		// this fragment while it is paused.
		Connection.getInstance(getActivity()).cancelAllRequest(true);
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	/**
	 * Requests the seat layout for the agent and the schedule's layout code. The response comes
	 * back to onEvent tagged "LAYOUT".
	 */
	private void getKursiLayout(boolean showLoading) {
		// With no network, the loading indicator and the swipe spinner are both stopped and a
		// snackbar is shown; no request is made.
		if (!isNetworkOn(getActivity())) {
			if (isProgress) {
				isProgress = setLoadingIndicator(mLoadingIndicator, true);
			}
			setLoadingIndicator(mLoadingIndicator, false);
			if (!showLoading) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			mSwipeRefreshLayout.setRefreshing(false);
			showSnackbar(getView(), R.string.message_no_network_connection, false);
		} else {
			if (showLoading) {
				setLoadingIndicator(mLoadingIndicator, true);
			}
			try {
				TiketuxSignedUrl url = new TiketuxSignedUrl(getActivity(),
						"https://api.travel-booking.example/v2/kursi/layout.json");
				url.addParam("agen", mCariTravel.kode_agen);
				url.addParam("kode", mJadwal.layout_kursi);
				Connection.getInstance(getActivity()).GET(
						url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "LAYOUT");
			} catch (Exception e) {
				Debug.e("catch", e.getMessage());
			}
		}
	}

	/**
	 * Requests the seats already reserved on this schedule and date. The response comes back to
	 * onEvent tagged "RESERVED".
	 */
	private void getKursiReservasi(boolean showLoading) {
		if(!isNetworkOn(getActivity())) {
			if(isProgress){
				isProgress = setLoadingIndicator(mLoadingIndicator, true);
			}
			setLoadingIndicator(mLoadingIndicator, false);
			if(!showLoading) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			mSwipeRefreshLayout.setRefreshing(false);
			showSnackbar(getView(), R.string.message_no_network_connection, false);
		} else {
			if(showLoading){
				setLoadingIndicator(mLoadingIndicator, true);
			}
			try {
				TiketuxSignedUrl url = new TiketuxSignedUrl(getActivity(),
						"https://api.travel-booking.example/v2/reservasi/kursi.json");
				// The return date is used only on the return leg of a round trip; both a one-way
				// trip and the outbound leg use the departure date.
				if(mCariTravel.ispp == 1) {
					if(mCariTravel.balik == 1) {
						date = DateUtils.longToDate(mCariTravel.tgl_pulang);
					} else {
						date = DateUtils.longToDate(mCariTravel.tgl_berangkat);
					}
				} else {
					date = DateUtils.longToDate(mCariTravel.tgl_berangkat);
				}
				url.addParam("agen", mCariTravel.kode_agen);
				url.addParam("jadwal", mJadwal.kode);
				url.addParam("tanggal", DateUtils.getStringDate(date));
				Connection.getInstance(getActivity()).GET(
						url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "RESERVED");
			} catch (Exception e) {
				Debug.e("catch", e.getMessage());
			}
		}
	}

	/**
	 * Handles both chained responses. The type string is the tag given to Connection.GET, and each
	 * event first hides the indicator and the swipe spinner.
	 */
	public void onEvent(ConnectionEvent connectionEvent) {
		isProgress = setLoadingIndicator(mLoadingIndicator, false);
		mSwipeRefreshLayout.setRefreshing(false);
		if (connectionEvent.status.equals("OK")) {
			if (connectionEvent.type.equals("RESERVED")) {
				mKursiReserved = Kursi.getInstance(getActivity()).renderReserved(
						connectionEvent.response);
				// Asking for the layout only after the reserved list is stored keeps render from
				// running with a stale or null map.
				getKursiLayout(true);
			} else if (connectionEvent.type.equals("LAYOUT")) {
				mKursi = Kursi.getInstance(getActivity()).render(connectionEvent.response,
						mKursiReserved);
				mGridView.setNumColumns(mKursi.cols);
				mGridView.setOnItemClickListener(this);
				mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				mGridView.setAdapter(new KursiAdapter(getActivity(), mKursi.kursiList, mJadwal));
				// After the grid is rebuilt, seats still in mKursiPilihan are checked again, so a
				// refresh keeps the visible selection.
				for (int i = 0; i < mKursi.kursiList.size(); i++) {
					if (mKursiPilihan.containsKey(mKursi.kursiList.get(i).no)) {
						mGridView.setItemChecked(i, true);
					}
				}
				mTotal.setText(getResources().getString(R.string.total) + " " + StringUtils.toRupiahFormat(String.valueOf(totalHarga())));
				// isTimer stops a second start on later refreshes while the countdown is already
				// running.
				if(!isTimer) {
					isTimer = true;
					mCountDownTimer.start();
				}
			}
		} else if (connectionEvent.status.equals("ERROR")) {
			showSnackbar(getView(), connectionEvent.message, false);
		} else if (connectionEvent.status.equals("ZERO_RESULTS")) {
			if (connectionEvent.type.equals("RESERVED")) {
				// No reservations still means a valid empty map, so the layout is loaded as
				// normal. A ZERO_RESULTS for the layout only shows a message.
				mKursiReserved = new TreeMap<>();
				getKursiLayout(true);
			} else {
				showSnackbar(getView(), "ZERO_RESULTS", false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KursiDetil kursi = mKursi.kursiList.get(position);
		Debug.i("Seat type: " + kursi.type);
		// With the limit reached, only seats already chosen get through, so they can be
		// deselected. For example, with 2 passengers and seats 1 and 2 chosen, tapping 3 is undone
		// and a message is shown, while tapping 1 removes it.
		if (mKursiPilihan.size() >= mCariTravel.jml_penumpang
				&& !mKursiPilihan.containsKey(kursi.no)) {
			mGridView.setItemChecked(position, false);
			showSnackbar(getView(), R.string.message_max_pessenger, false);
		} else if (kursi.type.equals("S") || kursi.type.equals("K")
				|| kursi.type.equals("B")) {
			mGridView.setItemChecked(position, false);
		} else {
			if (mKursiPilihan.containsKey(kursi.no)) {
				mKursiPilihan.remove(kursi.no);
				mKursiHarga.remove(kursi.no);
			} else {
				mKursiPilihan.put(kursi.no, kursi.no);
				mGridView.setItemChecked(position, true);
				// promo takes priority over promopp; only one of them is applied.
				if (mJadwal.promo != null) {
					Debug.i("Promo");
					if (mJadwal.promo.kuota_id.equals("")) {
						if (!mJadwal.promo.kursi.equals("")) {
							String[] kursiPromo = mJadwal.promo.kursi
									.split(",");
							// The loop ends on the discounted price if the seat number appears in
							// the comma list, and on the regular price if it does not. For
							// example, with harga_tiket 100000, potongan 20000 and kursi "3,4",
							// seat 4 gets 80000 and seat 5 gets 100000.
							for (int i = 0; i < kursiPromo.length; i++) {
								if (kursi.no.equals(kursiPromo[i])) {
									setHargaKursi(mJadwal.harga_tiket
											- mJadwal.promo.potongan);
									mKursiHarga.put(kursi.no,
											mJadwal.harga_tiket
													- mJadwal.promo.potongan);
									break;
								} else {
									setHargaKursi(mJadwal.harga_tiket);
									mKursiHarga.put(kursi.no,
											mJadwal.harga_tiket);
								}
							}
						} else {
							setHargaKursi(mJadwal.harga_tiket
									- mJadwal.promo.potongan);
							mKursiHarga.put(kursi.no, mJadwal.harga_tiket
									- mJadwal.promo.potongan);
						}
					} else {
						Debug.i("Promo kuota");
						// A quota promo discounts every seat when the passenger count is within
						// kuota, and none when it is over. For example, kuota 3 with 4 passengers
						// gives the regular price.
						if (mCariTravel.jml_penumpang <= mJadwal.promo.kuota) {
							setHargaKursi(mJadwal.harga_tiket
									- mJadwal.promo.potongan);
							mKursiHarga.put(kursi.no, mJadwal.harga_tiket
									- mJadwal.promo.potongan);
						} else {
							setHargaKursi(mJadwal.harga_tiket);
							mKursiHarga.put(kursi.no, mJadwal.harga_tiket);
						}
					}
				} else if (mJadwal.promopp != null) {
					Debug.i("Promopp");
					if (mJadwal.promopp.kuota_id.equals("")) {
						if (!mJadwal.promopp.kursi.equals("")) {
							String[] kursiPromo = mJadwal.promopp.kursi
									.split(",");
							// Same seat-list matching as promo above, using promopp's potongan
							// instead.
							for (int i = 0; i < kursiPromo.length; i++) {
								if (kursi.no.equals(kursiPromo[i])) {
									setHargaKursi(mJadwal.harga_tiket
											- mJadwal.promopp.potongan);
									mKursiHarga.put(kursi.no,
											mJadwal.harga_tiket
													- mJadwal.promopp.potongan);
									break;
								} else {
									setHargaKursi(mJadwal.harga_tiket);
									mKursiHarga.put(kursi.no,
											mJadwal.harga_tiket);
								}
							}
						} else {
							setHargaKursi(mJadwal.harga_tiket
									- mJadwal.promopp.potongan);
							mKursiHarga.put(kursi.no, mJadwal.harga_tiket
									- mJadwal.promopp.potongan);
						}
					} else {
						Debug.i("Promopp kuota");
						if (mCariTravel.jml_penumpang <= mJadwal.promopp.kuota) {
							setHargaKursi(mJadwal.harga_tiket
									- mJadwal.promopp.potongan);
							mKursiHarga.put(kursi.no, mJadwal.harga_tiket
									- mJadwal.promopp.potongan);
						} else {
							setHargaKursi(mJadwal.harga_tiket);
							mKursiHarga.put(kursi.no, mJadwal.harga_tiket);
						}
					}
				} else {
					setHargaKursi(mJadwal.harga_tiket);
					mKursiHarga.put(kursi.no, mJadwal.harga_tiket);
				}
			}
		}
		// The total is redrawn after every click, including rejected ones, so the price panel's
		// visibility stays in step with the selection.
		mTotal.setText(getResources().getString(R.string.total) + " "
				+ StringUtils.toRupiahFormat(String.valueOf(totalHarga())));
	}

	@Override
	public void onRefresh() {
		getKursiReservasi(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_done, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_done) {
			// Done is refused until exactly jml_penumpang seats are chosen; onItemClick already
			// stops any more than that.
			if (mKursiPilihan.size() < mCariTravel.jml_penumpang) {
				showSnackbar(getView(), R.string.message_passenger_less, false);
			} else {
				String nomorKursi = "";
				// TreeMap keys come in string order, so seats "10" and "2" are joined as "10,2".
				for (String key : mKursiPilihan.keySet()) {
					if(nomorKursi.equals("")) {
						nomorKursi = key;
					} else {
						nomorKursi = nomorKursi + "," + key;
					}
				}
				// On the outbound leg of a round trip, the seats and price are stored, balik is
				// set to 1 and the schedule list is opened again for the return. The return leg
				// stores its own fields and goes to payment.
				if(mCariTravel.ispp == 1) {
					if(mCariTravel.balik == 1) {
						Intent intent = new Intent(getActivity(),
								MetodePembayaranActivity.class);
						mCariTravel.nomor_kursi_pulang = nomorKursi;
						mCariTravel.harga_pulang = totalHarga();
						intent.putExtra("com.veltanix.android.tiketuxCARI_TRAVEL", mCariTravel);
						startActivity(intent);
						getActivity().finish();
					} else {
						mCariTravel.balik = 1;
						mCariTravel.nomor_kursi = nomorKursi;
						mCariTravel.harga = totalHarga();
						changeFragment(R.id.content, JadwalFragment.newInstance(mCariTravel));
					}
				} else {
					Intent intent = new Intent(getActivity(),
							MetodePembayaranActivity.class);
					mCariTravel.nomor_kursi = nomorKursi;
					mCariTravel.harga = totalHarga();
					intent.putExtra("com.veltanix.android.tiketuxCARI_TRAVEL", mCariTravel);
					startActivity(intent);
					getActivity().finish();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the price of the seat just picked. It is only a label; the total comes from
	 * mKursiHarga.
	 */
	private void setHargaKursi(int harga) {
		mHarga.setText(getResources().getString(R.string.price_seat) + " "
				+ StringUtils.toRupiahFormat(String.valueOf(harga)));
	}

	/**
	 * Sums the stored seat prices and shows the price panel only while at least one seat is
	 * chosen. With nothing chosen it returns 0.
	 */
	private int totalHarga() {
		int harga = 0;
		if (mKursiPilihan.size() <= 0) {
			mResumePrice.setVisibility(View.GONE);
			mResumePrice.animate().translationY(0);
		} else {
			mResumePrice.setVisibility(View.VISIBLE);
			mResumePrice.animate().translationY(0);
			for (Map.Entry<String, Integer> entry : mKursiHarga.entrySet()) {
				if(harga == 0) {
					harga = entry.getValue();
				} else {
					harga += entry.getValue();
				}
			}
		}
		return harga;
	}

}
