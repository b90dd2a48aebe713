/*
 * Drives the pre-login flow: on each resume it either starts a version check on a background
 * thread, blocks with an update prompt, or routes the user onward. A user with a stored token and
 * an accepted disclosure goes to MainActivity. A user who never accepted the disclosure sees the
 * disclosure overlay, and everyone else gets the web view login. The intro, login, recover,
 * register, two-factor and web view login screens share one fragment container and are swapped by
 * tag, reusing any fragment the fragment manager already holds. The required version, the
 * two-factor flag and the user token live in the shared AppState singleton.
 */
package com.lorderex.broker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorderex.broker.App;
import com.lorderex.broker.R;

import unnamed.AppState;
import unnamed.ConfigRepository;
import unnamed.ConfigResponse;
import unnamed.BaseActivity;
import unnamed.IntroFragment;
import unnamed.LocaleWrapper;
import unnamed.LoginFragment;
import unnamed.NetworkUtils;
import unnamed.RecoverFragment;
import unnamed.RegisterFragment;
import unnamed.TwoFactorFragment;
import unnamed.VersionUtils;
import unnamed.WebViewLoginFragment;
import unnamed.AnalyticsUtils;

public class LoginActivity extends BaseActivity {

    /**
     * Each fragment field holds the instance its show method last found or created. The fields
     * stay null until that method runs, which onBackPressed checks before using them.
     */
    public TwoFactorFragment twoFactorFragment;
    public LoginFragment loginFragment;
    public IntroFragment introFragment;
    public RecoverFragment recoverFragment;
    public RegisterFragment registerFragment;
    public WebViewLoginFragment webViewLoginFragment;
    public ConstraintLayout loadingUpdateLayout;
    /**
     * Set by the first back press at the exit prompt and cleared 2000 ms later, so only a second
     * press inside that window closes the activity.
     */
    public boolean exitPending = false;
    /**
     * True while the update prompt is armed; onUpdateClicked opens the store only when it is set,
     * then clears it.
     */
    public boolean updateRequired = false;

    private void showLoadingUpdate(){
        loadingUpdateLayout.setVisibility(View.VISIBLE);
    }

    private void onVersionChecked(){
        // The loading layout is hidden first; showUpdateRequired makes it visible again in its
        // update form.
        loadingUpdateLayout.setVisibility(View.GONE);
        // 169 is this build's version; a higher required version blocks login
        if(169 < AppState.getInstance().requiredVersion){
            showUpdateRequired();
        }else {
            navigateNext();
        }
    }

    /**
     * Runs on the thread started in onResume, so both view changes are posted with runOnUiThread
     * while the config fetch stays off the main thread.
     */
    private void checkVersionInBackground(){

        runOnUiThread(this::showLoadingUpdate);

        ConfigResponse configResponse = ConfigRepository.getConfig();
        // Later resumes read this stored value instead of fetching the config again.
        AppState.getInstance().requiredVersion = VersionUtils.parseVersion(configResponse.minVersion);

        runOnUiThread(this::onVersionChecked);
    }

    private void onDisclosureAccepted(FrameLayout disclosureLayout, View view){
        AnalyticsUtils.saveValue("disclosure_9", "1");

        disclosureLayout.setVisibility(View.GONE);
        App.enableDataCollection();
        // The advertising id is loaded only when no "gaid" preference exists, so an id stored
        // earlier is not fetched again.
        if (!App.getPreferences().contains("gaid")) {
            App.loadAdvertisingId(LoginActivity.this);
        }
        showWebViewLogin(true);
    }

    private void onDisclosureDeclined(View view){
        // Nothing is saved on decline, so navigateNext keeps routing to the disclosure.
        finish();
    }

    private void onUpdateClicked(View view){
        // The flag makes a click open the store listing only once; a later showUpdateRequired call
        // arms it again.
        if (updateRequired) {
            NetworkUtils.openPlayStore(LoginActivity.this, "com.lorderex.analyticsplatform");
            updateRequired = false;
        }
    }

    private void resetExitPending(){
        exitPending = false;
    }

    /**
     * Marks two-factor as shown in AppState, then reuses the fragment tagged "2fa_fr" if the
     * fragment manager already holds one, so no second copy is created.
     */
    public void showTwoFactor(boolean animation, String email, String firstname, String lastname) {
        AppState.getInstance().twoFactorShown = true;
        if (getSupportFragmentManager().findFragmentByTag("2fa_fr") == null) {
            twoFactorFragment = new TwoFactorFragment();
        } else {
            twoFactorFragment = (TwoFactorFragment) getSupportFragmentManager().findFragmentByTag("2fa_fr");
        }
        // The email and names are copied onto the fragment even when it is already added and no
        // transaction follows.
        twoFactorFragment.email = email;
        twoFactorFragment.firstname = firstname;
        twoFactorFragment.lastname = lastname;

        // Only a fragment that is not yet added is committed. commitAllowingStateLoss lets the
        // replace go through after the activity state was saved, where commit would throw.
        if (!twoFactorFragment.isAdded()) {
            if (animation) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    .replace(R.id.fragment_container, twoFactorFragment, "2fa_fr")
                    .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, twoFactorFragment, "2fa_fr").commitAllowingStateLoss();
            }
        }
    }

    /**
     * forward picks the slide direction. True enters from the right, as when advancing; false
     * enters from the left, which onBackPressed uses when leaving the recover screen.
     */
    public void showLogin(boolean animation, boolean forward) {
        AppState.getInstance().twoFactorShown = false;
        if (getSupportFragmentManager().findFragmentByTag("login_fr") == null) {
            loginFragment = new LoginFragment();
        } else {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("login_fr");
        }
        if (!loginFragment.isAdded()) {
            if (animation) {
                if (forward) {
                    getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                        .replace(R.id.fragment_container, loginFragment, "login_fr")
                        .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.fragment_container, loginFragment, "login_fr")
                        .commitAllowingStateLoss();
                }
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, loginFragment, "login_fr").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Same find-or-create and add-if-absent steps as showLogin; the intro always slides in from
     * the left.
     */
    public void showIntro(boolean animation) {
        AppState.getInstance().twoFactorShown = false;
        if (getSupportFragmentManager().findFragmentByTag("intro_fr") == null) {
            introFragment = new IntroFragment();
        } else {
            introFragment = (IntroFragment) getSupportFragmentManager().findFragmentByTag("intro_fr");
        }
        if (!introFragment.isAdded()) {
            if (animation) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.fragment_container, introFragment, "intro_fr")
                    .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, introFragment, "intro_fr").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Same steps under tag "recover_fr", sliding in from the right.
     */
    public void showRecover(boolean animation) {
        AppState.getInstance().twoFactorShown = false;
        if (getSupportFragmentManager().findFragmentByTag("recover_fr") == null) {
            recoverFragment = new RecoverFragment();
        } else {
            recoverFragment = (RecoverFragment) getSupportFragmentManager().findFragmentByTag("recover_fr");
        }
        if (!recoverFragment.isAdded()) {
            if (animation) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    .replace(R.id.fragment_container, recoverFragment, "recover_fr")
                    .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, recoverFragment, "recover_fr").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Same steps under tag "register_fr"; back presses step through its previousStep before
     * leaving it.
     */
    public void showRegister(boolean animation) {
        AppState.getInstance().twoFactorShown = false;
        if (getSupportFragmentManager().findFragmentByTag("register_fr") == null) {
            registerFragment = new RegisterFragment();
        } else {
            registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag("register_fr");
        }
        if (!registerFragment.isAdded()) {
            if (animation) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    .replace(R.id.fragment_container, registerFragment, "register_fr")
                    .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, registerFragment, "register_fr").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Every resource lookup of this activity, including the strings used in toasts and titles,
        // goes through the context that LocaleWrapper.wrap returns.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Unlike the other show methods, this one leaves the two-factor flag untouched.
     */
    public void showWebViewLogin(boolean animation) {
        if (getSupportFragmentManager().findFragmentByTag("webview_login") == null) {
            webViewLoginFragment = new WebViewLoginFragment();
        } else {
            webViewLoginFragment = (WebViewLoginFragment) getSupportFragmentManager().findFragmentByTag("webview_login");
        }

        // prepare runs on every call, including when the fragment is already added and no
        // transaction follows.
        webViewLoginFragment.prepare();

        if (!webViewLoginFragment.isAdded()) {
            if (animation) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.fragment_container, webViewLoginFragment, "webview_login")
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, webViewLoginFragment, "webview_login").commitAllowingStateLoss();
            }
        }
    }

    /**
     * There are three outcomes. With a non-empty token and the disclosure key stored, MainActivity
     * starts without a transition animation. With the key missing, the disclosure overlay shows
     * whatever the token is. With the key stored but the token empty, the web view login opens
     * without animation; for example, an empty token with the key present takes this last branch.
     */
    public void navigateNext(){
        if (!AppState.getInstance().user.token.isEmpty() && App.getPreferences().contains("disclosure_9")) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }else {
            if (!App.getPreferences().contains("disclosure_9")) {
                showDisclosure();
            }else {
                showWebViewLogin(false);
            }
        }
    }

    /**
     * Shows the overlay and binds its two buttons; the OK handler receives the overlay so it can
     * hide it.
     */
    public final void showDisclosure(){
        FrameLayout disclosureLayout = findViewById(R.id.disclosure_overlay);
        disclosureLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_disclosure_ok).setOnClickListener(view -> onDisclosureAccepted(disclosureLayout, view));
        findViewById(R.id.btn_disclosure_cancel).setOnClickListener(view -> onDisclosureDeclined(view));
    }

    /**
     * Reuses the loading layout as a blocking update screen. The spinner is hidden, the title
     * switches to the version error text, and a tap anywhere on the layout calls onUpdateClicked.
     */
    public final void showUpdateRequired(){
        updateRequired = true;
        loadingUpdateLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.loading_anim_update_app).setVisibility(View.GONE);
        TextView title = findViewById(R.id.loading_title_update_app);
        title.setText(getString(R.string.app_version_error));
        loadingUpdateLayout.setOnClickListener(this::onUpdateClicked);
    }

    /**
     * Example: the first back press sets exitPending and shows the toast. A second press within
     * 2000 ms finishes the activity, while a press after resetExitPending has run starts the cycle
     * over.
     */
    public void promptExit(){
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(this::resetExitPending, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters. Recover returns to login, and register steps back while it has a
        // previousStep. Any other screen returns to intro once intro has been created. Only a
        // visible intro, or an intro never created, reaches the exit prompt.
        if (recoverFragment != null && recoverFragment.isVisible()) {
            showLogin(true, false);
        } else if (registerFragment != null && registerFragment.isVisible() && NetworkUtils.isNotEmpty(registerFragment.previousStep)) {
            registerFragment.showPreviousStep();
        } else if (introFragment != null && !introFragment.isVisible()) {
            showIntro(true);
        } else {
            promptExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Looked up once here because the version check and the update prompt both use it.
        loadingUpdateLayout = findViewById(R.id.loading_update_app);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A value of -1 means no version has been fetched yet, so the check runs on a new thread;
        // otherwise the stored value is compared against 169 directly.
        if (AppState.getInstance().requiredVersion == -1) {
            new Thread(this::checkVersionInBackground).start();
        }else if(169 < AppState.getInstance().requiredVersion){
            showUpdateRequired();
        }else {
            navigateNext();
        }
    }

    /**
     * Super is not called, so outState is left as passed in.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {}
}
