/*
 * Main screen after login. It reads the logged-in user from App, builds a tabbed pager and a
 * navigation drawer whose optional items depend on user type and flags, and wires a press-and-hold
 * panic control. Holding the panel or button runs a one-second CountDownTimer that fills both
 * progress indicators; if the finger is not lifted, the location presenter sends the user's
 * position, and releasing earlier cancels it. onCreate also prompts for an update when the stored
 * version calls for it, and caches a P2P token in the static App.p2p_token, skipping the request
 * while one is held.
 */
package br.com.obvono.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obvono.android.SendbirdChat.GroupChannelActivity;
import br.com.obvono.android.adapter.TabsPagerMainAdapter;
import br.com.obvono.android.domain.RetornoApi;
import br.com.obvono.android.domain.TokenP2pHik;
import br.com.obvono.android.presenter.LocationPresenter;
import br.com.obvono.android.presenter.locationPresenterImpl;
import br.com.obvono.android.view.locationViewImpl;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        locationViewImpl{

    /**
     * Tag for the request URL logged in getP2pTokenFromApi.
     */
    private static final String TAG = "MainActivity";
    DrawerLayout drawer;
    private Context context = null;
    private locationPresenterImpl presenter;
    /**
     * Copied from UserLogado in onCreate; email fills the drawer header in onCreateOptionsMenu,
     * and logo is read only there.
     */
    private String tokenAPI, user_id, email, user_type_id, logo;
    /**
     * When true, the panic panel, button and menu entry stay hidden and no location permission is
     * requested.
     */
    private boolean hide_panic;
    private LinearLayout linearLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private App app;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    /**
     * Created at the end of onCreate; the touch listener starts and cancels it, so it must exist
     * before any touch arrives.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // These flags let this activity show over the lock screen, dismiss the keyguard, turn the
        // display on and keep it on while it is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        app = (App) this.getApplication();
        // The presenter needs both view and context set before configureGPS or sendUserLocation
        // run, later in this method or from the timer.
        presenter = new LocationPresenter();
        presenter.setView(this);
        presenter.setContext(context);

        final UserLogado userLogado = app.getUserLogado();
        tokenAPI = userLogado.getToken();
        user_id = userLogado.getUserId();
        email = userLogado.getEmail();
        user_type_id = userLogado.getUserTypeId();
        hide_panic = userLogado.getHidePanic();
        logo = userLogado.getLogo();

        // The topic is named after the user id, so pushes sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic(user_id);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Minhas câmeras");

        tabLayout = (TabLayout) findViewById(R.id.tab_panel_main);
        viewPager = (ViewPager) findViewById(R.id.pager_panel_main);
        fab = (FloatingActionButton) findViewById(R.id.fab_panic);
        TabsPagerMainAdapter tabsPagerMainAdapter = new TabsPagerMainAdapter(getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(tabsPagerMainAdapter);
        tabLayout.setupWithViewPager(viewPager);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.draweropen, R.string.drawerclose);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open state.
        toggle.syncState();

        String mode = "onefibra";
        if (mode.contains("cameranuvem")){
            drawer.openDrawer(GravityCompat.START);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        if (Utils.isCameraNuvemOrObvono()) {

            // Matching uses contains, so an id of "6" or "16" both count here and at the
            // calculator check below, keeping those items hidden.
            if (!user_type_id.contains("6")) {

                if(userLogado.getShowIntercom() ){
                    MenuItem item = menu.findItem(R.id.intercom_menu_suporte);
                    MenuItem item2 = menu.findItem(R.id.intercom_menu_comercial);

                    if (item != null) {
                        item.setVisible(true);
                    }

                    if (item2 != null) {
                        item2.setVisible(true);
                    }

                    // Re-reads the flag as a nullable Boolean and treats null as false before it
                    // is unboxed in the next check.
                    Boolean isVisibleIntercom = false;

                    if( userLogado != null ){
                        isVisibleIntercom = userLogado.getShowIntercom();
                        if( isVisibleIntercom == null ) {
                            isVisibleIntercom = false;
                        }
                    }

                    if( isVisibleIntercom ){
                        // A registration error is logged at debug level and otherwise ignored, so
                        // the screen still opens.
                        try {
                            Intercom.client().registerIdentifiedUser(new Registration().withUserId(user_id));
                        } catch (Exception ex) {
                            Log.d("OK", "ok");
                        }
                    }

                }
            }

        }

        // The calculator item is shown for any type whose id lacks "6", independent of the
        // cloud-camera check above.
        if (!userLogado.getUserTypeId().contains("6")) {

            MenuItem item3 = menu.findItem(R.id.nav_calc);
            if( item3 != null ){
                item3.setVisible(true);
            }

        }

        progressBar = (ProgressBar) findViewById(R.id.progressBarPanico);
        progressBar.setProgress(0);
        linearLayout = (LinearLayout) findViewById(R.id.linLay_panico);
        // The panel and the button share one listener and therefore one timer.
        linearLayout.setOnTouchListener(onTouchListener);
        fab.setProgress(0, false);
        fab.setOnTouchListener(onTouchListener);

        if (hide_panic) {
            linearLayout.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            MenuItem item2 = menu.findItem(R.id.nav_alert_panic);
            if( item2 != null ){
                item2.setVisible(true);
            }

            linearLayout.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            // Location is configured only once fine location is granted; otherwise request code 2
            // asks for it and onRequestPermissionsResult calls configureGPS on grant. Below
            // Android M no request is made in this branch.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
            } else {
                presenter.configureGPS();
            }
        }

        // Runs 1000 ms with a tick every 10 ms, so up to about 100 ticks. The bar gains 2 per tick
        // and reaches 100 after 50 ticks (about half a second); the button gains 3 and passes 100
        // on the 34th tick (33 × 3 = 99, then 102).
        countDownTimer = new CountDownTimer(1000,10) {
            @Override
            public void onTick(long l) {
                if( progressBar.getProgress() < 100 ) {
                    progressBar.setProgress(progressBar.getProgress() + 2);
                }

                if( fab.getProgress() < 100){
                    fab.setProgress(fab.getProgress() + 3, false);
                }

            }

            @Override
            public void onFinish() {
                // Reached only if the finger stays down for the whole second, since ACTION_UP
                // cancels the timer first.
                presenter.sendUserLocation();
            }
        };

        checkNovaVersão();
        getP2pTokenFromApi();
    }

    private void getP2pTokenFromApi(){

        // The token is static on App, so later instances of this activity skip the request while a
        // value is held; a failed or empty response leaves it null and the next onCreate tries
        // again.
        if( App.p2p_token != null ){
            return;
        }

        // A client built just for this call, with sixty-second connect, read and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ObvonoService.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ObvonoService service = retrofit.create(ObvonoService.class);
        // Authenticates with the user's API token, read again from App.
        Call<RetornoApi<TokenP2pHik>> getInfoCmeraCall = service.getTokenP2pHik( app.getUserLogado().getToken() );

        Log.d(TAG, getInfoCmeraCall.request().url().toString() );

        // enqueue runs the request in the background and calls back later, so onCreate does not
        // wait for the token.
        getInfoCmeraCall.enqueue(new retrofit2.Callback<RetornoApi<TokenP2pHik>>() {
            @Override
            public void onResponse(Call<RetornoApi<TokenP2pHik>> call, Response<RetornoApi<TokenP2pHik>> response) {
                if (response.isSuccessful()) {
                    RetornoApi<TokenP2pHik> retornoApi = response.body();
                    // A null body or null data leaves App.p2p_token as it was.
                    if( retornoApi != null ){

                        TokenP2pHik data = retornoApi.getData();
                        if( data != null ) {
                            App.p2p_token = data.getP2pToken();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<RetornoApi<TokenP2pHik>> call, Throwable e) {
                // A failed request clears any token that is currently held.
                App.p2p_token = null;
            }
        });
    }

    public void checkNovaVersão(){
        // Any failure reading the stored version or building the dialog is swallowed, so startup
        // continues without the prompt.
        try {
            SharedData sharedData = new SharedData(this.getApplicationContext());
            // The version id is read from SharedData under VERSION_ID_KEY; the prompt appears only
            // when it is above 71.
            int version_id = sharedData.getInt(SharedData.VERSION_ID_KEY);
            if (version_id > 71) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Nova versão disponível");
                // Not cancelable, so the user must pick one of the two buttons.
                builder.setMessage("Deseja atualizar agora?").setCancelable(false)
                        .setPositiveButton("Sim, claro!",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        NovaVersao();
                                    }
                                })
                        .setNegativeButton("Agora não :(",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert11 = builder.create();
                // Skips showing when the activity is finishing, since the dialog would have no
                // live window to attach to.
                if (!isFinishing()){alert11.show();}
            }
        } catch (Exception e) {

        }
    }

    public void NovaVersao() {
        final String appPackageName = this.getPackageName();
        Intent i;
        try {
            // The market: URI opens the store app's listing for this package;
            // ActivityNotFoundException means nothing on the device handles it.
            i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            // No store app installed: open the store page in the browser
            i = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 2 matches the request made in onCreate; other codes are ignored.
        switch (requestCode) {
            case 2: {
                // An empty result array means the request was interrupted, so configureGPS runs
                // only on an explicit grant of the single permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.configureGPS();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A back press first closes an open drawer; the exit confirmation appears only when the
        // drawer is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Deseja realmente sair?").setCancelable(false)
                    .setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    // On confirmation, CacheApi.clearCache runs before the
                                    // activity finishes; "Não" only dismisses the dialog.
                                    CacheApi.clearCache(MainActivity.this);
                                    finish();
                                }
                            })
                    .setNegativeButton("Não",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                alert.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        String mode = "onefibra";
        if (mode.contains("cameranuvem")){
            if (logo != null ) {

                try {

                    if (logo.length() > 10) {
                        ImageView imageView = (ImageView) findViewById(R.id.imageViewNav);
                        if (!((Activity) context).isFinishing()){
                            Glide.with(MainActivity.this).load(logo).into(imageView);
                        }

                    }
                }catch (Exception e){
                    Obvono.Log("Erro ao carregar logo parceiro " + e.getMessage());
                }

            }
        }


        // nav_email lives in the drawer header, so the email appears once the options menu has
        // been created.
        TextView textView = (TextView) findViewById(R.id.nav_email);
        textView.setText(email);

        // Returning true keeps the inflated menu on display.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is validated on every resume, including returns from other screens.
        Utils.validaToken(context);

        try{
            // onResume can run several times between onStop calls, and EventBus throws when the
            // same subscriber registers twice; the empty catch absorbs that.
            EventBus.getDefault().register(this);
        }catch (Exception e){}

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The camera item moves the pager back to its first page with smooth scrolling.
        if (id == R.id.nav_camera) {
            viewPager.setCurrentItem(0,true);
        } else if (id == R.id.nav_alert_panic) {

            Intent it = new Intent(this, PanicoPanelActivity.class);
            startActivity(it);

        } else if (id == R.id.nav_sobre) {

            Intent intent = new Intent(this, AjudaActivity.class);
            startActivity(intent);

        } else if (id == R.id.intercom_menu_suporte){
            Intercom.client().displayMessageComposer("Olá, tenho a seguinte dúvida técnica:");

        } else if (id == R.id.intercom_menu_comercial){
            Intercom.client().displayMessageComposer("Olá, preciso de ajuda para:");

        } else if (id == R.id.nav_politica) {
            startActivity(new Intent(this, TermosPrivacidadeActivity.class));
        } else if (id == R.id.nav_calc) {
            // Fully qualified because this package has its own Utils class, used in onCreate.
            br.com.cruz.utils.Utils utils1 = new br.com.cruz.utils.Utils(this);
            utils1.ShowCalc();
        } else if (id == R.id.nav_exit) {
            sair();
        } else if (id == R.id.nav_chat) {
            startActivity(new Intent(this, GroupChannelActivity.class));
        }

        // Every item, including ids not matched above, closes the drawer and is reported as
        // handled by returning true.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void sair (){
        // Logout is delegated to UserLogado.logout with this activity as context.
        UserLogado.logout(this, true);
    }

    /**
     * Press and hold: ACTION_DOWN resets the progress and starts the timer, and ACTION_UP or
     * ACTION_CANCEL resets and cancels it.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // With a null view the event is consumed without touching the timer.
            if( v == null )
                return true;

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    progressBar.setProgress(0);
                    fab.setProgress(0, false);
                    countDownTimer.cancel();
                    break;

                case MotionEvent.ACTION_DOWN:
                    progressBar.setProgress(0);
                    fab.setProgress(0, false);
                    countDownTimer.start();

                    break;
            }
            // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP or
            // ACTION_CANCEL that stops the timer.
            return true;
        }
    };

    @Override
    public void showToast(String mensagem) {
        // Long toast the presenter uses to report results to the user.
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
    }

}
