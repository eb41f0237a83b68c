/*
 * Connects a Lua game to the Facebook SDK for login, fetching the user id, logout and sharing. A
 * single CallbackManager, created in the constructor, receives the activity results forwarded
 * through onActivityResult and dispatches them to the login and share callbacks registered on it.
 * Login, share and logout work is posted to the UI thread. State kept across calls: lastUid caches
 * the user id (null when logged out), m_loginInited keeps the login callback from being registered
 * twice, and luaCallback names the Lua function that gets the id. luaCallback must be set through
 * changeConfigs before the profile request completes, or the id is cached without reaching Lua.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class PluginFacebook implements InterfacePlugin {
    private static final String LOG_TAG = "SocialFacebook";

    /**
     * Shared by login and share; the host activity must pass its results to onActivityResult for
     * either flow to finish.
     */
    private CallbackManager callbackManager;
    private Activity mContext;
    private boolean m_loginInited = false;
    /**
     * loginToFacebook skips the profile request when a token exists and this is set, and
     * logoutFacebook does nothing while it is null.
     */
    private String lastUid = null;
    /**
     * Request code given to registerCallback for share dialogs; it starts at 0 and every share
     * outcome sets it back to 0.
     */
    private int lastRequestCode = 0;
    /**
     * Lua function id; 0 means none, so a fetched id is only cached and not delivered.
     */
    private int luaCallback = 0;
    private boolean m_bNeedPublish = false;

    public PluginFacebook(Activity activity)
    {
        mContext = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds link content when "link" is present, otherwise photo content decoded from the file
     * path in "picture"; if the dialog cannot show that and "backLink" exists, it shares backLink
     * instead. Share outcomes only reset lastRequestCode and are not reported to Lua.
     */
    void shareToFacebook(final Bundle requestInfos)
    {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareContent shareContent;
                if (requestInfos.getString("link") != null)
                {
                    //share link
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    builder.setContentUrl(Uri.parse(requestInfos.getString("link")));
                    shareContent = builder.build();
                }else
                {
                    //share picture
                    Bitmap image = BitmapFactory.decodeFile(requestInfos.getString("picture"));
                    SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    builder.addPhoto(photo);
                    shareContent = builder.build();
                }

                ShareDialog shareDialog = new ShareDialog(mContext);
                if (!(shareDialog.canShow(shareContent)) && requestInfos.getString("backLink") != null)
                {
                    //check back link
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    builder.setContentUrl(Uri.parse(requestInfos.getString("backLink")));
                    shareContent = builder.build();
                }
                // Each share creates a new dialog and registers its callback on the shared
                // callbackManager.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        lastRequestCode = 0;
                    }

                    @Override
                    public void onCancel() {
                        lastRequestCode = 0;
                    }

                    @Override
                    public void onError(FacebookException e) {
                        lastRequestCode = 0;
                        Log.e(LOG_TAG, e.toString(), e);
                    }
                }, lastRequestCode);
                shareDialog.show(shareContent);
            }
        });
    }

    /**
     * Requests the /me profile with the current token; on success it caches the id in lastUid and
     * passes it to Lua if luaCallback is set, and on error it only logs the message.
     */
    private void doAfterRequest()
    {
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accesstoken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me,GraphResponse response) {
                        if (response.getError() != null) {
                            Log.e(LOG_TAG, response.getError().getErrorMessage());
                        } else {
                            lastUid = me.optString("id");
                            if (luaCallback != 0)
                            {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, lastUid);
                            }
                        }
                    }
        });
        Bundle parameters = request.getParameters();
        parameters.putString("fields", "id,name,email,picture");
        request.executeAsync();
    }

    /**
     * Registers the login callback on the first call only, then opens the login UI when no token
     * exists, or fetches the profile when a token exists but no id is cached; with both a token
     * and a cached id it does nothing.
     */
    void loginToFacebook()
    {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> permissionsList = new ArrayList<String>();
                permissionsList.add("public_profile");
                permissionsList.add("user_friends");
                permissionsList.add("email");
                // The three permissions become an unmodifiable set for logInWithReadPermissions.
                Set<String> permissions = Collections.unmodifiableSet(new HashSet<String>(permissionsList));
                AccessToken accesstoken = AccessToken.getCurrentAccessToken();
                if (!m_loginInited)
                {
                    m_loginInited = true;
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // A successful login continues to the profile request, which is where
                            // the id reaches Lua.
                            doAfterRequest();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error only clear lastUid; Lua receives nothing in either
                            // case.
                            lastUid = null;
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.e(LOG_TAG, e.toString(), e);
                            lastUid = null;
                        }
                    });
                }
                if (accesstoken == null)
                {
                    LoginManager.getInstance().logInWithReadPermissions(mContext, permissions);
                }
                else
                {
                    if (lastUid == null)
                    {
                        doAfterRequest();
                    }
                }
            }
        });
    }

    /**
     * Runs only while an id is cached; it clears the id on the UI thread and logs out of the SDK
     * when a token is present.
     */
    void logoutFacebook()
    {
        if (lastUid != null)
        {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastUid = null;
                    AccessToken accesstoken = AccessToken.getCurrentAccessToken();
                    if (accesstoken != null)
                    {
                        LoginManager.getInstance().logOut();
                    }
                }
            });
        }
    }

    /**
     * Releases the previously held Lua function before storing the new one, so a replaced callback
     * is released once; a callback of 0 turns delivery off. needPublish changes only when the key
     * is present in configs.
     */
    public void changeConfigs(int callback, JSONObject configs)
    {
        if (luaCallback != 0)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
        }
        luaCallback = callback;
        if (configs.has("needPublish"))
        {
            m_bNeedPublish = configs.optBoolean("needPublish");
        }
    }
}
