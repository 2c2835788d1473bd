package com.github.ralvinor.picturemix_up;

public final class R {
    private R() {
    }

    public static final class array {
        public static int pref_imagetypes_values = 2130903040;
        public static int puzzle_dimensions = 2130903041;
        public static int puzzle_dimensions_values = 2130903042;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131100403;
        public static int purple_500 = 2131100404;
        public static int purple_700 = 2131100405;
        public static int teal_200 = 2131100418;
        public static int teal_700 = 2131100419;
        public static int white = 2131100422;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int text_margin = 2131165974;
        public static int widget_margin = 2131165983;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int arnisee = 2131230840;
        public static int arnisee_preview = 2131230841;
        public static int arrow = 2131230842;
        public static int blackbird = 2131230845;
        public static int blackbird_preview = 2131230846;
        public static int elephantkenya = 2131230860;
        public static int elephantkenya_preview = 2131230861;
        public static int fortlalatte = 2131230862;
        public static int fortlalatte_preview = 2131230863;
        public static int fountaincasaloma = 2131230864;
        public static int fountaincasaloma_preview = 2131230865;
        public static int ic_check_circle_custom_18dp = 2131230867;
        public static int ic_info_outline_black_24dp = 2131230870;
        public static int ic_launcher_background = 2131230872;
        public static int ic_launcher_foreground = 2131230873;
        public static int ic_lightbulb_outline_black_48dp = 2131230874;
        public static int ic_rotate_left_black_48dp = 2131230882;
        public static int ic_rotate_right_black_48dp = 2131230883;
        public static int mountaingorilla = 2131230906;
        public static int mountaingorilla_preview = 2131230907;
        public static int niagarafalls = 2131230946;
        public static int niagarafalls_preview = 2131230947;
        public static int spacewalk = 2131230960;
        public static int spacewalk_preview = 2131230961;
        public static int stanbridgepontcouvert = 2131230962;
        public static int stanbridgepontcouvert_preview = 2131230963;

        private drawable() {
        }
    }

    public static final class id {
        public static int RelativeLayout = 2131296263;
        public static int action_best_scores = 2131296312;
        public static int action_hint = 2131296316;
        public static int action_reset_scores = 2131296323;
        public static int action_restartGame = 2131296324;
        public static int action_settings = 2131296325;
        public static int authorname = 2131296339;
        public static int bestScoresRelativeLayout = 2131296348;
        public static int btGallery = 2131296352;
        public static int btnAssistant = 2131296353;
        public static int btnClockwiseRotation = 2131296354;
        public static int btnCounterClockwiseRotation = 2131296355;
        public static int container = 2131296376;
        public static int imagename = 2131296460;
        public static int lblCongratulations = 2131296471;
        public static int lblDimensions = 2131296472;
        public static int lblDimensionsHead = 2131296473;
        public static int lblMoveSuccess = 2131296474;
        public static int lblMoves = 2131296475;
        public static int lblMovesHead = 2131296476;
        public static int lblMovesToBeat = 2131296477;
        public static int lblNeverAskAgain = 2131296478;
        public static int lblPermissionDenied = 2131296479;
        public static int lblTimeSuccess = 2131296480;
        public static int lblTimeToBeat = 2131296481;
        public static int lblTimes = 2131296482;
        public static int lblTimesHead = 2131296483;
        public static int link = 2131296490;
        public static int mainLayout = 2131296494;
        public static int panelPermissionIssue = 2131296586;
        public static int panelSuccess = 2131296587;
        public static int preview = 2131296602;
        public static int progressBar = 2131296603;
        public static int puzzleView = 2131296606;
        public static int scrollView = 2131296626;
        public static int tvDismiss = 2131296719;
        public static int tvTryAgain = 2131296720;
        public static int txtMoves = 2131296721;
        public static int txtMovesToBeat = 2131296722;
        public static int txtShowingOriginal = 2131296723;
        public static int txtTime = 2131296724;
        public static int txtTimeToBeat = 2131296725;
        public static int txtViewStartGame = 2131296726;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_best_scores = 2131492892;
        public static int activity_image_selector = 2131492893;
        public static int activity_main = 2131492894;
        public static int control_image_select = 2131492895;
        public static int fragment_best_scores = 2131492912;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_best_scores = 2131623936;
        public static int menu_main = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int moves = 2131755008;

        private plurals() {
        }
    }

    public static final class raw {
        public static int images = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static int action_best_scores = 2131886107;
        public static int action_hint = 2131886108;
        public static int action_reset_scores = 2131886109;
        public static int action_restartGame = 2131886110;
        public static int action_rotate_clockwise = 2131886111;
        public static int action_rotate_counterclockwise = 2131886112;
        public static int action_settings = 2131886113;
        public static int app_name = 2131886115;
        public static int congratulations = 2131886127;
        public static int dimensions = 2131886128;
        public static int imageselectoractivity_dismiss = 2131886136;
        public static int imageselectoractivity_never_ask_again = 2131886137;
        public static int imageselectoractivity_permission_denied = 2131886138;
        public static int imageselectoractivity_try_again = 2131886139;
        public static int lockdown_desc = 2131886141;
        public static int moves = 2131886180;
        public static int number_of_moves_to_beat = 2131886243;
        public static int pref_aboutsummary = 2131886249;
        public static int pref_applausesoundcredits = 2131886250;
        public static int pref_applaysesoundcreditssummary = 2131886251;
        public static int pref_displaycurrentscore = 2131886252;
        public static int pref_feedback = 2131886253;
        public static int pref_feedbackdesc = 2131886254;
        public static int pref_feedbackdesc2 = 2131886255;
        public static int pref_feedbacksummary = 2131886256;
        public static int pref_feedbackurl = 2131886257;
        public static int pref_feedbackurl_prefilled = 2131886258;
        public static int pref_header_about = 2131886259;
        public static int pref_header_general = 2131886260;
        public static int pref_header_scoring = 2131886261;
        public static int pref_image = 2131886262;
        public static int pref_imagesummary = 2131886263;
        public static int pref_puzzledimensions = 2131886264;
        public static int pref_scoring = 2131886265;
        public static int pref_silent = 2131886266;
        public static int pref_silentsummary = 2131886267;
        public static int pref_version = 2131886268;
        public static int prefkey_displaycurrentscore = 2131886269;
        public static int prefkey_feedback = 2131886270;
        public static int prefkey_imagetype = 2131886271;
        public static int prefkey_imageuri = 2131886272;
        public static int prefkey_numberofmoves = 2131886273;
        public static int prefkey_positions = 2131886274;
        public static int prefkey_puzzlesize = 2131886275;
        public static int prefkey_restriction_allow_external = 2131886276;
        public static int prefkey_restriction_allow_from_device = 2131886277;
        public static int prefkey_scores = 2131886278;
        public static int prefkey_scoring = 2131886279;
        public static int prefkey_silent = 2131886280;
        public static int preview = 2131886281;
        public static int puzzle = 2131886282;
        public static int reset_scores_confirm = 2131886283;
        public static int restart_message = 2131886284;
        public static int restart_title = 2131886285;
        public static int restrictions_allow_external = 2131886286;
        public static int restrictions_allow_external_desc = 2131886287;
        public static int restrictions_allow_image_from_device = 2131886288;
        public static int restrictions_allow_image_from_device_desc = 2131886289;
        public static int select_from_gallery = 2131886294;
        public static int select_image = 2131886295;
        public static int showing_original = 2131886296;
        public static int success = 2131886300;
        public static int tap_to_start = 2131886301;
        public static int time = 2131886302;
        public static int time_to_beat = 2131886303;
        public static int title_activity_best_scores = 2131886304;
        public static int title_activity_image_selector = 2131886305;
        public static int title_activity_lockdown_widget__preferences = 2131886306;
        public static int title_activity_settings = 2131886307;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int Theme_PictureMixUp = 2131952242;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int backupscheme = 2132082689;
        public static int data_extraction_rules = 2132082690;
        public static int pref_general = 2132082691;
        public static int pref_headers = 2132082692;
        public static int pref_scoring = 2132082693;

        private xml() {
        }
    }
}
