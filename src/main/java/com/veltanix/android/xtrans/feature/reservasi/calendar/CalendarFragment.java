/*
 * Date picker screen for choosing a departure or return date within a given range. newInstance
 * packs the selected date, mode flag and range bounds into arguments. initViews reads them,
 * attaches this fragment as the selection listener and sets up the calendar. Each tapped date is
 * sent to the CariTravelFragment singleton, tagged with DEPART_DATE or RETURN_DATE according to
 * the mode flag.
 */
package com.veltanix.android.xtrans.feature.reservasi.calendar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drivemode.android.typeface.TypefaceHelper;
import com.squareup.timessquare.CalendarPickerView;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravelFragment;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;

import java.util.Date;

public class CalendarFragment extends BaseFragment
		implements CalendarPickerView.OnDateSelectedListener {

	/**
	 * Tags passed with the picked date so CariTravelFragment knows which field to fill.
	 */
	public final static int DEPART_DATE = 1;
	public final static int RETURN_DATE = 2;

	private CalendarPickerView calendarPickerView;
	/**
	 * True selects departure mode, false return mode.
	 */
	private boolean pickDate = false;
	/**
	 * A value of 0 means no lower bound was given; calendarInit then starts the range today.
	 */
	private long minDate;
	private long maxDate;
	private long selectedDate;

	public CalendarFragment() { /*Empty*/ }

	public static CalendarFragment newInstance(long selectedDate, boolean pickDate, long minDate, long maxDate) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putLong("com.veltanix.android.tiketuxselectedDate", selectedDate);
		args.putBoolean("com.veltanix.android.tiketuxpickDate", pickDate);
		args.putLong("com.veltanix.android.tiketuxminDate", minDate);
		args.putLong("com.veltanix.android.tiketuxmaxDate", maxDate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_calendar, null);
		initViews(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
	}

	private void initViews(View view) {

		calendarPickerView = (CalendarPickerView) view.findViewById(R.id.calendar_view);

		minDate = getArguments().getLong("com.veltanix.android.tiketuxminDate");
		maxDate = getArguments().getLong("com.veltanix.android.tiketuxmaxDate");
		selectedDate = getArguments().getLong("com.veltanix.android.tiketuxselectedDate");
		pickDate = getArguments().getBoolean("com.veltanix.android.tiketuxpickDate");

		calendarPickerView.setOnDateSelectedListener(this);
		// The font is loaded from the app's assets, so Roboto-Light.ttf must be packaged there.
		calendarPickerView.setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "Roboto-Light.ttf"));

		calendarInit();
	}

	@Override
	public void onResume() {
		super.onResume();

		sentScreenName("Reservasi/Pilih tanggal");
	}

	private void calendarInit() {
		try {
			// No minimum date given: the range starts today
			if (minDate == 0) {
				calendarPickerView.init(DateUtils.today(), DateUtils.longToDate(maxDate))
						.withSelectedDate(DateUtils.longToDate(selectedDate)).setShortWeekdays(DateUtils.weekDayLabelsShort());
			} else {
				calendarPickerView.init(DateUtils.longToDate(minDate),
						DateUtils.longToDate(maxDate))
						.setShortWeekdays(DateUtils.weekDayLabelsShort())
						.withSelectedDate(DateUtils.longToDate(selectedDate));
			}

		} catch (Exception e) {
			Debug.e("catch", e.getMessage());
		}
	}

	@Override
	public void onDateSelected(Date date) {
		// Each selection is forwarded at once; no confirmation step exists in this fragment.
		if (pickDate) {
			CariTravelFragment.getInstance().getDateFromFragmentContainer(date, DEPART_DATE);
		} else {
			CariTravelFragment.getInstance().getDateFromFragmentContainer(date, RETURN_DATE);
		}

	}

	@Override
	public void onDateUnselected(Date date) {

	}
}
