/*
 * Base screen for the app's activities: it inflates the layout a subclass names, wires the
 * toolbar, the options menu and a busy indicator, and hosts the toast, confirm-dialog and
 * model-callback hooks that subclasses override. Ad loading is gated by user consent. The static
 * canLoadAds and privacyOptionRequired flags are shared by every screen. The first screen asks the
 * consent service and records the outcome, so later screens can load ads directly. The privacy
 * flag feeds the consent menu item through invalidateOptionsMenu and onPrepareOptionsMenu.
 */
package symeto.dayplanning.root;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import symeto.dayplanning.R;
import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.dialogs.ConfirmFragment;
import symeto.dayplanning.model.Compute;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

public abstract class RootActivity extends AppCompatActivity
                            implements CacheableCreated
{
    /**
     * Root view inflated from getLayoutId in onCreate; subclasses look up their widgets under it.
     */
    protected View activityFrame;
    /**
     * Busy indicator with id sablier; stays null when the subclass layout has no such view, which
     * showSablier then logs.
     */
    private View sablier;
    /**
     * Points at the state bundle given to onCreate, then at the one being filled by
     * onSaveInstanceState.
     */
    protected Bundle savedState;

    ///////////////////////////////////////////
    // Gestion EUs
    ///////////////////////////////////////////
    private ConsentInformation consentInformation;
    /**
     * Static, so the answer from one screen's consent request decides the consent menu item's
     * visibility in every screen.
     */
    private static final AtomicBoolean privacyOptionRequired =
            new AtomicBoolean(false);
    /**
     * Three states shared across screens: null means unknown or the last consent request failed,
     * false means a request is pending or ads are not allowed, and true means ads may load.
     */
    private static AtomicBoolean canLoadAds;

    /**
     * Helpers
     */
    public static void updateItemVisibility(@NonNull Menu menu, int itemId, boolean visible)
    {
        // The menu may lack the item, so a missing id is silently ignored.
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setVisible(visible);
    }

    public static void updateMenuItem(@NonNull Menu menu, int menuId, boolean visible, int stringId, int iconId)
    {
        MenuItem item = menu.findItem(menuId);
        if (item != null) {
            item.setVisible(visible);
            item.setTitle(stringId);
            // An icon id of 0 keeps the item's current icon, while the visibility and title are
            // always updated.
            if (iconId != 0)
                item.setIcon(iconId);
        }
    }

    /**
     * Traitement Activité
     */

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resources and the model are prepared before the layout is inflated, so views built
        // during inflation can rely on them.
        Global.setResources(getResources());
        Model.checkModel(this);
        savedState = savedInstanceState;
        // getLayoutId runs inside the base onCreate, before the subclass's own onCreate body, so
        // it must not depend on subclass fields set there.
        activityFrame = View.inflate(this, getLayoutId(), null);
        setContentView(activityFrame);
        sablier = findViewById(R.id.sablier);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
        // politique VM par défaut (aucune détection)
        if (Build.VERSION.SDK_INT >= 24) {
            // A builder with no detections enabled resets the VM policy to one that reports
            // nothing.
            StrictMode.VmPolicy.Builder builder =
                    new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    //
    @Override public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedState = savedInstanceState;
    }

    // Définition de la vue
    // de l'extérieur de la classe
    protected abstract int getLayoutId();

    ///////////////////////////////////////////////////////////////
    // Titre et icon de la barre action
    ///////////////////////////////////////////////////////////////
    protected void setActionBarTitle(int stringId)
    {
        // A 0 resource id means no title, and the current title is kept.
        if (stringId != 0)
            setActionBarTitle(getString(stringId));
    }
    protected void setActionBarTitle(CharSequence title)
    {
        ActionBar actionBar = getSupportActionBar();
        if ((actionBar != null)&&(title != null))
            actionBar.setTitle(title);
    }

    protected void setActionBartSubtitle(CharSequence subTitle)
    {
        ActionBar actionBar = getSupportActionBar();
        if ((actionBar != null)&&(subTitle != null))
            actionBar.setSubtitle(subTitle);
    }

    protected void setActionBarIcon(int iconResId)
    {
        ActionBar actionBar = getSupportActionBar();
        if ((actionBar != null)&&(iconResId != 0))
            actionBar.setIcon(iconResId);
    }
    ///////////////////////////////////////////////////////////////
    // intentLauncher
    ///////////////////////////////////////////////////////////////

    protected ActivityResultLauncher<Intent> createIntentLauncher(
                                        ActivityResultCallback<ActivityResult> fct)
    {
        // AndroidX requires registration before the activity reaches STARTED, so callers create
        // their launchers during onCreate.
        return registerForActivityResult(
                              new ActivityResultContracts.StartActivityForResult(),
                              fct);
    }

    ///////////////////////////////////////////////////////////////
    // Menu
    ///////////////////////////////////////////////////////////////
    @Override public boolean onCreateOptionsMenu(@NonNull Menu menu)
    {
        int id;
        // Returning false when the id is 0 tells the framework not to show an options menu at all.
        if ((id = getMenuId()) != 0)
            getMenuInflater().inflate(id, menu);
        return (id != 0);
    }

    protected int getMenuId()
    {
        return R.menu.help_menu;
    }

    @Override public boolean onPrepareOptionsMenu(@NonNull Menu menu)
    {
        // The consent item appears only once a consent answer has marked privacy options as
        // required.
        updateItemVisibility(menu, R.id.item_consent,
                             isPrivacyOptionsRequired());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Items are told apart by their numeric shortcut character rather than by id. Unknown
        // characters fall through, and true is always returned, so subclasses can call this first
        // and then handle their own characters.
        switch (item.getNumericShortcut()) {
          case 'H':
            startHelpActivity(true);
            break;
          case 'I':
            showPrivacyForm();
            break;
          default:
            break;
        }
        return true;
    }
    ///////////////////////////////////////////////////////////////
    // Lanceur
    ///////////////////////////////////////////////////////////////
    protected void startHelpActivity(boolean isHelp)
    {
        // The same help screen serves both help and about; only the path string and the boolean
        // extra differ.
        int resId = (isHelp? R.string.help_path : R.string.about_path);
        Resources res = getResources();
        String path = res.getString(resId);
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("Name", path);
        intent.putExtra("Is help", isHelp);
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////
    // Messages et sablier
    ///////////////////////////////////////////////////////////////

    public void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    public void showToast(int strId)
    {
        showToast(getString(strId));
    }
    public void showRequestFailure()
    {
        showToast(R.string.request_failure);
    }
    public void showRequestFailure(String msg)
    {
        Debug.error("ShowRequestFailure " + msg);
        showRequestFailure();
    }

    public void showSablier(boolean on)
    {
        // INVISIBLE keeps the indicator's layout space, so hiding it does not shift other views.
        if (sablier != null)
            sablier.setVisibility((on? View.VISIBLE : View.INVISIBLE));
        else {
            Debug.error("RootActivity showSablioer avec sablier null");
        }
    }


    @Override public Context getCurrentContext()
    {
        return this;
    }

    // Implémente callbacks CacheableCreated
    @Override public void onDatabaseUpdate(boolean success, int code)
    {

    }

    @Override public void onDataStats(TreeMap<Integer, Integer> stats)
    {

    }

    /**
     * Each created model object is cached before the busy indicator is hidden, ending the wait
     * that showSablier(true) started.
     */
    @Override public void onDayCreated(Day day)
    {
        Model.putInCache(day);
        showSablier(false);
    }

    @Override public void onMonthCreated(Month month)
    {
        Model.putInCache(month);
        showSablier(false);
    }

    @Override public void onWeekCreated(Week week)
    {
        Model.putInCache(week);
        showSablier(false);
    }

    /////////////////////////////////////////////////////////////////////////
    // calcul du jour
    /////////////////////////////////////////////////////////////////////////
    public void computeDay(Day day)
    {
        // A false result from the computation only warns the user; the day is still used as it
        // stands.
        if (!Compute.compute2(day))
            showToast(R.string.compute_warning);
    }

    /////////////////////////////////////////////////////////////////////////
    // Quelques événements
    /////////////////////////////////////////////////////////////////////////

    private Bundle getCodeArgs(int code)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("Code", code);
        return bundle;
    }
    /**
     * Dialogs & popup fragments
     */
    protected void showConfirm(int stringId, int code)
    {
        showConfirm(getString(stringId), code);
    }
    protected void showConfirm(String msg, int code)
    {
        // The confirm fragment gets the request code under "Code" and the text under "Msg", and is
        // shown with the tag "confirm".
        Bundle bundle = getCodeArgs(code);
        bundle.putString("Msg", msg);
        ConfirmFragment fr =new ConfirmFragment();
        fr.setArguments(bundle);
        fr.show(getSupportFragmentManager(), "confirm");
    }

    /**
     * Empty by default; screens that show confirm dialogs override these to react to the answer
     * tied to the request code.
     */
    public void onDialogOk(int requestCode, Object value)
    {

    }

    public void onDialogsCanceled(int request)
    {

    }

    //////////////////////////////////////////////////////////////////////////
    // Gestion EU
    //////////////////////////////////////////////////////////////////////////

    // Fonction helper pour intstancier les publicités
    private void loadAds( )
    {
        // Initialises the ads SDK and requests an ad only when the layout has an adView.
        MobileAds.initialize(getApplicationContext());
        AdView adView = findViewById(R.id.adView);
        if (adView != null)
            adView.loadAd(new AdRequest.Builder().build());
    }


    /////////////////////////////////////////////////////////////////////////
    // initialisation de ads avec prise en compte du consentement
    ////////////////////////////////////////////////////////////////////////

    private final AtomicBoolean isMobileAdsInitializeCalled =
                                                             new AtomicBoolean(false);

    /**
     * Pass true on a fresh start to force a new consent request. With false and a known shared
     * state, the stored answer is reused: for example, a recreated screen after rotation loads ads
     * right away if an earlier screen set canLoadAds to true.
     */
    protected void loadAdsWithConsent(boolean firstTime)
    {
        // Si pas start et canLoadAds déjà positionné
        if ((!firstTime)&&(canLoadAds != null)) {
            if (canLoadAds.get()) {
                // les publicités peuvent être instanciées
                Debug.trace("RootActivity loadAdsWithConsent pas mainStartCall et canLoadAds");
                loadAds();
            }
            else
                Debug.trace("RootActivity loadAdsWithConsent pas de load");
        }
        else {
            // Premier appel ou état inconnu : le consentement
            // sera demandé
            //
            // Au retour la fonction de callback
            // appelle loadAdsOnRequire qui instanciera
            // s'il le juge OK
            canLoadAds = new AtomicBoolean(false);
            ConsentRequestParameters params = new ConsentRequestParameters
                                                      .Builder()
                                              .setTagForUnderAgeOfConsent(false)
                                              .build();
            // Stored in the field because loadAdsOnRequire reads it; the immediate call after the
            // request relies on this assignment having run first.
            consentInformation =
                              UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params, ( ) -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this, loadAndShowError -> {
                                    // A form error clears the shared state back to unknown and
                                    // hides the consent menu item, so the next screen asks again.
                                    if (loadAndShowError != null) {
                                        canLoadAds = null;
                                        updatePrivacyOptions(false);
                                        Debug.warning(String.format("RootActivity loadAdsWithConsent success with error %s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }
                                    else {
                                        Debug.trace("RootActivity loadAdsWithConsent appel loadAdsOnRequire sur réponse OK");
                                        loadAdsOnRequire();
                                        // Privacy options are marked as required only when the
                                        // consent service reports REQUIRED; any other status hides
                                        // the menu item.
                                        updatePrivacyOptions(
                                               consentInformation
                                              .getPrivacyOptionsRequirementStatus() ==
                     ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
                                    }
                                });
                            },
                    requestConsentError
                                 -> {
                        // A failed info request behaves like a form error: unknown state and no
                        // consent menu item.
                        canLoadAds = null;
                        updatePrivacyOptions(false);
                        Debug.warning(String.format("RootActivity loadAdsWithConsentConsent failed %s: %s",
                                                    requestConsentError.getErrorCode(),
                                                    requestConsentError.getMessage()));
                    });
            Debug.trace("RootActivity loadAdsWithConsent appel loadADsOnRequire sans attendre réponse");
            // loadAdsOnRequire sera appelée de nouveau par le callback
            // une fois les réponses reçues
            loadAdsOnRequire();
        }
    }

    private void loadAdsOnRequire()
    {
        // The first call may answer from consent stored in an earlier session, so ads can start
        // before the new request completes; otherwise the callback's call retries.
        if (consentInformation.canRequestAds())
        {
            // Marks the shared state so later screens created with firstTime false load ads
            // directly; a new flag, since another screen's failed request may have cleared it.
            canLoadAds = new AtomicBoolean(true);
            // Guards against the immediate call and the callback call both loading ads on the same
            // screen; the flag is per instance, so each screen loads its own ad once.
            if (isMobileAdsInitializeCalled.getAndSet(true)) {
                return;
            }
            loadAds();
        }
        else {
            Debug.trace("RootActivity loadAdsOnRequire canRequest false");
        }
    }

    private void updatePrivacyOptions(boolean required)
    {
        privacyOptionRequired.set(required);
        // Forces onPrepareOptionsMenu to run again so the consent item's visibility follows the
        // new flag.
        invalidateOptionsMenu();
    }

    public boolean isPrivacyOptionsRequired()
    {
        return privacyOptionRequired.get();
    }

    private void showPrivacyForm()
    {
        // Opened from the consent menu item; the outcome is only logged, and the stored flags are
        // left unchanged.
        UserMessagingPlatform.showPrivacyOptionsForm(this,
                                                formError -> {
                            if (formError != null)
                                Debug.warning("RootActivity showPrivacyForm error "+formError.getMessage());
                            else
                                Debug.trace("RootActivity showPrivacyForm success");
        });
    }

}
