/*
 * Runs a single-screen wellbeing dashboard. It gets a WellbeingViewModel, sets up Google sign-in
 * with that view model's fitness options, binds the views, and then redraws every section from
 * each UI state the view model emits. Startup runs in a fixed order: bind views, wire navigation
 * and listeners, attach the observer, then check the usage-stats permission, which leads to silent
 * sign-in and falls back to interactive sign-in whose result comes back through onActivityResult.
 * Bottom navigation and the toolbar switch between six sections by hiding all of them and showing
 * one. The chat, category cards and parental form read the latest state back or send edits to the
 * view model.
 */
package com.example.habitcheckapp.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.widget.NestedScrollView;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.habitcheckapp.R;
import com.example.habitcheckapp.data.CategorySummary;
import com.example.habitcheckapp.utils.DailyResetWorker;
import com.example.habitcheckapp.utils.UsageHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Both the interactive sign-in intent and GoogleSignIn.requestPermissions use this request
     * code. Both results therefore land in the same onActivityResult branch and go through
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private WellbeingViewModel wellbeingViewModel;

    private TextView tvScreenTime, tvHealthSteps, tvHealthSleep, tvHealthCalories, tvHealthHeartRate;
    private TextView tvUnlockCount, tvNotificationCount, tvSocialTime, tvGamingTime, tvProductivityTime;
    private TextView tvWellbeingScore, tvWellbeingRisk;
    private CircularProgressIndicator wellbeingScoreProgress;
    private LinearProgressIndicator screenTimeProgress;
    private View loadingContainer;
    private NestedScrollView nestedScrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BottomNavigationView bottomNavigation;

    private View sectionDashboard, sectionGoals, sectionAi, sectionParental, sectionAlerts, sectionUserInfo;

    // Goal Views
    private TextView tvGoalStepsProgress, tvGoalSleepProgress, tvGoalScreenProgress, tvGoalAchieved;
    private LinearProgressIndicator progressGoalSteps, progressGoalSleep, progressGoalScreen;

    // AI Views
    private LinearLayout chatContainer;
    private EditText etChatInput;
    private ImageButton btnChatSend;
    private ScrollView chatScrollView;

    // Parental Views
    private SwitchCompat switchParentalEnabled;
    private TextView tvParentalStatus, tvViolationCount;
    private EditText etParentMaxScreen, etParentMaxUnlocks, etSleepStart, etSleepEnd;
    private EditText etSocialLimit, etGamingLimit, etProductiveLimit;
    private Button btnSaveParental;
    private TextView tvParentalDemoMsg;

    // Alerts
    private LinearLayout alertsContainer;

    private GoogleSignInClient googleSignInClient;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts. The callback ignores which permissions were granted and just refreshes.
     * wellbeingViewModel is assigned in onCreate, before this callback can run.
     */
    private final ActivityResultLauncher<java.util.Set<String>> requestHealthPermissionLauncher =
            registerForActivityResult(PermissionController.createRequestPermissionResultContract(),
                    result -> wellbeingViewModel.refreshData());

    /**
     * The settings screen returns no useful result code, so the callback re-reads everything
     * through refresh rather than checking the result.
     */
    private final ActivityResultLauncher<Intent> usageStatsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Check again after returning from settings, then go on to sign-in
                wellbeingViewModel.refreshData();
                signInSilently();
            });

    private TextView tvUserId;
    private Button btnCopyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen must be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created first because the sign-in options below take their fitness extension from it.
        // Being activity-scoped, the view model survives configuration changes.
        wellbeingViewModel = new ViewModelProvider(this).get(WellbeingViewModel.class);

        // Adds the fitness extension to the default sign-in, so one account grant can cover the
        // Fit scopes checked later in handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .addExtension(wellbeingViewModel.getFitnessOptions())
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // initViews must run before the other setup calls, since they dereference the view fields
        // it fills. The observer is attached before the permission check so that any emission from
        // later refreshes is rendered.
        initViews();
        setupNavigation();
        setupClickListeners();
        observeViewModel();
        checkPermissionsAndLogin();

        // Health Connect's read permissions are asked for once per start, where it is available.
        if (savedInstanceState == null
                && wellbeingViewModel.getHealthConnectStatus() == HealthConnectClient.SDK_AVAILABLE) {
            requestHealthPermissionLauncher.launch(wellbeingViewModel.getHealthPermissions());
        }
        
        // Runs on every creation of the activity, including recreation after a configuration
        // change.
        DailyResetWorker.Companion.scheduleNextReset(this);
    }

    private void initViews() {
        // Dashboard views
        tvScreenTime = findViewById(R.id.tvScreenTime);
        tvHealthSteps = findViewById(R.id.tvHealthSteps);
        tvHealthSleep = findViewById(R.id.tvHealthSleep);
        tvHealthCalories = findViewById(R.id.tvHealthCalories);
        tvHealthHeartRate = findViewById(R.id.tvHealthHeartRate);
        tvUnlockCount = findViewById(R.id.tvUnlockCount);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        tvSocialTime = findViewById(R.id.tvSocialTime);
        tvGamingTime = findViewById(R.id.tvGamingTime);
        tvProductivityTime = findViewById(R.id.tvProductivityTime);
        tvWellbeingScore = findViewById(R.id.tvWellbeingScore);
        tvWellbeingRisk = findViewById(R.id.tvWellbeingRisk);
        wellbeingScoreProgress = findViewById(R.id.wellbeingScoreProgress);
        screenTimeProgress = findViewById(R.id.screenTimeProgress);
        loadingContainer = findViewById(R.id.loadingContainer);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        bottomNavigation = findViewById(R.id.bottomNavigation);

        sectionDashboard = findViewById(R.id.section_dashboard);
        sectionGoals = findViewById(R.id.section_goals);
        sectionAi = findViewById(R.id.section_ai);
        sectionParental = findViewById(R.id.section_parental);
        sectionAlerts = findViewById(R.id.section_alerts);
        sectionUserInfo = findViewById(R.id.section_user_info);

        // Goal views
        tvGoalStepsProgress = findViewById(R.id.tvGoalStepsProgress);
        tvGoalSleepProgress = findViewById(R.id.tvGoalSleepProgress);
        tvGoalScreenProgress = findViewById(R.id.tvGoalScreenProgress);
        tvGoalAchieved = findViewById(R.id.tvGoalAchieved);
        progressGoalSteps = findViewById(R.id.progressGoalSteps);
        progressGoalSleep = findViewById(R.id.progressGoalSleep);
        progressGoalScreen = findViewById(R.id.progressGoalScreen);

        // AI views
        chatContainer = findViewById(R.id.chatContainer);
        etChatInput = findViewById(R.id.etChatInput);
        btnChatSend = findViewById(R.id.btnChatSend);
        chatScrollView = findViewById(R.id.chatScrollView);

        // Parental views
        switchParentalEnabled = findViewById(R.id.switchParentalEnabled);
        tvParentalStatus = findViewById(R.id.tvParentalStatus);
        tvViolationCount = findViewById(R.id.tvViolationCount);
        etParentMaxScreen = findViewById(R.id.etParentMaxScreen);
        etParentMaxUnlocks = findViewById(R.id.etParentMaxUnlocks);
        etSleepStart = findViewById(R.id.etSleepStart);
        etSleepEnd = findViewById(R.id.etSleepEnd);
        etSocialLimit = findViewById(R.id.etSocialLimit);
        etGamingLimit = findViewById(R.id.etGamingLimit);
        etProductiveLimit = findViewById(R.id.etProductiveLimit);
        btnSaveParental = findViewById(R.id.btnSaveParental);
        tvParentalDemoMsg = findViewById(R.id.tvParentalDemoMsg);

        // Alert views
        alertsContainer = findViewById(R.id.alertsContainer);

        // User Info views
        tvUserId = findViewById(R.id.tvUserId);
        btnCopyId = findViewById(R.id.btnCopyId);
    }

    private void setupNavigation() {
        // Returns true for every item, so the tapped item is always shown as selected. Ids not
        // matched below leave the visible section unchanged. Only the dashboard tab also triggers
        // a refresh.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.nav_dashboard) {
                wellbeingViewModel.refreshData();
                showSection(sectionDashboard);
            } else if (itemId == R.id.nav_goals) {
                showSection(sectionGoals);
            } else if (itemId == R.id.nav_ai) {
                showSection(sectionAi);
            } else if (itemId == R.id.nav_parental) {
                showSection(sectionParental);
            } else if (itemId == R.id.nav_alerts) {
                showSection(sectionAlerts);
            }
            return true;
        });
    }

    /**
     * Hides all six sections and then shows the requested one; passing null leaves every section
     * hidden. Scrolling to the top makes the newly shown section start at its beginning instead of
     * keeping the previous scroll offset.
     */
    private void showSection(View section) {
        sectionDashboard.setVisibility(View.GONE);
        sectionGoals.setVisibility(View.GONE);
        sectionAi.setVisibility(View.GONE);
        sectionParental.setVisibility(View.GONE);
        sectionAlerts.setVisibility(View.GONE);
        sectionUserInfo.setVisibility(View.GONE);
        if (section != null) section.setVisibility(View.VISIBLE);
        nestedScrollView.scrollTo(0, 0);
    }

    private void setupClickListeners() {
        // The pull-to-refresh spinner is not stopped here. The observer clears it on the next
        // state emission.
        swipeRefreshLayout.setOnRefreshListener(() -> wellbeingViewModel.refreshData());
        findViewById(R.id.btnRefresh).setOnClickListener(v -> wellbeingViewModel.refreshData());
        
        btnChatSend.setOnClickListener(v -> handleChatSend());

        // The literal "h" is stripped from the screen field and "unlocks" from the unlock field,
        // so "6h" parses to 6 and "50 unlocks" to 50. The three category limits are parsed as
        // typed. Any empty or non-integer field throws, the catch shows the check-fields toast,
        // and nothing is saved. Sleep start and end are passed as raw strings without validation
        // here.
        btnSaveParental.setOnClickListener(v -> {
            try {
                // Save all parental settings
                ParentalLimits limits = new ParentalLimits(
                        switchParentalEnabled.isChecked(),
                        Integer.parseInt(etParentMaxScreen.getText().toString().replace("h", "").trim()),
                        Integer.parseInt(etParentMaxUnlocks.getText().toString().replace("unlocks", "").trim()),
                        etSleepStart.getText().toString(),
                        etSleepEnd.getText().toString(),
                        Integer.parseInt(etSocialLimit.getText().toString()),
                        Integer.parseInt(etGamingLimit.getText().toString()),
                        Integer.parseInt(etProductiveLimit.getText().toString())
                );
                // The form keeps its typed values afterwards: updateParentalUI later rewrites only
                // the fields that are not focused.
                wellbeingViewModel.updateParentalLimits(limits);
                Toast.makeText(this, "Guard limits enforced!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Please check all fields", Toast.LENGTH_SHORT).show();
            }
        });

        btnCopyId.setOnClickListener(v -> {
            // Copies whatever tvUserId currently shows, which the observer sets to the state's
            // device id.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("User ID", tvUserId.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "ID Copied!", Toast.LENGTH_SHORT).show();
        });

        // These category names must match the keys of the state's categories map. Otherwise the
        // lookup yields null and the details screen gets an empty app list.
        bindCategoryCard(R.id.cardSocial, "Social");
        bindCategoryCard(R.id.cardGaming, "Gaming");
        bindCategoryCard(R.id.cardProductivity, "Productivity");

        // Toolbar click toggles the user info section
        findViewById(R.id.toolbar).setOnClickListener(v -> {
            if (sectionUserInfo.getVisibility() == View.VISIBLE) showSection(sectionDashboard);
            else showSection(sectionUserInfo);
        });
    }

    /**
     * A tap on a category card lists that category's apps from the last refresh.
     */
    private void bindCategoryCard(int cardId, String category) {
        // Reads the state at tap time rather than caching it. The app list travels through the
        // CategoryDataHolder singleton, and only the category name goes in the intent extra
        // "CATEGORY_NAME". A null state or a missing category hands over an empty list.
        findViewById(cardId).setOnClickListener(v -> {
            WellbeingUIState state = wellbeingViewModel.getUiState().getValue();
            CategorySummary summary = state == null ? null : state.getCategories().get(category);
            CategoryDataHolder.INSTANCE.setCurrentApps(summary == null ? Collections.emptyList() : summary.getApps());
            startActivity(new Intent(this, CategoryDetailsActivity.class).putExtra("CATEGORY_NAME", category));
        });
    }

    /**
     * Every path ends in signInSilently: directly when permission exists, through the dialog's
     * Cancel button, or through usageStatsLauncher after returning from settings.
     */
    private void checkPermissionsAndLogin() {
        if (!hasUsageStatsPermission()) {
            showUsagePermissionDialog();
        } else {
            signInSilently();
        }
    }

    private boolean hasUsageStatsPermission() {
        return UsageHelper.INSTANCE.hasUsageStatsPermission(this);
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. Cancel goes straight on to sign-in.
     * Grant opens settings, and on return usageStatsLauncher refreshes data and goes on to sign-in.
     */
    private void showUsagePermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Usage Permission Required")
                .setMessage("This app needs Usage Stats permission to track your screen time and digital habits. Please enable it in the next screen.")
                .setPositiveButton("Grant", (dialog, which) -> {
                    // Opens the system usage-access settings list. The user grants access there,
                    // and the app learns the outcome only by re-checking on return.
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    usageStatsLauncher.launch(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    Toast.makeText(this, "Usage permission is required for full functionality.", Toast.LENGTH_LONG).show();
                    signInSilently();
                })
                .setCancelable(false)
                .show();
    }

    private void signInSilently() {
        // Silent sign-in succeeds when a previously signed-in account can be reused. Otherwise the
        // interactive sign-in screen is launched, and its result arrives in onActivityResult under
        // RC_SIGN_IN.
        googleSignInClient.silentSignIn().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) handleSignInResult(task);
            else startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fitness-permission flow also returns here. Its data is parsed as a sign-in result,
        // so the account's permissions are checked again in handleSignInResult, and requested
        // again if they are still missing.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The toast then
            // shows its status code and no refresh is made.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Data is refreshed only once the account holds the fitness scopes. Otherwise the
            // scope grant is requested, and its result comes back through onActivityResult.
            if (!GoogleSignIn.hasPermissions(account, wellbeingViewModel.getFitnessOptions())) {
                GoogleSignIn.requestPermissions(this, RC_SIGN_IN, account, wellbeingViewModel.getFitnessOptions());
            } else {
                wellbeingViewModel.refreshData();
            }
        } catch (ApiException e) {
            Toast.makeText(this, "Sign in failed: " + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replies by keyword, checking stress, then sleep, then screen, so the first match wins:
     * "screen stress" gets the stress answer. Blank input is ignored. The user's message is added
     * before the state check, so with no state yet it appears without a reply.
     */
    private void handleChatSend() {
        String query = etChatInput.getText().toString().trim();
        if (query.isEmpty()) return;
        
        addChatMessage("You", query, true);
        etChatInput.setText("");

        WellbeingUIState state = wellbeingViewModel.getUiState().getValue();
        if (state == null) return;

        String response = "I'm not sure about that. Try asking about stress, sleep or screen usage.";
        String lowerQuery = query.toLowerCase();

        if (lowerQuery.contains("stress")) {
            // A score below 50 picks the stress explanation. Sleep is printed as an unrounded
            // double, e.g. 390 minutes gives "6.5 hours".
            if (state.getScore() < 50) response = "Your stress level may be high because your screen time was " 
                    + formatDurationSimple(state.getTotalScreenTimeMs()) + " and sleep was only " 
                    + (state.getSleepMinutes() / 60.0) + " hours.";
            else response = "Your wellbeing score is " + state.getScore() + ", which is healthy! Keep it up.";
        } else if (lowerQuery.contains("sleep")) {
            // 420 minutes is the 7-hour threshold: 450 minutes reads "7.5 hours" plus the
            // good-amount remark.
            response = "You slept " + (state.getSleepMinutes() / 60.0) + " hours. " 
                    + (state.getSleepMinutes() < 420 ? "Try to get at least 7 hours for better health." : "That's a good amount of sleep.");
        } else if (lowerQuery.contains("screen")) {
            response = "Your adjusted screen time is " + formatDurationSimple(state.getTotalScreenTimeMs()) + " today.";
        }

        addChatMessage("AI", response, false);
    }

    /**
     * User messages are right-aligned on blue and replies left-aligned on gray. Padding and
     * margins are raw pixels.
     */
    private void addChatMessage(String sender, String message, boolean isUser) {
        TextView tv = new TextView(this);
        tv.setText(sender + ": " + message);
        tv.setPadding(16, 8, 16, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = isUser ? Gravity.END : Gravity.START;
        params.setMargins(0, 4, 0, 4);
        tv.setLayoutParams(params);
        tv.setBackgroundResource(isUser ? android.R.color.holo_blue_light : android.R.color.darker_gray);
        tv.setTextColor(Color.WHITE);
        chatContainer.addView(tv);
        // Posted so the scroll runs after the new view is laid out. Scrolling immediately would
        // stop short of the message just added.
        chatScrollView.post(() -> chatScrollView.fullScroll(View.FOCUS_DOWN));
    }

    private void observeViewModel() {
        // Tied to the activity lifecycle. Every emission redraws all sections, not only the
        // visible one, and clears the pull-to-refresh spinner even while loading is still true.
        wellbeingViewModel.getUiState().observe(this, state -> {
            if (state == null) return;
            updateLoadingState(state.isLoading());
            swipeRefreshLayout.setRefreshing(false);
            updateUI(state);
            updateAlerts(state.getAlerts());
            updateGoals(state);
            updateParentalUI(state);
            tvUserId.setText(state.getDeviceId());
            
            if (state.getNeedsUsagePermission()) {
                showUsagePermissionDialog();
                // Cleared right away so that later emissions carrying the same state do not reopen
                // the dialog.
                wellbeingViewModel.resetPermissionFlag();
            }
        });
    }

    private void updateUI(@NonNull WellbeingUIState state) {
        tvWellbeingScore.setText(String.valueOf(state.getScore()));
        wellbeingScoreProgress.setProgress(state.getScore(), true);
        tvWellbeingRisk.setText(state.getRiskLevel());
        // The risk color string must be something Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws and this update stops.
        tvWellbeingRisk.setTextColor(Color.parseColor(state.getRiskColor()));

        tvScreenTime.setText(formatDuration(state.getTotalScreenTimeMs()));
        // Progress is measured against 6 hours, computed in long. For example, 3 hours is
        // 10,800,000 ms, times 100 divided by 21,600,000 gives 50. Anything from 6 hours up is
        // capped at 100.
        int progress = (int) (state.getTotalScreenTimeMs() * 100 / (6 * 3600000L));
        screenTimeProgress.setProgress(Math.min(progress, 100), true);

        tvUnlockCount.setText(String.valueOf(state.getUnlockCount()));
        tvNotificationCount.setText(String.valueOf(state.getNotificationCount()));
        tvHealthSteps.setText(String.valueOf(state.getSteps()));
        // Minutes are split into whole hours and remainder, e.g. 450 gives "7h 30m".
        tvHealthSleep.setText((state.getSleepMinutes() / 60) + "h " + (state.getSleepMinutes() % 60) + "m");
        // Rounds to whole kilocalories, e.g. 1234.6 shows "1235 kcal".
        tvHealthCalories.setText(String.format(Locale.getDefault(), "%.0f kcal", state.getCalories()));
        tvHealthHeartRate.setText(state.getHeartRate() + " bpm");
        tvSocialTime.setText(formatDuration(state.getSocialTimeMs()));
        tvGamingTime.setText(formatDuration(state.getGamingTimeMs()));
        tvProductivityTime.setText(formatDuration(state.getProductivityTimeMs()));
    }

    /**
     * Every emission resets the switch and status from stored limits. A field is overwritten only
     * when it lacks focus, so text being typed is not lost to a background refresh.
     */
    private void updateParentalUI(@NonNull WellbeingUIState state) {
        ParentalLimits limits = state.getParentalLimits();
        switchParentalEnabled.setChecked(limits.getEnabled());
        tvParentalStatus.setText(limits.getEnabled() ? "ACTIVE" : "INACTIVE");
        tvParentalStatus.setTextColor(limits.getEnabled() ? Color.parseColor("#10B981") : Color.GRAY);
        tvViolationCount.setText("Limit Violations Today: " + state.getViolationsToday());

        // Written back as bare numbers without the "h" or "unlocks" suffix that the save handler
        // strips.
        if (!etParentMaxScreen.isFocused()) etParentMaxScreen.setText(String.valueOf(limits.getMax_screen_time()));
        if (!etParentMaxUnlocks.isFocused()) etParentMaxUnlocks.setText(String.valueOf(limits.getMax_unlock_count()));
        if (!etSleepStart.isFocused()) etSleepStart.setText(limits.getSleep_start());
        if (!etSleepEnd.isFocused()) etSleepEnd.setText(limits.getSleep_end());
        if (!etSocialLimit.isFocused()) etSocialLimit.setText(String.valueOf(limits.getSocial_limit()));
        if (!etGamingLimit.isFocused()) etGamingLimit.setText(String.valueOf(limits.getGaming_limit()));
        if (!etProductiveLimit.isFocused()) etProductiveLimit.setText(String.valueOf(limits.getProductive_limit()));
    }

    /**
     * The list is rebuilt from scratch each time, so stale cards never remain. An empty list shows
     * a single placeholder message instead of cards.
     */
    private void updateAlerts(List<String> alerts) {
        alertsContainer.removeAllViews();
        if (alerts.isEmpty()) {
            TextView tv = new TextView(this);
            tv.setText("No health alerts today. You're doing great!");
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 40, 0, 0);
            alertsContainer.addView(tv);
            return;
        }

        for (String alert : alerts) {
            MaterialCardView card = new MaterialCardView(this);
            card.setRadius(32f);
            card.setCardElevation(4f);
            card.setCardBackgroundColor(Color.parseColor("#FFF3E0"));
            
            TextView tv = new TextView(this);
            tv.setText("⚠ Insight\n\n" + alert);
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            card.addView(tv);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 24);
            card.setLayoutParams(params);
            alertsContainer.addView(card);
        }
    }

    /**
     * Each goal bar shows achieved value times 100 over the goal. For example, 7500 steps against
     * 10000 gives 75, and 6.5 sleep hours against 8 gives 81.25, cast down to 81.
     */
    private void updateGoals(@NonNull WellbeingUIState state) {
        UserGoals goals = state.getGoals();
        
        tvGoalStepsProgress.setText("Steps: " + state.getSteps() + " / " + goals.getStepsGoal());
        progressGoalSteps.setProgress((int)(state.getSteps() * 100 / goals.getStepsGoal()), true);

        double sleepHrs = state.getSleepMinutes() / 60.0;
        tvGoalSleepProgress.setText(String.format(Locale.getDefault(), "Sleep: %.1f / %d hours", sleepHrs, goals.getSleepGoalHours()));
        progressGoalSleep.setProgress((int)(sleepHrs * 100 / goals.getSleepGoalHours()), true);

        double screenHrs = state.getTotalScreenTimeMs() / (3600000.0);
        tvGoalScreenProgress.setText(String.format(Locale.getDefault(), "Screen Time: %.1f / %d hours", screenHrs, goals.getScreenTimeGoalHours()));
        progressGoalScreen.setProgress((int)(screenHrs * 100 / goals.getScreenTimeGoalHours()), true);

        // All three must hold at once. Screen time is a ceiling, so it passes when at or below its
        // goal, while steps and sleep pass at or above theirs.
        boolean allAchieved = state.getSteps() >= goals.getStepsGoal() && 
                              sleepHrs >= goals.getSleepGoalHours() && 
                              screenHrs <= goals.getScreenTimeGoalHours();
        tvGoalAchieved.setVisibility(allAchieved ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the scroll view's space in the layout while hidden.
     */
    private void updateLoadingState(boolean isLoading) {
        loadingContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        nestedScrollView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Truncates to whole minutes and drops seconds: 5,430,000 ms gives "1h 30m".
     */
    private String formatDuration(long ms) {
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
        return String.format(Locale.getDefault(), "%dh %dm", hours, minutes);
    }

    /**
     * One decimal hour, e.g. 5,400,000 ms gives "1.5 hours". The decimal separator follows the
     * default locale.
     */
    private String formatDurationSimple(long ms) {
        double hrs = ms / 3600000.0;
        return String.format(Locale.getDefault(), "%.1f hours", hrs);
    }

    /**
     * Only requests a refresh.
     */
    private void checkGoogleFitAndRun() {
        wellbeingViewModel.refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the foreground, including the first start, so launch can
        // trigger several refreshes alongside those from permission and sign-in results.
        wellbeingViewModel.refreshData();
    }
}
