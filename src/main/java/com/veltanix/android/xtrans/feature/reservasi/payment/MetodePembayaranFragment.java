/*
 * Lists the payment channels from a signed GET request as cards, and on a tap records the chosen
 * channel in the shared CariTravel, shows its terms in a detail fragment and animates into an edit
 * mode under a toolbar action mode. onActivityCreated binds the views and sends the request, and
 * the reply comes back through EventBus to onEvent, which rebuilds one card per channel (or a
 * two-row card for the fin195 code). A tap disables the card, blocks scrolling, starts the
 * animator and the action mode. Done opens KonfirmasiFragment, and destroying the mode reverses
 * the animation, restores touch and the status bar color, and pops the back stack.
 */
package com.veltanix.android.xtrans.feature.reservasi.payment;

import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.KonfirmasiFragment;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.models.Payment;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.widgets.CustomAnimator;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetodePembayaranFragment extends BaseFragment implements ActionMode.Callback, View.OnTouchListener{
    private LoadingIndicator mLoadingIndicator;
    private View mView;
    /**
     * isProgress holds whatever setLoadingIndicator last returned. isAnimation stops
     * startAnimation from running a second time until onDestroyActionMode clears it.
     */
    private boolean isProgress = false, isAnimation = false;
    private LinearLayout mContent, mGroupContainer;
    private ImageView mLabel;
    /**
     * Static slot set by newInstance, and by getInstance when it is empty, so it holds the most
     * recently created instance rather than whichever one is on screen.
     */
    private static MetodePembayaranFragment mInstance;
    private CariTravel mCariTravel;
    private ScrollView mScrollView;
    private FrameLayout mMainContainer, mEditModeContainer, mSpacer;
    private CustomAnimator mCustomAnimator;
    /**
     * mHalfHeight is half the root view height from the first layout pass. statusBarColor is saved
     * in onCreateActionMode and written back in onDestroyActionMode.
     */
    private int mHalfHeight, statusBarColor;
    private ActionMode mActionMode;
    /**
     * Set after a tap starts the action mode. Done only calls finish on the mode while this is
     * true.
     */
    protected boolean isActionMode = false;

    public MetodePembayaranFragment() {
    }

    /**
     * onActivityCreated reads the CariTravel back under this key, so the fragment must be built
     * here. One made by getInstance or the constructor has no arguments to read.
     */
    public static MetodePembayaranFragment newInstance(CariTravel caritravel) {
        mInstance = new MetodePembayaranFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", caritravel);
        mInstance.setArguments(args);
        return mInstance;
    }

    /**
     * Returns the last instance built by newInstance, or a new one with no arguments if none
     * exists.
     */
    public static synchronized MetodePembayaranFragment getInstance() {
        if (mInstance == null)
            mInstance = new MetodePembayaranFragment();
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metode_pembayaran, null);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so the setup below runs only on the first layout
                // and later layout changes leave the edit container alone.
                v.removeOnLayoutChangeListener(this);
                // For example, a root 1200 px tall gives 600, so the edit container starts 600 px
                // lower and fully transparent until the animator brings it in.
                mHalfHeight = view.getHeight() / 2;
                mEditModeContainer.setTranslationY(mHalfHeight);
                mEditModeContainer.setAlpha(0);
                mCustomAnimator.setEditModeHalfHeight(mHalfHeight);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        getToolbar().setTitle(R.string.toolbar_pick_payment);

        // kode_agen from this object goes into the request, and the tap handlers write the chosen
        // payment fields back into the same object.
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        mLabel = (ImageView)getView().findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) getView().findViewById(R.id.loading_indicator);
        mScrollView = (ScrollView)getView().findViewById(R.id.normal_mode_container);
        mContent = (LinearLayout) getView().findViewById(R.id.content);
        mMainContainer = (FrameLayout)getView().findViewById(R.id.main_container);
        mSpacer = (FrameLayout)getView().findViewById(R.id.spacer);
        mGroupContainer = (LinearLayout)getView().findViewById(R.id.group_container);
        mEditModeContainer = (FrameLayout)getView().findViewById(R.id.edit_mode_container);

        mCustomAnimator = new CustomAnimator();

        // true shows the loading indicator while the request is pending.
        getPaymentChannel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means ConnectionEvent replies reach
        // onEvent only while the fragment is resumed.
        EventBus.getDefault().register(this);
        sentScreenName("Reservasi/Pilih metode pembayaran");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Without a network connection it only shows a snackbar, and touches the indicator only if
     * isProgress is already true. With a connection it signs the channel URL with tipe=1 and the
     * agent code and sends a GET. The result arrives later as a ConnectionEvent, and any exception
     * while building or sending is only logged.
     */
    private void getPaymentChannel(boolean isVisible){
        if (!isNetworkOn(getActivity())) {
            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, true);
            }
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            if (isVisible) {
                setLoadingIndicator(mLoadingIndicator, true);
            }
            try {
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), "https://api.ticketing.example/v2/payment/channel.json");
                signedUrl.addParam("tipe", 1);
                signedUrl.addParam("agen", mCariTravel.kode_agen);
                // The signed URL is computed twice, once for the log and once for the request.
                Debug.i(signedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * EventBus delivers every ConnectionEvent posted while this fragment is registered, whichever
     * request it answers. The indicator is hidden for every status. "OK" rebuilds the cards,
     * "ERROR" shows the message, and any other status changes nothing else.
     */
    public void onEvent(ConnectionEvent connectionEvent) {
        isProgress = setLoadingIndicator(mLoadingIndicator, false);
        if (connectionEvent.status.equals("OK")) {
            try {
                mSpacer.setVisibility(View.GONE);
                // A missing "channel" array, or an element without kode, nama, terms or
                // images.android, jumps to the catch. Cards added for earlier elements stay on
                // screen.
                JSONArray array = connectionEvent.response.getJSONArray("channel");
                if (mContent != null) {
                    mContent.removeAllViews();
                }
                //Untuk memunculkan credit card & ATM
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Payment payment = new Payment();
                    payment.kode = object.getString("kode");
                    payment.nama = object.getString("nama");
                    payment.terms = object.getString("terms");
                    payment.logo = object.getJSONObject("images").getString("android");
                    // The match ignores case, so "FIN195" also gets the combined ATM and I-Banking
                    // card instead of a plain one.
                    if (payment.kode.equalsIgnoreCase("fin195")){
                        setupCardTwo(payment);
                    }else
                        setupCard(payment);
                }
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        } else if (connectionEvent.status.equals("ERROR")) {
            showSnackbar(getView(), connectionEvent.message, false);
        }
    }

    /**
     * Because isAnimation stays true until onDestroyActionMode, only the first tap in each action
     * mode animates. The tapped view is handed to the animator together with the group, spacer and
     * edit containers.
     */
    private void startAnimation(View view) {
        if (!isAnimation) {
            isAnimation = true;
            mCustomAnimator.setAnimatorViews(mMainContainer, view, mGroupContainer, Arrays.<View>asList(), mSpacer, mEditModeContainer, Arrays.<View>asList());
            mCustomAnimator.prepareAnimation();
            mCustomAnimator.start();
        }
    }

    /**
     * Passing this as the callback makes the toolbar call onCreateActionMode and the other
     * callbacks below. Selecting the view marks which card was chosen.
     */
    private void startActionMode(View view, String title) {
        mActionMode = getToolbar().startActionMode(this);
        mActionMode.setTitle(title);
        view.setSelected(true);
    }

    /**
     * Inflates one card showing the channel name and a logo that Glide fetches and caches on disk.
     * On a tap, trickyView first disables the card and blocks scrolling. Then the channel's kode,
     * nama, logo and terms are copied into mCariTravel, the detail container gets a new fragment
     * built from the terms, and the animation and action mode start.
     */
    private void setupCard(final Payment payment){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_metode_pembayaran, null);
        TextView text = (TextView)view.findViewById(R.id.text);
        ImageView logo = (ImageView)view.findViewById(R.id.logo);

        text.setText(payment.nama);
        Glide.with(getActivity()).load(payment.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);
        TypefaceHelper.getInstance().setTypeface(text, R.string.font_light);
        view.setOnClickListener(v -> {
            trickyView(v, true);
            mCariTravel.payment = payment.kode;
            mCariTravel.payment_name = payment.nama;
            mCariTravel.logo_payment = payment.logo;
            mCariTravel.payment_terms = payment.terms;
            removeFragment(R.id.edit_mode_fragment_container);
            changeFragment(R.id.edit_mode_fragment_container, MetodePembyaranDetilFragment.newInstance(payment.terms));
            startAnimation(v);
            startActionMode(v, getResources().getString(R.string.toolbar_payment_method));
            isActionMode = true;
        });
        mContent.addView(view);
    }

    /**
     * Both rows share one Payment, so tapping either records the same kode, nama, logo and terms.
     * Only the view that is animated and selected differs. Labels and icons come from fixed
     * resources rather than the channel data, and only the first label gets the font.
     */
    private void setupCardTwo(final Payment payment){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_metode_pembayaran_atm, null);
        RelativeLayout atm = (RelativeLayout)view.findViewById(R.id.atm);
        RelativeLayout ibanking = (RelativeLayout)view.findViewById(R.id.ibanking);

        TextView text = (TextView)view.findViewById(R.id.text);
        ImageView logo = (ImageView)view.findViewById(R.id.logo);
        TextView text2 = (TextView)view.findViewById(R.id.text2);
        ImageView logo2 = (ImageView)view.findViewById(R.id.logo2);

        text.setText("ATM");
        text2.setText("I-Banking");
        Glide.with(getActivity()).load(R.drawable.ic_atm).diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);
        Glide.with(getActivity()).load(R.drawable.ic_ibanking).diskCacheStrategy(DiskCacheStrategy.ALL).into(logo2);
        TypefaceHelper.getInstance().setTypeface(text, R.string.font_light);

        atm.setOnClickListener(v -> {
            trickyView(v, true);
            mCariTravel.payment = payment.kode;
            mCariTravel.payment_name = payment.nama;
            mCariTravel.logo_payment = payment.logo;
            mCariTravel.payment_terms = payment.terms;
            removeFragment(R.id.edit_mode_fragment_container);
            changeFragment(R.id.edit_mode_fragment_container, MetodePembyaranDetilFragment.newInstance(payment.terms));
            startAnimation(atm);
            startActionMode(atm, getResources().getString(R.string.toolbar_payment_method));
            isActionMode = true;
        });

        ibanking.setOnClickListener(v -> {
            trickyView(v, true);
            mCariTravel.payment = payment.kode;
            mCariTravel.payment_name = payment.nama;
            mCariTravel.logo_payment = payment.logo;
            mCariTravel.payment_terms = payment.terms;
            removeFragment(R.id.edit_mode_fragment_container);
            changeFragment(R.id.edit_mode_fragment_container, MetodePembyaranDetilFragment.newInstance(payment.terms));
            startAnimation(ibanking);
            startActionMode(ibanking, getResources().getString(R.string.toolbar_payment_method));
            isActionMode = true;
        });

        mContent.addView(view);
    }

    /**
     * true shows the spacer, disables v, keeps it in mView and makes this fragment the scroll
     * view's touch listener. false ignores v and re-enables mView, so it relies on an earlier true
     * call. onDestroyActionMode calls it with null for that reason.
     */
    private void trickyView(View v, boolean isProcessing) {
        if (isProcessing) {
            mSpacer.setVisibility(View.VISIBLE);
            v.setEnabled(false);
            mView = v;
            mScrollView.setOnTouchListener(this);
        } else {
            mView.setEnabled(true);
            mScrollView.setOnTouchListener(null);
            mSpacer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // On API 21 and later the current status bar color is saved before switching to
        // colorPrimaryDark, so onDestroyActionMode can put it back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarColor = getActivity().getWindow().getStatusBarColor();
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mode.getMenuInflater().inflate(R.menu.menu_done, menu);
        // Returning true lets the action mode start with the done menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Finishing the mode triggers onDestroyActionMode, which reverts the animation and
                // pops the back stack. KonfirmasiFragment then gets the CariTravel with the chosen
                // payment.
                if (isActionMode) {mActionMode.finish();}
                changeFragment(R.id.content, KonfirmasiFragment.newInstance(mCariTravel));
                return true;
            default:
                return false;
        }
    }

    /**
     * Reverses everything a tap did: re-enables the stored view, restores touch, restores the
     * status bar color and reverses the animator. prepareRevert is called only when the animator
     * is not running. The flags are cleared so the next tap can animate and start a new mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        trickyView(null, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
        if (!mCustomAnimator.isStarted()) {
            mCustomAnimator.prepareRevert();
        }
        mCustomAnimator.start();
        mode.finish();
        getFragmentManager().popBackStack();
        mActionMode = null;
        isAnimation = false;
        isActionMode = false;
    }

    /**
     * Consuming every touch keeps the scroll view from scrolling while a channel is being shown in
     * edit mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
