package com.fenrivel.inspector.util;

/**
 * Declares all the constants used in the inspector application.
 * Contains: - intents constants (used to pass intent extras)
 * 		- iCode barcode reader constants
 * 		- top bar navigation buttons constants
 *		- constants for parsed of stored JSON objects 
 *
 */
public final class Constants {

	// tags for logging data
	public static final String LOG_TAG = "android";

	// used to send intent to the broadcast receiver for logout confirmation 
	public static final String INTENT_ACTION_LOGOUT = "com.fenrivel.inspector.activities.ACTION_LOGOUT";
	
	/**
	 * Shares its prefix with INTENT_ACTION_LOGOUT but is a different string, so a receiver
	 * filtering on one action never receives the other.
	 */
	public static final String SYNCHRONIZE_BROADCAST = "com.fenrivel.inspector.activities";
	
	public static final String DEVICE_NAME = "mobile_Android";

	
	// define the fonts used in activities
	public static final String FONT_TITLE = "fonts/Interstate-Light.otf";
	public static final String FONT_TITLE_BOLD = "fonts/Interstate-Regular.ttf";

	
	//  === 	constants for error handling
	// responses from login authentication
	public static final String LOGIN_ERROR_SYSTEM_FAILED = "SYSTEM_FAILED";
	/**
	 * These values must equal the text of the login responses; only the constant names are free to
	 * change.
	 */
	public static final String LOGIN_ERROR_WRONG_ACCOUNT = "WRONG_ACCOUNT";
	public static final String LOGIN_ERROR_REQUEST_FAILED = "REQUEST_FAILED";
	public static final String LOGIN_FLAG = "login";
	
	public static final String NO_CODE = "NO_CODE";	

	public static final String VALIDATED_DATA_EMPTY = "VALIDATED_DATA_EMPTY";
	public static final String SAVE_FEEDBACK_EXCEPTION = "SAVE_FEEDBACK_EXCEPTION";
	public static final String SAVE_FEEDBACK_ERROR = "SAVE_FEEDBACK_ERROR";
	public static final String SECURITY_QUESTION_MISMATCH = "SECURITY_QUESTION_MISMATCH";
	public static final String MISMATCH_ADDRESS = "MISMATCH_ADDRESS";

	// localized iCode errors
	public static final String ICODE_NOT_FOUND = "ICODE_NOT_FOUND";
	/**
	 * Each array groups several server error codes under one localized message. "INVALID_DATA"
	 * sits in both DATA_ERROR and FEEDBACK_DATA_ERROR, so which group it lands in depends on which
	 * array a caller checks first.
	 */
	public static final String[] DATA_ERROR = {"INVALID_DATA", "ICODE_BLANK", "INVALID_CHARS", "INVALID_LENGTH", "VALIDATE_ICODE_ERROR"}; 
	public static final String[] USER_NOT_FOUND = {"INVALID_SESSION_ID", "SESSION_NOT_FOUND", "INVALID_USER"};
	public static final String[] ICODE_NOT_AVAILABLE = {"ICODE_CANCELED", "ICODE_REPORTED", "POSITIVE_WITHOUT_RECEIPTDATE_ACTUAL", "NEGATIVE_ICODE", "NOTREACHED_ICODE", "DONT_KNOW_ICODE", "FAULTY_ICODE", "ICODE_NEUTRAL_SUSPENSION","ICODE_NEUTRAL_INACTIVE", "ICODE_NEUTRAL", "ICODE_CLOSED"};
	public static final String[] ICODE_SURVEY_NOT_FOUND = {"SPOOLSURVEY_NOT_FOUND", "SURVEY_NOT_FOUND"};
	
	public static final String[] FEEDBACK_DATA_ERROR = {"INVALID_DATA", "INVALID_RECEIPT_DATE", "RECEIPT_DATE_BLANK", "INVALID_RECEIPT_TIME", "SECURITY_QUESTION_BLANK", "FEEDBACK_EMPTY", "SURVEY_ANSWER_EMPTY"};

	/**
	 * Stored as the string "0", so it must be compared with equals() against a string value, never
	 * with an int 0.
	 */
	public static final String SURVEY_ACTIVE_AND_NOT_INTERVIEW_VAL = "0";
	
	// === constants used for the parsed data when an icode is scanned
	// keys for accesing the values of the parsed JSON data
	public static final String ANSWER_VALUE = "ap_value";
	public static final String ANSWER_ID = "ap_id";
	public static final String ANSWER_POOL_QS_ID = "question_pool_qs_id";
	public static final String QUESTION_ID = "qs_id";
	public static final String QUESTION_TYPE = "qs_an_type";
	public static final String QUESTION_DESCRIPTION = "qs_descr";
	public static final String QUESTION_VALUE = "qs_value";
	public static final String QUESTION_OPTIONAL = "qt_optional";
	public static final String QUESTION_PARENT_ANSWER = "qt_parent_answer";
	
	/**
	 * "an_value" differs from ANSWER_VALUE's "ap_value" by one letter; they are separate keys.
	 */
	public static final String ANSWER_SELECTED_VALUE = "an_value";
	
	// constants for the question type
	public static final String QUESTION_TYPE_MULTI_SEL = "MULTI_SEL";
	public static final String QUESTION_TYPE_SINGLE_SEL = "SINGLE_SEL";
	public static final String QUESTION_TYPE_SELECTBOX = "SELECTBOX";
	public static final String QUESTION_TYPE_TEXT = "TEXT";
	
	// Top-menu items' IDs
	public static final Integer TAB_SURVEY = 0;
	/**
	 * These IDs are boxed Integers. == between boxed values holds for 0 to 2 only because they lie
	 * in Integer's cached range; equals() holds everywhere.
	 */
	public static final Integer TAB_NEWS = 1;
	public static final Integer TAB_SETTINGS = 2;

	// class name keys of the tab group activities
	public static final String SURVEY_GROUP_ACTIVITY_CLASS_NAME_KEY = "survey_activity_name";
	public static final String NEWS_GROUP_ACTIVITY_CLASS_NAME_KEY = "news_activity_name";
	public static final String SETTINGS_GROUP_ACTIVITY_CLASS_NAME_KEY = "settings_activity_name";

	// survey list key
	public static final String SURVEY_LIST_KEY = "surver_list";

	public static final String DATA_KEY = "data";
	public static final String FEEDBACK_KEY = "feedback";
	public static final String FEEDBACK_UNDEFINED = "FEEDBACK_UNDEFINED";
	
	public static final String PAGE = "page";
	public static final String NEXT = "next";
	public static final String CURRENT_TAB = "current_tab";
	
	/*------------------------ begin survey operation keys ------------------------*/
	// keys for the data objects of the users object
	public static final String USER_DATA_KEY = "user";
	/**
	 * USER_INFO_USERNAME, USER_INFO_BONUS, FIRST_NAME, LAST_NAME and USER_INFO_SESSION_ID are also
	 * the preference keys in ExPreferences; changing a value strands data already saved under the
	 * old key.
	 */
	public static final String USER_INFO_USERNAME = "username";
	public static final String USER_INFO_PASSWORD = "password";
	public static final String USER_INFO_BONUS = "a_bonus";
	public static final String FIRST_NAME = "a_firstname";
	public static final String LAST_NAME = "a_lastname";

	/**
	 * An empty or missing value under this key is what ExPreferences.isAuthenticated() reads as
	 * logged out.
	 */
	public static final String USER_INFO_SESSION_ID = "session_id";

	public static final String ICODE_KEY = "icode";
	public static final String ACTION = "action";
	public static final String ICODE_ERROR = "error";
	
	// acceding a value from operation object type: Main 
	public static final String OPERATION_KEY = "operations";
	/**
	 * Two different key texts, "operation_id" and "id"; they are not interchangeable.
	 */
	public static final String POST_OPERATION_ID_KEY = "operation_id";
	public static final String OPERATION_ID_KEY = "id";
	public static final String SURVEY_OPERATION_TYPE_KEY = "type";

	// surveys keys
	public static final String SURVEY_TITLE_KEY = "title";
	public static final String SURVEY_DESCRIPTION_KEY = "description";
	public static final String SURVEY_CODE_TYPE_KEY = "code_type";
	public static final String SURVEY_CODE_FORMAT_KEY = "code_format";
	public static final String SURVEY_CODE_DATA_KEY = "code_data";
	public static final String SURVEY_BONUS_KEY = "bonus";
	public static final String SURVEY_URL_KEY = "survey_url";
	
	// key for the device name
	public static final String DEVICE_NAME_KEY = "device_name";

	public static final String SUCCESS_FLAG = "success";
	
	/*---------------Server-side keys--------------------*/

	public static final String DATE = "date";
	public static final String ACTIVITIES = "activities";
	public static final String TOTAL = "total";
	public static final String ACTIVITY = "activity";
	public static final String CENTS = "cents";
	public static final String ADD_POINT = "added_points";
	public static final String SOURCE = "source";
	public static final String CURRENT_POINT = "current_points";
	public static final String RESULT = "result";
	/**
	 * JSON keys are case-sensitive, so the capital A must stay.
	 */
	public static final String ANSWER = "Answer";
	/*---------------Server-side keys--------------------*/

	// max length of an ICODE
	public static final int ICODE_LENGTH = 7;
	// iCode questionnaire success and error tags
	public static final String ICODE_STATUS = "status";	
	public static final String ICODE_QUESTION = "question";	
	
	// define some barcode reading constants
	public final static Integer QR_CODE_SCAN_REQUEST = 1;

	// some navigation results and values related to the splashscreen
	public final static int ICODE_SCREEN_ACTIVITY = 1001;
	public final static int SPLASH_SCREEN_INTERVAL = 1000;

}
