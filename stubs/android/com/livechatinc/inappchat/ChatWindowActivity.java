// Stand-in for LiveChat's in-app chat window, which no public registry serves: a plain activity the app
// starts with the chat extras (KEY_GROUP_ID, KEY_LICENCE_NUMBER, KEY_VISITOR_NAME); it holds no chat.
package com.livechatinc.inappchat;

import android.app.Activity;

/**
 * Reads no extras.
 */
public class ChatWindowActivity extends Activity {
}
