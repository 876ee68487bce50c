package com.example.habitcheckapp;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_color = 0x7f050019;
        public static int background_light = 0x7f050020;
        public static int black = 0x7f050023;
        public static int card_elevation_tint = 0x7f050032;
        public static int category_education = 0x7f050037;
        public static int category_gaming = 0x7f050038;
        public static int category_productivity = 0x7f050039;
        public static int category_social = 0x7f05003a;
        public static int divider = 0x7f050070;
        public static int primary_color = 0x7f0502e9;
        public static int primary_light = 0x7f0502ec;
        public static int screen_time_orange = 0x7f0502f5;
        public static int screen_time_start = 0x7f0502f6;
        public static int secondary_color = 0x7f0502f7;
        public static int status_danger = 0x7f0502fc;
        public static int status_info = 0x7f0502fd;
        public static int status_safe = 0x7f0502fe;
        public static int status_warning = 0x7f0502ff;
        public static int surface_light = 0x7f050300;
        public static int surface_variant = 0x7f050301;
        public static int text_primary = 0x7f050308;
        public static int text_secondary = 0x7f050309;
        public static int text_tertiary = 0x7f05030a;
        public static int white = 0x7f05030d;
        private color() {}
    }

    public static final class drawable {
        public static int ic_back = 0x7f07009e;
        public static int ic_calories = 0x7f0700a5;
        public static int ic_launcher_background = 0x7f0700a9;
        public static int ic_launcher_foreground = 0x7f0700aa;
        public static int ic_notifications = 0x7f0700b2;
        public static int ic_screen_time = 0x7f0700b3;
        public static int ic_sleep = 0x7f0700b5;
        public static int ic_unlocks = 0x7f0700b6;
        public static int ic_walking = 0x7f0700b7;
        public static int whatsapp_image_2026_03_22_at_19_23_06 = 0x7f070105;
        private drawable() {}
    }

    public static final class id {
        public static int alertsContainer = 0x7f08004a;
        public static int bottomNavigation = 0x7f080061;
        public static int btnChatSend = 0x7f08006b;
        public static int btnCopyId = 0x7f08006c;
        public static int btnRefresh = 0x7f08006d;
        public static int btnSaveParental = 0x7f08006e;
        public static int cardGaming = 0x7f080073;
        public static int cardProductivity = 0x7f080074;
        public static int cardScreenTime = 0x7f080075;
        public static int cardSocial = 0x7f080076;
        public static int cardWellbeing = 0x7f080077;
        public static int chatContainer = 0x7f080081;
        public static int chatScrollView = 0x7f080082;
        public static int etChatInput = 0x7f0800c8;
        public static int etGamingLimit = 0x7f0800c9;
        public static int etParentMaxScreen = 0x7f0800ca;
        public static int etParentMaxUnlocks = 0x7f0800cb;
        public static int etProductiveLimit = 0x7f0800cc;
        public static int etSleepEnd = 0x7f0800cd;
        public static int etSleepStart = 0x7f0800ce;
        public static int etSocialLimit = 0x7f0800cf;
        public static int fragment_container = 0x7f0800e1;
        public static int ivAppIcon = 0x7f080103;
        public static int loadingContainer = 0x7f080111;
        public static int main_content_layout = 0x7f080113;
        public static int nav_ai = 0x7f08014f;
        public static int nav_alerts = 0x7f080150;
        public static int nav_dashboard = 0x7f080151;
        public static int nav_goals = 0x7f080152;
        public static int nav_parental = 0x7f080153;
        public static int nestedScrollView = 0x7f08015b;
        public static int pbUsage = 0x7f080184;
        public static int progressGoalScreen = 0x7f08018b;
        public static int progressGoalSleep = 0x7f08018c;
        public static int progressGoalSteps = 0x7f08018d;
        public static int rvApps = 0x7f08019b;
        public static int screenTimeProgress = 0x7f0801a1;
        public static int section_ai = 0x7f0801b1;
        public static int section_alerts = 0x7f0801b2;
        public static int section_dashboard = 0x7f0801b3;
        public static int section_goals = 0x7f0801b4;
        public static int section_parental = 0x7f0801b5;
        public static int section_user_info = 0x7f0801b6;
        public static int swipeRefresh = 0x7f0801e1;
        public static int switchParentalEnabled = 0x7f0801e2;
        public static int toolbar = 0x7f080206;
        public static int tvAppName = 0x7f080212;
        public static int tvAppTime = 0x7f080213;
        public static int tvAppUsage = 0x7f080214;
        public static int tvGamingTime = 0x7f080215;
        public static int tvGoalAchieved = 0x7f080216;
        public static int tvGoalScreenProgress = 0x7f080217;
        public static int tvGoalSleepProgress = 0x7f080218;
        public static int tvGoalStepsProgress = 0x7f080219;
        public static int tvHealthCalories = 0x7f08021a;
        public static int tvHealthHeartRate = 0x7f08021b;
        public static int tvHealthSleep = 0x7f08021c;
        public static int tvHealthSteps = 0x7f08021d;
        public static int tvNotificationCount = 0x7f08021e;
        public static int tvParentalDemoMsg = 0x7f08021f;
        public static int tvParentalStatus = 0x7f080220;
        public static int tvProductivityTime = 0x7f080221;
        public static int tvScreenTime = 0x7f080222;
        public static int tvSocialTime = 0x7f080223;
        public static int tvUnlockCount = 0x7f080224;
        public static int tvUserId = 0x7f080225;
        public static int tvViolationCount = 0x7f080226;
        public static int tvWellbeingRisk = 0x7f080227;
        public static int tvWellbeingScore = 0x7f080228;
        public static int wellbeingScoreProgress = 0x7f080237;
        private id() {}
    }

    public static final class layout {
        public static int activity_category_details = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int item_app_usage = 0x7f0b0032;
        public static int item_top_app = 0x7f0b0033;
        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 0x7f0d0000;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
        private mipmap() {}
    }

    public static final class string {
        public static int accurate_tracking = 0x7f11001b;
        public static int app_name = 0x7f11001d;
        public static int battery_optimization_message = 0x7f11001f;
        public static int calories = 0x7f11002d;
        public static int cancel = 0x7f11002e;
        public static int configure = 0x7f110045;
        public static int digital_wellbeing_score = 0x7f110047;
        public static int gaming = 0x7f110050;
        public static int gcm_defaultSenderId = 0x7f110051;
        public static int google_api_key = 0x7f110052;
        public static int google_app_id = 0x7f110053;
        public static int google_crash_reporting_api_key = 0x7f110054;
        public static int google_storage_bucket = 0x7f110055;
        public static int habit_dashboard = 0x7f110056;
        public static int health_sleep = 0x7f110057;
        public static int healthy = 0x7f110058;
        public static int heart_pts = 0x7f110059;
        public static int later = 0x7f11005d;
        public static int night_use = 0x7f1100c2;
        public static int productive = 0x7f1100c8;
        public static int project_id = 0x7f1100c9;
        public static int refresh_stats = 0x7f1100ca;
        public static int settings = 0x7f1100cf;
        public static int sleep = 0x7f1100d2;
        public static int social = 0x7f1100d3;
        public static int steps = 0x7f1100d5;
        public static int timeout_error = 0x7f1100d6;
        public static int today_screen_time = 0x7f1100d7;
        public static int top_apps_format = 0x7f1100d8;
        public static int usage_permission_message = 0x7f1100d9;
        public static int usage_permission_required = 0x7f1100da;
        public static int zero_time = 0x7f1100db;
        private string() {}
    }

    public static final class style {
        public static int Base_Theme_HabitCheckApp = 0x7f120059;
        public static int Theme_App_Starting = 0x7f120213;
        public static int Theme_HabitCheckApp = 0x7f120230;
        private style() {}
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f140000;
        public static int backup_rules = 0x7f140001;
        public static int data_extraction_rules = 0x7f140002;
        private xml() {}
    }
}
