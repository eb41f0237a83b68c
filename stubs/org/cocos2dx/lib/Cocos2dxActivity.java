// Stand-in for the Cocos2d-x engine's activity: the engine and its renderer are not rebuilt here.
package org.cocos2dx.lib;

public class Cocos2dxActivity extends android.app.Activity {
}
