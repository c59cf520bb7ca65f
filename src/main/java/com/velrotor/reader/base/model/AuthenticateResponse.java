package com.velrotor.reader.base.model;

import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AuthenticateResponse implements Serializable {

    private static final long serialVersionUID = 2958425402147064999L;

    private static final String TAG = "AuthenticateResponse";

    // Keys used to parse the JSON
    private static final String ERROR = "error";
    private static final String MESSAGE = "message";
    private static final String REASON = "reason";
    private static final String USER_DATA = "user_data";
    private static final String ACCESS_TYPE = "access_type";
    private static final String USER_ID = "user_id";
    private static final String USER_ID_TYPE = "user_id_type";
    private static final String USER_ID_FIELDS = "user_id_fields";
    private static final String URLS = "urls";
    private static final String TEASER = "teaser";
    private static final String BACKDROP = "backdrop";
    private static final String BACKDROP_WEBP_SMALL = "backdrop_1024webp";
    private static final String BACKDROP_WEBP_LARGE = "backdrop_2048webp";
    private static final String BACKDROP_JPG_LARGE = "backdrop_1536jpg";
    private static final String VECTOR = "vector";
    private static final String ARCHIVE = "archive";
    
    // Placeholder for the page number in urls
    public static final String PAGE = "[PAGE]";

    // Null by default, so a missing key keeps the default value
    private String mError = null;
    private String mMessage = null;
    private String mReason = null;
    private JSONObject mJsonObject = null;
    
    private String mTeaser = null;
    private String mBackdrop = null;
    private String mBackdropWebpSmall = null;
    private String mBackdropWebpLarge = null;
    private String mBackdropJpgLarge = null;
    private String mVector = null;
    private String mArchive = null;
        
    
    // Whether the user is authorized; false unless set
    private boolean mAuthorized;
    
    /**
     * This constructor parses the JSON auth response from the server
     * @param authString The string from the server
     * @throws IOException 
     */
    public AuthenticateResponse(String authString) throws IOException {
        // A JSONException from any read leaves the fields parsed so far in place and records the
        // failure as the error.
        try {
            // Stores the parsed object before any field is read, so getJsonObject returns it even
            // when later steps fail. If the string itself fails to parse, it stays null.
            JSONObject jsonObject = mJsonObject = new JSONObject(authString);
            L.d(TAG, "Auth response: " + jsonObject.toString());
            // optString with a null fallback keeps a missing key as null. isSuccessful depends on
            // this, because an absent "error" key means success.
            mError = jsonObject.optString(ERROR, null);
            mMessage = jsonObject.optString(MESSAGE, null);
            mReason = jsonObject.optString(REASON, null);
            JSONObject urls = jsonObject.optJSONObject(URLS);
            // Without a "urls" object, every url getter returns null.
            if (urls != null) {
                mTeaser = urls.optString(TEASER, null);
                mBackdrop = urls.optString(BACKDROP, null);
                mBackdropWebpSmall = urls.optString(BACKDROP_WEBP_SMALL, null);
                mBackdropWebpLarge = urls.optString(BACKDROP_WEBP_LARGE, null);
                mBackdropJpgLarge = urls.optString(BACKDROP_JPG_LARGE, null);
                mVector = urls.optString(VECTOR, null);
                mArchive = urls.optString(ARCHIVE, null);
            }

            JSONObject userData = jsonObject.optJSONObject(USER_DATA);
            if (userData != null) {
                // When user_data is present, its access_type replaces the top-level reason. If
                // access_type is missing, the earlier reason is kept. For example, reason "x" with
                // user_data {} still gives "x".
                mReason = userData.optString(ACCESS_TYPE, mReason);
            }

            // Runs even when user_data is absent, so a null is passed to setUserData in that case.
            UserPreferences.Companion.instance().setUserData(userData);

            // The user id, its type and the tracker resets are written only when no error key was
            // present.
            if (isSuccessful()) {
                String userIdType = jsonObject.optString(USER_ID_TYPE,
                        UserPreferences.Companion.instance().getCLIENT_TYPE());
                UserPreferences.Companion.instance().setUserIdType(userIdType);

                JSONArray userIdFields = jsonObject.optJSONArray(USER_ID_FIELDS);
                // Only the first entry of user_id_fields is stored. An empty or missing array
                // leaves the stored value unchanged.
                if (userIdFields != null && userIdFields.length() > 0) {
                    String userIdData = userIdFields.optString(0);
                    UserPreferences.Companion.instance().setUserIdData(userIdData);
                    // When user_id_fields has entries, trackers are reinitialized here and again
                    // after the user id is set, so twice per response.
                    for (AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
                        tracker.reinitialize();
                    }
                }

                // A missing user_id is stored as an empty string, not null, which overwrites any
                // earlier id.
                String userId = jsonObject.optString(USER_ID, "");
                UserPreferences.Companion.instance().setUserId(userId);
                for (AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
                    tracker.reinitialize();
                }

            }

        } catch (JSONException e) {
            L.e(TAG, "JSONException: " + e.getMessage(), e);
            L.e(TAG, "JSON data was : " + authString);
            // String.valueOf turns a null message into the text "null", so a parse failure is
            // never reported as successful.
            mError = String.valueOf(e.getMessage());
        }
    }

    /**
     * This constructor is used when you need to create a "dummy" auth object
     * with some custom error for the handling class to deal with
     * @param error The error to display
     * @param message The message to display
     * @param reason The reasoning that can either be an error key or access type key
     */
    public AuthenticateResponse(String error, String message, String reason) {
        // Nothing is parsed here. The urls and the JSON object stay null, and isSuccessful is true
        // only if error is null.
        mError = error;
        mMessage = message;
        mReason = reason;
    }
    
    /**
     * Returns true if the server reported no error.
     */
    public boolean isSuccessful() {
        return mError == null;
    }
    
    /** Returns the teaser url, or null */
    public final String getTeaser() {
        return mTeaser;       
    }

    /** Returns the backdrop url, or null */
    public final String getBackdrop() {
        // Falls back to the normal backdrop when the large JPG is absent, even if large images are
        // requested.
        if (Screen.useLargeJpg() && mBackdropJpgLarge != null) {
            // We were asked for a large image, let's do that
            return mBackdropJpgLarge;
        } else {
            // Didn't ask for large image, or no large image was provided, so using normal
            return mBackdrop;
        }
    }

    /** Returns the WebP backdrop url, or null */
    public final String getWebpBackdrop() {
        // Returns null whenever WebP is off, even if WebP urls were sent. The small WebP is used
        // when the large one is absent or not requested.
        if(Screen.useWebP()) {
            if (mBackdropWebpLarge != null && Screen.useLargeWebP()) {
                // We were asked for a large image, let's do that
                return mBackdropWebpLarge;
            } else if (mBackdropWebpSmall != null) {
                // Didn't ask for large image, or no large image was provided, so using normal
                return mBackdropWebpSmall;
            }
        }
        return null;
    }

    /** Returns the JSON object that is represents this authentication response */
    public final JSONObject getJsonObject() {
        return mJsonObject;
    }

    /** Returns the vector url, or null */
    public final String getVector() {
        return mVector;
    }

    /** Returns the archive url, or null */
    public final String getArchive() {
        return mArchive;
    }
    
    /** Error as seen in the auth response */
    public final String getError() {
        return mError;
    }
    
    /** Message from the auth, if any, can be null */
    public final String getMessage() {
        return mMessage;
    }
    
    /** Reasoning behind the error OR a string representing an access type */
    public String getReason() {
        return mReason;
    }

    /**
     * Nothing in this class sets this flag, so it stays false until a caller sets it.
     */
    public void setAuthorized(boolean authorized) {
        mAuthorized = authorized;
    }

    public boolean isAuthorized() {
        return mAuthorized;
    }
}
