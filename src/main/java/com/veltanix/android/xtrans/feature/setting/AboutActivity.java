package com.veltanix.android.xtrans.feature.setting;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.models.Link;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTwitter, mFacebook, mWebsite,
            mName, mInstagram, mCopyright;
    private LinearLayout mContainer, mContent, mLayoutFb,
            mLayoutTwit, mLayoutInsta, mLayoutWeb;

    private FirebaseDatabase database;
    private DatabaseReference myRef;
    /**
     * Kept so onDestroy can detach the exact listener instance that getAllLink registered.
     */
    private ValueEventListener linkListener;

    /**
     * Written only by the database callback and read by onClick, so they stay null until the first
     * snapshot arrives.
     */
    private String idFb, idTwit, idInsta, urlFb,
                urlTwitt, urlInsta, urlWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tentang_aplikasi);

        setSubActivity(R.string.setting_about_application);

        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("link_xtrans");

        mContainer = (LinearLayout) findViewById(R.id.container);
        mContent = (LinearLayout) findViewById(R.id.content);
        mTwitter = (TextView) findViewById(R.id.twitter);
        mFacebook = (TextView) findViewById(R.id.facebook);
        mWebsite = (TextView) findViewById(R.id.website);
        mName = (TextView) findViewById(R.id.tiketux);
        mInstagram = (TextView) findViewById(R.id.instagram);
        mCopyright = (TextView) findViewById(R.id.copyright);

        mLayoutWeb = (LinearLayout) findViewById(R.id.layout_website);
        mLayoutFb = (LinearLayout) findViewById(R.id.layout_fb);
        mLayoutTwit = (LinearLayout) findViewById(R.id.layout_twit);
        mLayoutInsta = (LinearLayout) findViewById(R.id.layout_insta);

        // The version is a fixed literal rather than read from PackageInfo; SettingsFragment shows
        // the same "2.0.2" literal, so the two must be changed together.
        mName.setText(getResources().getString(R.string.app_name)
                + " " + getResources().getString(R.string.version)
                + " 2.0.2");
        mFacebook.setOnClickListener(this);
        mTwitter.setOnClickListener(this);
        mWebsite.setOnClickListener(this);
        mInstagram.setOnClickListener(this);
        mCopyright.setOnClickListener(this);

        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);

        // LayoutTransition needs API 16 here; CHANGING is off by default and is enabled so that
        // size changes of children inside mContent also animate, such as rows being hidden or
        // shown by setVisibleRow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition transition = new LayoutTransition();
            mContent.setLayoutTransition(transition);
            mContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        getAllLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sentScreenName("Settings/Tentang Aplikasi");
    }

    @Override
    protected void onDestroy() {
        // Without this removal, later database changes would keep calling onDataChange and
        // touching views of a destroyed activity.
        myRef.removeEventListener(linkListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch ( view.getId() ) {
            case R.id.facebook:

                try {
                    // getPackageInfo throws NameNotFoundException when Facebook is not installed,
                    // which sends control to the browser fallback below.
                    PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);

                    // An installed Facebook app whose versionCode is at least 3002850 gets a
                    // facewebmodal URI wrapping urlFb; an older one gets a page URI built from
                    // idFb.
                    if (info.versionCode >= 3002850) {

                        Uri fbUri = Uri.parse("fb://facewebmodal/f?href="+urlFb);
                        Intent intent = new Intent(Intent.ACTION_VIEW, fbUri);
                        startActivity(intent);
                    } else {
                        Uri fbUri = Uri.parse("fb://page/"+idFb);
                        Intent intent = new Intent(Intent.ACTION_VIEW, fbUri);
                        startActivity(intent);
                    }

                } catch ( Exception e ) {
                    try {
                        // The browser path uses urlFb; if starting it also throws, a snackbar is
                        // shown instead.
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb));
                        startActivity(linkIntent);
                    } catch (Exception e1) {
                        showSnackbar(view, "Sedang mengambil data", false);
                    }
                }
                break;

            case R.id.twitter:
                try {

                    // Throws when the Twitter app is not installed
                    getPackageManager().getPackageInfo("com.twitter.android", 0);

                    // The Twitter app is addressed by numeric user id from idTwit, while the
                    // browser fallback uses urlTwitt.
                    Uri twitterUri = Uri.parse("twitter://user?user_id="+idTwit);
                    Intent intent = new Intent(Intent.ACTION_VIEW, twitterUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch ( Exception e ) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitt));
                        startActivity(intent);
                    } catch (Exception e1) {
                        showSnackbar(view, "Sedang mengambil data", false);
                    }
                }

                break;

            case R.id.website:
                try {
                    // The website has no app-specific path, so a failure goes straight to the
                    // snackbar.
                    Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWeb));
                    startActivity(open);
                } catch (Exception e) {
                    showSnackbar(view, "Sedang mengambil data", false);
                }
                break;

            case R.id.instagram:
                try {

                    // Throws when the Instagram app is not installed
                    getPackageManager().getPackageInfo("com.instagram.android", 0);

                    // Unlike the other cases, idInsta is parsed as the whole URI handed to the
                    // Instagram app.
                    Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(idInsta));
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(open);

                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInsta));
                        startActivity(intent);
                    } catch (Exception e1) {
                        showSnackbar(view, "Sedang mengambil data", false);
                    }
                }
                break;

            case R.id.copyright:

                Intent intent;

                try {
                    // getLaunchIntentForPackage returns null when that package is absent, so
                    // addFlags throws and the catch builds a browser intent instead.
                    intent = getPackageManager()
                            .getLaunchIntentForPackage("com.veltanix.android.tiketux");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://booking-app.example"));
                }
                startActivity(intent);
                break;

        }

    }

    public void getAllLink() {
        // The listener fires once with the current data and again on every later change until
        // onDestroy removes it, each time refreshing the fields and the row visibility.
        linkListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole node is mapped onto a Link object on each callback.
                Link link = dataSnapshot.getValue(Link.class);

                // All link fields are overwritten on each change, so a click always uses the
                // latest values.
                urlFb = link.getUrl_facebook();
                urlTwitt = link.getUrl_twitter();
                urlInsta = link.getUrl_instagram();
                urlWeb = link.getUrl_web();
                idFb = link.getId_facebook();
                idInsta = link.getId_instagram();
                idTwit = link.getId_twitter();
                urlWeb = link.getUrl_web();

                // Visibility is recomputed from the same snapshot, keeping the shown rows in step
                // with the fields.
                setVisibleRow(link);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void setVisibleRow(Link link) {
        // Each flag is checked independently: exactly "1" shows the row, and any other value sets
        // GONE so the row takes no space.
        if ( link.getFb_active().equals("1") ) {
            mLayoutFb.setVisibility(View.VISIBLE);
        } else {
            mLayoutFb.setVisibility(View.GONE);
        }

        if ( link.getTwit_active().equals("1") ) {
            mLayoutTwit.setVisibility(View.VISIBLE);
        } else {
            mLayoutTwit.setVisibility(View.GONE);
        }

        if ( link.getInsta_active().equals("1") ) {
            mLayoutInsta.setVisibility(View.VISIBLE);
        } else {
            mLayoutInsta.setVisibility(View.GONE);
        }

        if ( link.getWeb_active().equals("1") ) {
            mLayoutWeb.setVisibility(View.VISIBLE);
        } else {
            mLayoutWeb.setVisibility(View.GONE);
        }
    }
}
