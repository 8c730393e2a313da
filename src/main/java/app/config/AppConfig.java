/*
 * Holds process-wide mutable settings as static fields and turns the selected environment into
 * server URLs. getApiBaseUrl picks one of three base URLs from environment and passes it through
 * host, which can replace the scheme and host with the value of a system property. The nested
 * Endpoints class appends fixed paths to that base once, when the class is first initialised.
 * environment and any host override must therefore be set before Endpoints is first touched,
 * because its final strings never change afterwards. getEnvironmentLabel reads the separate
 * apiMode field, not environment.
 */
package app.config;

public class AppConfig {
    /**
     * Defaults to DEVELOPMENT. It is read by getApiBaseUrl on every call and by the Endpoints
     * initialiser only once.
     */
    public static Environment2 environment = Environment2.DEVELOPMENT;
    public static boolean offlineMode;
    public static boolean verboseLogging;
    public static boolean ioEnabled;
    public static boolean debugEnabled;
    /**
     * Sign-off comment state: while true the comment box starts blank (set and cleared by the
     * survey screen).
     */
    public static boolean analyticsEnabled;
    /**
     * Set when a POT list row opens the POT survey screen.
     */
    public static boolean potSurveyOpened;
    /**
     * Static list of server roots that no method in this class reads. getApiBaseUrl and Endpoints
     * build their URLs from their own literals instead.
     */
    public static String[] urls = {"https://secure.sampleco.example", "https://hid.sampleco.example", "https://tag.sampleco.example", "https://tap.sampleco.example", "https://dev.sampleco.example", "https://dev.sampleco.example", "https://dev-test.sampleco.example", "https://www.sampleco.example", "https://www.tap.sampleco.example", "https://swipe.sampleco.example", "http://tag.sampleco.example", "http://hid.sampleco.example", "http://tag.sampleco.example", "http://tap.sampleco.example", "http://secure.sampleco.example", "http://clients.sampleco.example", "http://dev-test.sampleco.example", "http://dev-int.sampleco.example", "http://www.tap.sampleco.example", "http://swipe.sampleco.example"};

    /**
     * Only drives getEnvironmentLabel. It is set independently of environment, so the label shown
     * can differ from the environment whose URLs are used.
     */
    public static ServerStatus apiMode = ServerStatus.DEVELOPMENT;

    public static String getApiBaseUrl() {
        // Each Environment2 value selects its own base URL ending in /apiv32, with DEVELOPMENT
        // taking the last branch. The value is recomputed on every call, so later changes to
        // environment or the override property affect this method but not the already-built
        // Endpoints strings.
        return host(environment == Environment2.PRODUCTION ? "https://apps.sampleco.example/apiv32" : environment == Environment2.DEV_TESTING ? "https://staging.sampleco.example/apiv32" : "https://dev-test.sampleco.example/apiv32");
    }

    /**
     * The one setting for the hosts that the app talks to: the system property "mytag.host" (scheme,
     * host and port, e.g. "http://127.0.0.1:8080") takes the place of the URL's own host. Unset, the
     * URL stays as it is.
     */
    public static String host(String url) {
        // Read on every call, so a property set later still applies to later calls.
        String override = System.getProperty("mytag.host");
        // An empty value counts as unset.
        if (override == null || override.isEmpty()) {
            return url;
        }
        // Skips the scheme separator and finds the first slash after the host. For an https URL
        // "://" sits at index 5, so the search starts at 8 and stops at the slash that begins the
        // path. If the URL has no "://", indexOf gives -1 and the search starts at index 2.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        // The override replaces everything before that slash and keeps the original path. When no
        // slash follows the host, path is -1 and the override is returned alone.
        return override + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Maps apiMode to a display string. DEVELOPMENT, and any value not matched above it, falls
     * through to the default label.
     */
    public static String getEnvironmentLabel() {
        if (apiMode == ServerStatus.DEV_RESTRICTED) {
            return "Dev restricted";
        }
        if (apiMode == ServerStatus.PRODUCTION) {
            return "Live";
        }
        if (apiMode == ServerStatus.PROD_RESTRICTED) {
            return "Live restricted";
        }
        return "Development";
    }

    /**
     * Every URL here is a static final computed once during class initialisation. The field
     * initialisers run first, then the static block, so each value reflects environment and the
     * host property as they stood at that moment.
     */
    public static final class Endpoints {
        public static final String appUpdateEndpoint;
        public static final String appVersionUpdateEndpoint;
        public static final String auditFetchAssociatedTagsEndpoint;
        public static final String auditFetchQuestionsEndpoint;
        public static final String auditFetchUpdatesEndpoint;
        public static final String auditListsEndpoint;
        public static final String auditQuestionsEndpoint;
        /**
         * callEndpoint and callLegacyEndpoint resolve to the same URL.
         */
        public static final String callEndpoint = (getApiBaseUrl() + "/call");
        public static final String callLegacyEndpoint = (getApiBaseUrl() + "/call");
        public static final String channelDetailsEndpoint;
        public static final String deleteNotificationEndpoint;
        public static final String endPolShiftEndpoint;
        public static final String fetchAssignedTagsEndpoint;
        public static final String joinNotificationChannelEndpoint;
        public static final String lockDownEndpoint = (getApiBaseUrl() + "/lockDown");
        public static final String notificationDetailsEndpoint;
        public static final String officeDetailsEndpoint;
        public static final String pocFullScheduleEndpoint;
        public static final String polDetailsEndpoint = (getApiBaseUrl() + "/getPOLDetails");
        public static final String popPointsEndpoint;
        public static final String registerDeviceEndpoint = (getApiBaseUrl() + "/registerdevice");
        public static final String saveAuditAnswersEndpoint;
        public static final String savePatrolDetailsEndpoint;
        public static final String savePolDetailsEndpoint;
        public static final String saveSurveyAnswersEndpoint;
        public static final String servicesStatusEndpoint;
        public static final String signOffSurveySubmissionEndpoint;
        public static final String surveyFetchAssociatedTagsEndpoint;
        public static final String surveyFetchQuestionsEndpoint;
        public static final String surveyFetchUpdatesEndpoint;
        public static final String surveyQuestionsEndpoint;
        public static final String tagFullScheduleEndpoint;
        public static final String translateStringsEndpoint;
        public static final String updatePushTokenEndpoint;
        public static final String validateQrEndpoint;

        static {
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.getApiBaseUrl());
            sb.append("/app_update/env/");
            // PRODUCTION gives "live"; both other environments give "dev".
            String str = AppConfig.environment == Environment2.PRODUCTION ? "live" : AppConfig.environment == Environment2.DEV_TESTING ? "dev" : "dev";
            sb.append(str);
            appUpdateEndpoint = sb.toString();
            surveyQuestionsEndpoint = (AppConfig.getApiBaseUrl() + "/getSurveyQuestionsByID");
            auditQuestionsEndpoint = (AppConfig.getApiBaseUrl() + "/getAuditQuestionsByID");
            pocFullScheduleEndpoint = (AppConfig.getApiBaseUrl() + "/pocFullSchedule");
            servicesStatusEndpoint = (AppConfig.getApiBaseUrl() + "/getServicesStatus");
            popPointsEndpoint = (AppConfig.getApiBaseUrl() + "/popPoints");
            fetchAssignedTagsEndpoint = (AppConfig.getApiBaseUrl() + "/fetchAssignedTags");
            translateStringsEndpoint = (AppConfig.getApiBaseUrl() + "/getTranslateStrings");
            appVersionUpdateEndpoint = (AppConfig.getApiBaseUrl() + "/appVersionUpdate");
            saveSurveyAnswersEndpoint = (AppConfig.getApiBaseUrl() + "/saveSurveyAnswers");
            StringBuilder sb2 = new StringBuilder();
            // The QR validation URL uses its own base with a /sampleco path instead of
            // getApiBaseUrl. It still goes through host, so the override applies to it too.
            // DEV_TESTING and DEVELOPMENT share the same base here.
            sb2.append(host(AppConfig.environment == Environment2.PRODUCTION ? "https://apps.sampleco.example/sampleco" : AppConfig.environment == Environment2.DEV_TESTING ? "https://dev-apps.sampleco.example/sampleco" : "https://dev-apps.sampleco.example/sampleco"));
            sb2.append("/validateQR");
            validateQrEndpoint = sb2.toString();
            auditListsEndpoint = (AppConfig.getApiBaseUrl() + "/getAuditLists");
            saveAuditAnswersEndpoint = (AppConfig.getApiBaseUrl() + "/saveAuditAnswers");
            savePolDetailsEndpoint = (AppConfig.getApiBaseUrl() + "/savePOLDetails");
            endPolShiftEndpoint = (AppConfig.getApiBaseUrl() + "/endPOLShift");
            savePatrolDetailsEndpoint = (AppConfig.getApiBaseUrl() + "/savePatrolDetails");
            updatePushTokenEndpoint = (AppConfig.getApiBaseUrl() + "/updatePushToken");
            joinNotificationChannelEndpoint = (AppConfig.getApiBaseUrl() + "/JoinNotificationChannel");
            channelDetailsEndpoint = (AppConfig.getApiBaseUrl() + "/getChannelDetails");
            notificationDetailsEndpoint = (AppConfig.getApiBaseUrl() + "/getNotificationDetails");
            deleteNotificationEndpoint = (AppConfig.getApiBaseUrl() + "/deleteNotification");
            tagFullScheduleEndpoint = (AppConfig.getApiBaseUrl() + "/tagFullSchedule");
            signOffSurveySubmissionEndpoint = (AppConfig.getApiBaseUrl() + "/signOffSurveySubmission");
            auditFetchQuestionsEndpoint = (AppConfig.getApiBaseUrl() + "/Audit/fetch/Questions");
            auditFetchUpdatesEndpoint = (AppConfig.getApiBaseUrl() + "/Audit/fetch/Updates");
            auditFetchAssociatedTagsEndpoint = (AppConfig.getApiBaseUrl() + "/Audit/fetch/AssociatedTags");
            surveyFetchQuestionsEndpoint = (AppConfig.getApiBaseUrl() + "/survey/fetch/Questions");
            surveyFetchUpdatesEndpoint = (AppConfig.getApiBaseUrl() + "/survey/fetch/Updates");
            surveyFetchAssociatedTagsEndpoint = (AppConfig.getApiBaseUrl() + "/survey/fetch/AssociatedTags");
            officeDetailsEndpoint = (AppConfig.getApiBaseUrl() + "/getOfficeDetails");
        }
    }

    /**
     * Only PRODUCTION and DEV_TESTING are tested explicitly. Any other value takes the last branch
     * of each choice in getApiBaseUrl and Endpoints.
     */
    public enum Environment2 {
        DEVELOPMENT,
        DEV_TESTING,
        PRODUCTION
    }

    /**
     * Feeds only getEnvironmentLabel; the restricted values change the label but no URL.
     */
    public enum ServerStatus {
        DEVELOPMENT,
        DEV_RESTRICTED,
        PRODUCTION,
        PROD_RESTRICTED
    }
}
