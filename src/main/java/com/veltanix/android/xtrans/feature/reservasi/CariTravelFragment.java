/*
 * Runs the travel ticket search form: the user picks an operator (first taken from the first
 * stored AgenRealm row), a departure branch, a destination route, a departure date, an optional
 * return date and passengers. Tapping a field swaps a picker fragment into the edit-mode
 * container, runs the CustomAnimator and opens a toolbar action mode. Each picker reports back
 * through a public get...FromFragmentContainer method, which stores the choice and calls
 * popBackStack to close the action mode and pop the picker. checkStatusList then works out from
 * the stored choices which fields are enabled, and searchChecklist must pass before the choices
 * are packed into a CariTravel extra for JadwalActivity. Loading the operator also sends a version
 * check, whose reply arrives through EventBus while the fragment is resumed and may open an update
 * dialog that cannot be cancelled.
 */
package com.veltanix.android.xtrans.feature.reservasi;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.EventWebviewActivity;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.cabang.Cabang;
import com.veltanix.android.xtrans.feature.reservasi.cabang.CabangFragment;
import com.veltanix.android.xtrans.feature.reservasi.calendar.CalendarFragment;
import com.veltanix.android.xtrans.feature.reservasi.jadwal.JadwalActivity;
import com.veltanix.android.xtrans.feature.reservasi.jurusan.Jurusan;
import com.veltanix.android.xtrans.feature.reservasi.jurusan.JurusanFragment;
import com.veltanix.android.xtrans.feature.reservasi.operator.Agen;
import com.veltanix.android.xtrans.feature.reservasi.operator.AgenRealm;
import com.veltanix.android.xtrans.feature.reservasi.operator.TicketingLimit;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangFragment;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.models.VersionEvent;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.networks.VersionConnection;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.CustomAnimator;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class CariTravelFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, ActionMode.Callback {
    private FrameLayout mMainContainer;
    private ScrollView mScrollView;
    private RelativeLayout mScrollViewContainer;
    private LinearLayout mFirstGroup, mSecondGroup, mThirdGroup, mFourthGroup;
    private View mFirstSpacer, mSecondSpacer, mThirdSpacer, mFourthSpacer;
    private TextView mOperator, mKeberangkatan, mTujuan, mTglBerangkat, mTglPulang, mPenumpang, mPP;
    private SwitchCompat mIsPP;
    private FrameLayout mEditModeContainer;
    private Button mCariTiket;
    private ActionMode mActionMode;
    private CustomAnimator mCustomAnimator;
    /**
     * Half of the root view's height, measured once after the first layout; the edit-mode
     * container starts this far down and the animator is given the same value.
     */
    private int mHalfHeight;
    /**
     * True between a field tap that opened a picker and the teardown in destroyActionMode;
     * popBackStack and onDestroyActionMode both read it to decide which path runs.
     */
    private boolean isActionMode;

    private Agen mAgen;
    private Cabang mCabang;
    private Jurusan mJurusan;
    private Date tglBerangkat, tglPulang;
    private int jmlPenumpang;
    /**
     * Passenger list handed back by PenumpangFragment; checkStatusList walks it to rebuild the
     * names, so it must be set whenever jmlPenumpang is non-zero.
     */
    private ArrayList<PenumpangRealm> mPenumpangs;
    /**
     * Compared with the "number" field of the server's version reply in onEvent; a server value of
     * 14 against this 13 opens the update dialog, while 13 or lower does nothing.
     */
    int versionCode = 13;

    private CariTravel cariTravel;
    private int statusBarColor;
    /**
     * Set only when a return date comes from the calendar; checkStatusList shows tglPulang only if
     * this flag and the date are both set.
     */
    private boolean tglPulangSetted = false;
    private String mTitle, mMessage, mUrlImg;

    /**
     * Shared reference to the last created instance; newInstance always replaces it, while
     * getInstance creates one only when none exists yet.
     */
    private static CariTravelFragment mInstance;
    private ImageView btnEvent, ivClose;
    private RelativeLayout rlEvent;

    public static CariTravelFragment newInstance() {
        mInstance = new CariTravelFragment();
        return mInstance;
    }

    public static synchronized CariTravelFragment getInstance() {
        if (mInstance == null) {
            mInstance = new CariTravelFragment();
        }
        return mInstance;
    }

    private ImageButton mTglPulangDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout listener below runs before the height is known only once, so the edit-mode
        // container is placed and hidden after real measurement instead of at inflation time.
        final View v = inflater.inflate(R.layout.fragment_cari_travel, null);
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes this a one-shot setup; later layout passes
                // (for example after the layout transition) would otherwise push the edit
                // container back down and hide it again.
                v.removeOnLayoutChangeListener(this);
                mHalfHeight = v.getHeight() / 2;
                mEditModeContainer.setTranslationY(mHalfHeight);
                mEditModeContainer.setAlpha(0.0F);
                mCustomAnimator.setEditModeHalfHeight(mHalfHeight);
            }
        });
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        // Unselects every stored passenger so a new search starts without selections carried over
        // from an earlier session.
        clearPenumpang();

        // Passes the round-trip switch, the button label, the return-date guide text and the key
        // "TGL_PULANG" to the base class's guide display.
        showCase(
                mIsPP,
                getResources().getString(R.string.action_got_it),
                getResources().getString(R.string.message_guide_select_return_date),
                "TGL_PULANG");

    }

    private void clearPenumpang() {
        // Realm objects may only be changed inside a write transaction, so the loop runs between
        // beginTransaction and commitTransaction; with no stored passengers the transaction
        // commits with no changes.
        RealmResults<PenumpangRealm> penumpangs = getRealm().where(PenumpangRealm.class).findAll();
        getRealm().beginTransaction();
        for (int i = 0; i < penumpangs.size(); i++) {
            penumpangs.get(i).setSelected(false);
        }
        getRealm().commitTransaction();
    }

    private void initViews(View v) {
        mMainContainer = (FrameLayout) v.findViewById(R.id.main_container);

        mScrollView = (ScrollView) v.findViewById(R.id.normal_mode_container);

        mScrollViewContainer = (RelativeLayout) v.findViewById(R.id.scrollview_container);

        mFirstGroup = (LinearLayout) v.findViewById(R.id.first_group_container);
        mOperator = (TextView) v.findViewById(R.id.operator);
        mFirstSpacer = v.findViewById(R.id.first_spacer);

        mSecondGroup = (LinearLayout) v.findViewById(R.id.second_group_container);
        mKeberangkatan = (TextView) v.findViewById(R.id.keberangkatan);
        mTujuan = (TextView) v.findViewById(R.id.tujuan);
        mSecondSpacer = v.findViewById(R.id.second_spacer);

        mIsPP = (SwitchCompat) v.findViewById(R.id.checkbox);
        mThirdGroup = (LinearLayout) v.findViewById(R.id.thrid_group_container);
        mTglBerangkat = (TextView) v.findViewById(R.id.tgl_berangkat);
        mTglPulang = (TextView) v.findViewById(R.id.tgl_pulang);
        mPP = (TextView) v.findViewById(R.id.pp);
        mTglPulangDelete = (ImageButton) v.findViewById(R.id.tgl_pulang_delete);
        mThirdSpacer = v.findViewById(R.id.third_spacer);

        mFourthGroup = (LinearLayout) v.findViewById(R.id.fourth_group_container);
        mPenumpang = (TextView) v.findViewById(R.id.penumpang);
        mFourthSpacer = v.findViewById(R.id.fourth_spacer);

        mCariTiket = (Button) v.findViewById(R.id.button_search);
        mEditModeContainer = (FrameLayout) v.findViewById(R.id.edit_mode_container);

        btnEvent = (ImageView) v.findViewById(R.id.btn_event);
        rlEvent = (RelativeLayout) v.findViewById(R.id.rl_event);
        ivClose = (ImageView) v.findViewById(R.id.iv_close);

        // A single CariTravel is kept for the fragment's life; PenumpangFragment receives it and
        // searchTicket fills it in before it is sent.
        cariTravel = new CariTravel();
        mCustomAnimator = new CustomAnimator();

        /** SET LAYOUT TRANSITION TO ANIMATE THE ORDER CHANGES ON AN API LEVEL 16 AND ABOVE **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition animLayout = new LayoutTransition();
            mScrollViewContainer.setLayoutTransition(animLayout);
            mScrollViewContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        // Loads the event banner image from the URL stored in preferences; checkVisibility then
        // decides from the stored popup flag whether the banner is shown at all.
        Glide.with(getActivity()).load(PreferencesManager.getInstance(getActivity()).getImagePopup()).into(btnEvent);
        checkVisibility();

        mKeberangkatan.setOnClickListener(this);
        mTujuan.setOnClickListener(this);
        mTglBerangkat.setOnClickListener(this);
        mTglPulang.setOnClickListener(this);
        mTglPulangDelete.setOnClickListener(this);
        mPenumpang.setOnClickListener(this);
        mPP.setOnClickListener(this);
        mCariTiket.setOnClickListener(this);
        // Closing the banner only hides it for this view; the flag in preferences is left
        // unchanged, so it shows again the next time the view is created.
        ivClose.setOnClickListener(view -> {
            rlEvent.setVisibility(View.GONE);
        });

        btnEvent.setOnClickListener(view -> {
            intentToEvent();
        });
        // Turning the switch off hides the return field and clears the return date, its flag and
        // its text, so a stale return date can never reach searchTicket; turning it on only shows
        // the field.
        mIsPP.setOnCheckedChangeListener((compoundButton, b) -> {
            if (mIsPP.isChecked()) {
                mTglPulang.setVisibility(View.VISIBLE);
            } else {
                mTglPulang.setVisibility(View.GONE);
                tglPulang = null;
                tglPulangSetted = false;
                mTglPulang.setText("");
                mTglPulang.setHint(getResources().getString(R.string.hint_depart_date_return));
            }
        });
        // Runs last because loadAgen writes into mOperator and the return date field, which must
        // already be found above.
        loadAgen();

    }

    private void intentToEvent() {
        Intent intent = new Intent(getActivity(), EventWebviewActivity.class);
        startActivity(intent);
    }

    private void checkVisibility() {
        // Only the exact string "1" shows the banner; any other stored value hides it.
        if (PreferencesManager.getInstance(getActivity()).getPopupActive().equals("1") ) {
            rlEvent.setVisibility(View.VISIBLE);
        } else {
            rlEvent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Reservasi/Landing cari tiket");
        // Registering here and unregistering in onPause means onEvent only receives version
        // replies while the fragment is resumed.
        EventBus.getDefault().register(this);
        // Refreshes hints, enabled states and texts from the stored choices each time the fragment
        // comes back into view.
        checkStatusList();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void setDepartureDate() {
        // Keeps a date the user already chose and only falls back to the operator's earliest
        // allowed ticketing date when none is set.
        if (tglBerangkat == null) {
            tglBerangkat = DateUtils.longToDate(mAgen.mTicketingLimit.minDate);
        }
        mTglBerangkat.setText(DateUtils.getDateFormatCard(tglBerangkat));
    }

    /**
     * Clears everything that depends on the operator (branch, route and return date) but leaves
     * the departure date and passengers alone.
     */
    private void clearAgen() {
        mCabang = null;
        mJurusan = null;
        tglPulang = null;
        tglPulangSetted = false;
        mTujuan.setText("");
        mTglPulang.setText("");
        mKeberangkatan.setText("");
    }

    private void popBackStack() {
        // Lets the scroll view scroll again; onClick sets this fragment as its touch listener, and
        // onTouch eats every event while a picker is open.
        mScrollView.setOnTouchListener(null);
        mTglPulangDelete.setVisibility(View.GONE);

        // onDestroyActionMode leads to destroyActionMode, which clears isActionMode before calling
        // popBackStack itself, so that call does the one pop.
        if (isActionMode)
            onDestroyActionMode(mActionMode);
        else
            getFragmentManager().popBackStack();
    }

    /**
     * Resets the choices that depend on the operator, then enables the return date field only when
     * the operator's isPP is 1, with the matching icon.
     */
    private void setupAgen(Agen agen) {
        clearAgen();

        if (agen.isPP == 1) {
            mTglPulang.setEnabled(true);
            mTglPulang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_pulang_on, 0, 0, 0);
        } else {
            mTglPulang.setEnabled(false);
            mTglPulang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_pulang_off, 0, 0, 0);
        }
    }

    private void loadAgen() {
        // Only the first stored operator row is used; every field of it is copied into a plain
        // Agen so later code does not read the Realm result.
        RealmResults<AgenRealm> agens = getRealm().where(AgenRealm.class).findAll();

        mAgen = new Agen();
        mAgen.setKode(agens.get(0).getKode());
        mAgen.setNama(agens.get(0).getNama());
        mAgen.setArea(agens.get(0).getArea());
        mAgen.setTicketing(agens.get(0).getTicketing());
        mAgen.setIsPP(agens.get(0).getIsPP());
        mAgen.setLogoBig(agens.get(0).getLogoBig());
        mAgen.setLogoMedium(agens.get(0).getLogoMedium());
        mAgen.setTerms(agens.get(0).getTerms());
        mAgen.setLogoSmall(agens.get(0).getLogoSmall());
        mAgen.setTicketingLimit(new TicketingLimit(agens.get(0).getMinDate(),
                agens.get(0).getMaxDate()));

        mOperator.setText(agens.get(0).getNama());
        setupAgen(mAgen);
        // Fills the departure date with the operator's minimum date unless one is already set.
        setDepartureDate();

        // Each operator load sends a version check; the reply is handled in onEvent.
        checkVersion();

    }

    /**
     * Called by the operator picker; changing the operator goes through setupAgen, so branch,
     * route and return date are cleared.
     */
    public void getAgentFromFragmentContainer(Agen agen) {
        mAgen = agen;
        /** GET THE AGEN NAME AND PUT IT INTO THE OPERATOR TEXTVIEW **/
        mOperator.setText(agen.nama);
        setupAgen(agen);
        setDepartureDate();
        popBackStack();
    }

    public void getCabangFromFragmentContainer(Cabang cabang) {
        mCabang = cabang;
        mKeberangkatan.setText(cabang.nama);

        // A new departure branch makes the old route invalid, so the route and its text are
        // cleared and must be picked again.
        mJurusan = null;
        mTujuan.setText("");

        popBackStack();
    }

    public void getJurusanFromFragmentContainer(Jurusan jurusan) {
        mJurusan = jurusan;
        mTujuan.setText(jurusan.cabangTujuan);

        popBackStack();
    }

    /**
     * Handles both calendar modes; type selects the case, and any other value changes nothing and
     * leaves the picker open.
     */
    public void getDateFromFragmentContainer(Date date, int type) {
        switch (type) {
            case CalendarFragment.DEPART_DATE:
                tglBerangkat = date;
                mTglBerangkat.setText(DateUtils.getDateFormatCard(date));
                // A new departure date may fall after the old return date, so the return date is
                // dropped; passengers are cleared too and the count reset to 0, which means
                // searchChecklist will block the search until passengers are picked again.
                tglPulang = null;
                tglPulangSetted = false;
                mTglPulang.setText("");
                clearPenumpang();
                mPenumpang.setText("");
                jmlPenumpang = 0;
                cariTravel.ispp = 0;
                popBackStack();
                break;

            case CalendarFragment.RETURN_DATE:
                // Choosing a return date marks the search as round trip (ispp 1) and, as for
                // departure, clears passengers so they are chosen again for the new trip.
                tglPulang = date;
                tglPulangSetted = true;
                mTglPulang.setText(DateUtils.getDateFormatCard(date));
                jmlPenumpang = 0;
                cariTravel.ispp = 1;
                clearPenumpang();
                mPenumpang.setText("");
                popBackStack();
                break;
        }
    }

    public void getPassengerFromFragmentContainer(String namaPenumpang, int jumlahPenumpang, ArrayList<PenumpangRealm> penumpangList) {
        mPenumpang.setText(namaPenumpang);

        // Only counts 1 to 3 are accepted, each with its own icon; any other count, for example 0
        // or 4, sets jmlPenumpang to 0, which searchChecklist then rejects.
        switch (jumlahPenumpang) {
            case 1:
                mPenumpang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_penumpang_on, 0, 0, 0);
                jmlPenumpang = 1;
                break;

            case 2:
                mPenumpang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_penumpang2_on, 0, 0, 0);
                jmlPenumpang = 2;
                break;
            case 3:
                mPenumpang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_penumpang3_on, 0, 0, 0);
                jmlPenumpang = 3;
                break;

            default:
                jmlPenumpang = 0;
                break;
        }

        mPenumpangs = penumpangList;

    }

    /**
     * ACTION MODE ON CLICK
     **/
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The status bar colour is saved here so destroyActionMode can restore it; both steps need
        // Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarColor = getActivity().getWindow().getStatusBarColor();
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mode.getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu built in onCreateActionMode needs no
        // update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The done item runs the same teardown as a back press, returning to the form and popping
        // the picker.
        if (item.getItemId() == R.id.action_done) {
            destroyActionMode(mode);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // mode.finish() in destroyActionMode calls back here; isActionMode is already false then.
        if (isActionMode) destroyActionMode(mode);
    }

    /**
     * Turns the activity's view pager swiping on or off; pickers turn it off so a swipe cannot
     * leave the form while a picker is open, and destroyActionMode turns it back on.
     */
    private void setPagingEnable(boolean isEnable) {
        ((XtransActivity) getActivity()).mViewPager.setPagingEnabled(isEnable);
    }

    /**
     * Teardown order matters: isActionMode is cleared before mode.finish(), so the
     * onDestroyActionMode callback that finish() fires does nothing, and popBackStack then pops
     * the picker fragment.
     */
    private void destroyActionMode(ActionMode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
        // If the animator is not running, it is first set up to play in reverse, so the form
        // slides back to its normal layout.
        if (!mCustomAnimator.isStarted()) {
            mCustomAnimator.prepareRevert();
        }
        mCustomAnimator.start();
        // Enables fields again through the chain in checkStatusList; operator and passengers are
        // outside that chain, so they are enabled directly below.
        checkStatusList();
        checkSelected(mOperator, true);
        checkSelected(mPenumpang, true);
        setPagingEnable(true);
        mActionMode = null;
        isActionMode = false;
        mode.finish();
        popBackStack();
    }

    /**
     * START ANIMATION AND BACK STACK FRAGMENT CHANGE
     **/
    private void startAnimation(TextView textView, int step) {
        // step picks which group the tapped field belongs to: it is given the groups and spacers
        // listed after that group, then its own spacer, the edit container, and the groups listed
        // before it. Step 2 is used for departure and destination, 3 for the dates and 4 for
        // passengers.
        switch (step) {
            case 1:
                mCustomAnimator.setAnimatorViews(
                        mMainContainer,
                        textView,
                        mFirstGroup,
                        Arrays.asList(mSecondGroup, mSecondSpacer, mThirdGroup, mThirdSpacer, mFourthGroup, mFourthSpacer, mCariTiket),
                        mFirstSpacer,
                        mEditModeContainer,
                        Arrays.<View>asList()
                );
                break;

            case 2:
                mCustomAnimator.setAnimatorViews(
                        mMainContainer,
                        textView,
                        mSecondGroup,
                        Arrays.asList(mThirdGroup, mThirdSpacer, mFourthGroup, mFourthSpacer, mCariTiket),
                        mSecondSpacer,
                        mEditModeContainer,
                        Arrays.<View>asList(mFirstGroup, mFirstSpacer)
                );
                break;

            case 3:
                mCustomAnimator.setAnimatorViews(
                        mMainContainer,
                        textView,
                        mThirdGroup,
                        Arrays.asList(mFourthGroup, mFourthSpacer, mCariTiket),
                        mThirdSpacer,
                        mEditModeContainer,
                        Arrays.<View>asList(mFirstGroup, mFirstSpacer, mSecondGroup, mSecondSpacer)
                );
                break;

            case 4:
                mCustomAnimator.setAnimatorViews(
                        mMainContainer,
                        textView,
                        mFourthGroup,
                        Arrays.<View>asList(mCariTiket),
                        mFourthSpacer,
                        mEditModeContainer,
                        Arrays.<View>asList(mFirstGroup, mFirstSpacer, mSecondGroup, mSecondSpacer, mThirdGroup, mThirdSpacer)
                );
                break;
        }
        mCustomAnimator.prepareAnimation();
        mCustomAnimator.start();

    }

    private void checkSelected(TextView textView, boolean isSelected) {
        // Despite its name, this sets the field's enabled state: false while its picker is open so
        // it cannot be tapped again, true when the picker closes.
        textView.setEnabled(isSelected);
    }

    @Override
    public void changeFragment(int containerId, Fragment fragment) {
        // The picker is added to the back stack so popBackStack can later remove it and bring the
        // form back.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Every tap blocks scrolling of the form; the picker paths keep it blocked until
        // popBackStack, and the search path unblocks it at once in searchChecklist.
        mScrollView.setOnTouchListener(this);

        switch (view.getId()) {
            // mCabang.nama is read here, so a departure branch must already be chosen;
            // checkStatusList keeps this field disabled until mCabang is set.
            case R.id.tujuan:
                setPagingEnable(false);
                checkSelected(mTujuan, false);
                // Any picker already in the container is removed before the new one replaces it.
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container, JurusanFragment.newInstance(mAgen.kode, mCabang.nama));
                startAnimation(mTujuan, 2);
                startActionMode(view, getResources().getString(R.string.toolbar_destination));
                if (mTujuan.getText().toString().equals("")) {
                    mTujuan.setHint(getResources().getString(R.string.hint_to));
                }
                isActionMode = true;
                break;

            case R.id.keberangkatan:
                setPagingEnable(false);
                checkSelected(mKeberangkatan, false);
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container, CabangFragment.newInstance(mAgen.kode));
                startAnimation(mKeberangkatan, 2);
                startActionMode(view, getResources().getString(R.string.toolbar_departure));
                if (mKeberangkatan.getText().toString().equals("")) {
                    mKeberangkatan.setHint(getResources().getString(R.string.hint_from));
                }
                isActionMode = true;
                break;

            case R.id.tgl_berangkat:
                setPagingEnable(false);
                checkSelected(mTglBerangkat, false);
                // DateUtils.checkDate is applied before the date is turned into the calendar's
                // starting value.
                tglBerangkat = DateUtils.checkDate(tglBerangkat);
                removeFragment(R.id.edit_mode_fragment_container);
                changeFragment(R.id.edit_mode_fragment_container,
                        CalendarFragment.newInstance(
                                DateUtils.dateToLong(tglBerangkat),
                                true,
                                mAgen.mTicketingLimit.minDate,
                                mAgen.mTicketingLimit.maxDate
                        )
                );
                startAnimation(mTglBerangkat, 3);
                startActionMode(view, getResources().getString(R.string.toolbar_depart_date));
                if (mTglBerangkat.getText().toString().equals("")) {
                    mTglBerangkat.setHint(getResources().getString(R.string.hint_depart_date));
                }
                isActionMode = true;
                break;

            case R.id.tgl_pulang:
                setPagingEnable(false);
                checkSelected(mTglPulang, false);
                removeFragment(R.id.edit_mode_fragment_container);
                // The return calendar's lower bound is the chosen departure date and its upper
                // bound the operator's maximum ticketing date, so a return date can never come
                // before departure.
                changeFragment(R.id.edit_mode_fragment_container,
                        CalendarFragment.newInstance(
                                DateUtils.dateToLong(DateUtils.checkDate(tglPulang)), false,
                                DateUtils.dateToLong(tglBerangkat),
                                mAgen.mTicketingLimit.maxDate
                        )
                );
                startAnimation(mTglPulang, 3);
                startActionMode(view, getResources().getString(R.string.toolbar_return_date));
                if (mTglPulang.getText().toString().equals("")) {
                    mTglPulang.setHint(getResources().getString(R.string.hint_depart_date_return));
                }

                // The delete button for the return date stays hidden while its calendar is open;
                // popBackStack also hides it.
                mTglPulangDelete.setVisibility(View.GONE);
                isActionMode = true;
                break;

            // Clearing the return date turns the search back into one way and, like a date change,
            // resets passengers so they must be picked again.
            case R.id.tgl_pulang_delete:
                tglPulang = null;
                tglPulangSetted = false;
                mTglPulang.setText("");
                mTglPulang.setHint(getResources().getString(R.string.hint_depart_date_return));
                jmlPenumpang = 0;
                cariTravel.ispp = 0;
                clearPenumpang();
                mPenumpang.setText("");
                break;
            // Tapping the label flips the switch; setChecked fires the switch listener above,
            // which shows or hides and clears the return field.
            case R.id.pp:
                if (mIsPP.isChecked()) {
                    mIsPP.setChecked(false);
                } else {
                    mIsPP.setChecked(true);
                }
                break;

            case R.id.penumpang:
                setPagingEnable(false);
                checkSelected(mPenumpang, false);
                removeFragment(R.id.edit_mode_fragment_container);
                // The picker gets the previous passenger list and the shared CariTravel; on a
                // first pick mPenumpangs is still null.
                changeFragment(R.id.edit_mode_fragment_container, PenumpangFragment.newInstance(mPenumpangs, cariTravel));
                startAnimation(mPenumpang, 4);
                startActionMode(view, getResources().getString(R.string.toolbar_passenger));
                if (mPenumpang.getText().toString().equals("")) {
                    mPenumpang.setHint(getResources().getString(R.string.hint_no_passenger_selected));
                }
                isActionMode = true;
                break;

            case R.id.button_search:
                // searchChecklist marks the first missing field in red and stops the search; the
                // tracker event is sent only when a search was started.
                if (searchChecklist()) {
                    searchTicket(view);
                    sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Cari Tiket", "Klik", "Cari Tiket");
                }
                break;
        }
    }

    private void searchTicket(View view) {
        // With no network only a snackbar is shown and nothing is sent.
        if (!isNetworkOn(getActivity())) {
            showSnackbar(view, R.string.message_no_network_connection, false);
        } else {
            try {
                Intent intent = new Intent(getActivity(), JadwalActivity.class);
                cariTravel.logo_agen_big = mAgen.logoBig;
                cariTravel.logo_agen_small = mAgen.logoSmall;
                cariTravel.terms = mAgen.terms;
                cariTravel.kode_agen = mAgen.kode;

                RealmResults<User> users = getRealm().where(User.class).findAll();
                // The booker's name, e-mail and phone come from the first stored User row, the
                // name being first and last name joined with one space.
                cariTravel.nama_pemesan = users.get(0).getFirst_name() + " " + users.get(0).getLast_name();
                cariTravel.alamat_pemesan = "";
                cariTravel.email_pemesan = users.get(0).getEmail();
                cariTravel.telp_pemesan = users.get(0).getPhone();
                // The passenger text loses all spaces, so "Ana, Budi" becomes "Ana,Budi".
                cariTravel.nama_penumpang = mPenumpang.getText().toString().replace(" ", "");
                cariTravel.channel = "";
                cariTravel.payment = "";
                cariTravel.payment_name = "";
                cariTravel.promo = "";
                cariTravel.voucher = "";
                cariTravel.id_layout = 0;
                cariTravel.kuota_session = "";
                cariTravel.agen = mAgen.nama;
                // Origin, destination and route id come from the chosen route, so the branch text
                // shown on screen is not what is sent.
                cariTravel.cabang = mJurusan.cabangAsal;
                cariTravel.tujuan = mJurusan.cabangTujuan;
                cariTravel.jml_penumpang = jmlPenumpang;
                cariTravel.balik = 0;
                cariTravel.id_jurusan = mJurusan.id;
                cariTravel.tgl_berangkat = DateUtils.dateToLong(tglBerangkat);
                cariTravel.kode_jadwal = "";
                cariTravel.nomor_kursi = "";
                cariTravel.jam_berangkat = "";
                cariTravel.promo = "";
                cariTravel.harga = 0;
                // With no return date, -1 is sent as the return date; ispp below is worked out
                // again from the same test, which overrides any value set earlier by the calendar.
                cariTravel.tgl_pulang = tglPulang == null ? -1L : DateUtils.dateToLong(tglPulang);
                cariTravel.kode_jadwal_pulang = "";
                cariTravel.nomor_kursi_pulang = "";
                cariTravel.jam_berangkat_pulang = "";
                cariTravel.promo_pulang = "";
                cariTravel.harga_pulang = 0;
                if (tglPulang != null)
                    cariTravel.ispp = 1;
                else
                    cariTravel.ispp = 0;

                intent.putExtra("com.veltanix.android.tiketuxCARI_TRAVEL", cariTravel);
                // Request code 20 is the code a result from JadwalActivity returns with; any
                // exception while filling the request is only logged, and no activity is started.
                startActivityForResult(intent, 20);
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    private void checkStatusList() {
        // Empty fields get a "pick" hint; fields that already have text keep it.
        if (mOperator.getText().toString().equals("")) {
            mOperator.setHint(getResources().getString(R.string.hint_pick_agent));
        }

        if (mKeberangkatan.getText().toString().equals("")) {
            mKeberangkatan.setHint(getResources().getString(R.string.hint_pick_departure));
        }

        if (mTujuan.getText().toString().equals("")) {
            mTujuan.setHint(getResources().getString(R.string.hint_pick_destination));
        }

        if (mTglPulang.getText().toString().equals("")) {
            mTglPulang.setHint(getResources().getString(R.string.hint_pick_return_date));
        }

        // Fields unlock in a chain. An agent enables departure and date, a branch enables
        // destination, and a departure date enables return if the agent takes round trips.
        if (mAgen != null) {
            mOperator.setText(mAgen.nama);
            mOperator.setBackgroundResource(R.color.colorCardBackground);

            mKeberangkatan.setEnabled(true);
            mKeberangkatan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keberangkatan_on, 0, 0, 0);
            mTglBerangkat.setEnabled(true);
            mTglBerangkat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_berangkat_on, 0, 0, 0);
        } else {
            /** IF THE AGEN IN EMPTY THEN DISABLE THE VIEW **/
            mKeberangkatan.setEnabled(false);
            mKeberangkatan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keberangkatan_off, 0, 0, 0);
            mTglBerangkat.setEnabled(false);
            mTglBerangkat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_berangkat_off, 0, 0, 0);
        }

        if (mCabang != null) {
            mKeberangkatan.setText(mCabang.nama);
            mKeberangkatan.setBackgroundResource(R.color.colorCardBackground);

            mTujuan.setEnabled(true);
            mTujuan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tujuan_on, 0, 0, 0);
        } else {
            /** IF THE CABANG IN EMPTY THEN DISABLE THE VIEW **/
            mTujuan.setEnabled(false);
            mTujuan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tujuan_off, 0, 0, 0);
        }

        if (mJurusan != null) {
            mTujuan.setText(mJurusan.cabangTujuan);
            mTujuan.setBackgroundResource(R.color.colorCardBackground);
        }

        if (tglBerangkat != null) {
            mTglBerangkat.setText(DateUtils.getDateFormatCard(tglBerangkat));

            // Enabling return is a two-part test: a departure date must be set and the operator's
            // isPP must equal 1.
            mTglPulang.setEnabled(mAgen.isPP == 1);
            mTglPulang.setCompoundDrawablesWithIntrinsicBounds(mAgen.isPP == 1 ? R.drawable.ic_tgl_pulang_on : R.drawable.ic_tgl_pulang_off, 0, 0, 0);
        } else {
            /** IF THE TGL BERANGKAT IN EMPTY THEN DISABLE THE VIEW **/
            mTglPulang.setEnabled(false);
            mTglPulang.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tgl_pulang_off, 0, 0, 0);
        }

        if (tglPulang != null && tglPulangSetted) {
            mTglPulang.setText(DateUtils.getDateFormatCard(tglPulang));
        }

        // With a non-zero count, the shown text is rebuilt from the selected entries of
        // mPenumpangs, comma-separated: selected Ana and Budi give "Ana, Budi".
        if (jmlPenumpang != 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < mPenumpangs.size(); i++) {
                if (mPenumpangs.get(i).isSelected()) {
                    if (builder.length() < 1) {
                        builder.append(mPenumpangs.get(i).getFirst_name());
                    } else {
                        builder.append(", " + mPenumpangs.get(i).getFirst_name());
                    }

                }
            }
            mPenumpang.setText(builder);
            mPenumpang.setBackgroundResource(R.color.colorCardBackground);
        }

    }

    /**
     * Checks run in form order (operator, branch, route, passengers) and only the first missing
     * one is marked; dates are not checked here because setDepartureDate always fills the
     * departure date.
     */
    private boolean searchChecklist() {
        mScrollView.setOnTouchListener(null);

        if (mAgen == null) {
            mOperator.setBackgroundResource(R.color.colorCardErrorBackground);
            return false;
        }

        if (mCabang == null) {
            mKeberangkatan.setBackgroundResource(R.color.colorCardErrorBackground);
            return false;
        }

        if (mJurusan == null) {
            mTujuan.setBackgroundResource(R.color.colorCardErrorBackground);
            return false;
        }


        if (jmlPenumpang == 0) {
            mPenumpang.setBackgroundResource(R.color.colorCardErrorBackground);
            return false;
        }

        return true;
    }

    // Start the action mode on the toolbar
    private void startActionMode(View v, String title) {
        // Starting the mode calls onCreateActionMode on this fragment, which saves and changes the
        // status bar colour.
        mActionMode = getToolbar().startActionMode(this);
        mActionMode.setTitle(title);
        v.setSelected(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch, which stops the scroll view from scrolling while
        // this fragment is its touch listener.
        return true;
    }

    public void checkVersion() {
        try {
            // The request URL is signed at auth level 1 with the parameter "agen" set to "XTR";
            // the reply comes back as a VersionEvent of type "CHECK_VERSION", and any exception
            // while building or sending is only printed.
            TiketuxSignedUrl signed = new TiketuxSignedUrl(getActivity(), "https://api.travel-booking.example/v2/apps/version.json");
            signed.addParam("agen", "XTR");
            Debug.i(signed.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
            VersionConnection.getInstance(getActivity()).GET(signed.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "CHECK_VERSION");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showDialogVersion(String title, String message, String urlImage) {
        // An empty image URL picks the text-only dialog; any other value loads the image into the
        // dialog layout.
        if (urlImage.equals("")) {
            dialogVersionNoImg(title, message);
        } else {
            dialogVersionImg(title, message, urlImage);
        }
    }

    public void dialogVersionNoImg(String title, String message) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, and its only button opens the store page without closing
        // it, so it stays over the form.
        alert.setCancelable(false);
        final android.support.v7.app.AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tvBody = (TextView) dialogLayout.findViewById(R.id.message);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.titles);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.button_ok);

        dialog.setView(dialogLayout);
        tvBody.setText(message);
        tvTitle.setText(title);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    // Tries the store app's market link first; if no activity can handle it, the
                    // same package opens in a web browser instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        dialog.show();
    }

    public void dialogVersionImg(String title, String message, String urlImage) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        final android.support.v7.app.AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_image, null);
        final ProgressBar progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progress);
        TextView tvBody = (TextView) dialogLayout.findViewById(R.id.message);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.titles);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.button_ok);
        ImageView ivImage = (ImageView) dialogLayout.findViewById(R.id.goProDialogImage);

        dialog.setView(dialogLayout);
        tvBody.setText(message);
        tvTitle.setText(title);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // Both listener methods hide the progress bar whether loading works or fails, and both
        // return false so Glide still handles the result itself.
        Glide.with(this).load(urlImage).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(ivImage);

        dialog.show();
    }

    /**
     * Dispatched by EventBus by this method name while registered; version replies are handled
     * only with status "OK" and type "CHECK_VERSION".
     */
    public void onEvent(VersionEvent event) {
        if (event.status.equals("OK")) {
            if (event.type.equals("CHECK_VERSION")) {
                Debug.i("Event: " + event.response);
                try {
                    JSONObject ver = event.response.getJSONObject("version");
                    // A JSON error such as a missing "version" object or field is caught and only
                    // printed, so no dialog is shown.
                    int currentVerCode = ver.getInt("number");

                    if (versionCode < currentVerCode) {
                        mTitle = ver.getString("title");
                        mMessage = ver.getString("message");
                        mUrlImg = ver.getString("images");
                        // show newer version dialog here
                        showDialogVersion(mTitle, mMessage, mUrlImg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (event.status.equals("ERROR")) {
            // ERROR and ZERO_RESULTS are handled the same way: a toast with the event message, and
            // for type "AGEN" the whole activity is closed.
            showToast(getActivity(), event.message, true);
            if (event.type.equals("AGEN")) {
                getActivity().finish();
            }
        } else if (event.status.equals("ZERO_RESULTS")) {
            showToast(getActivity(), event.message, true);
            if (event.type.equals("AGEN")) {
                getActivity().finish();
            }
        }
    }

}
