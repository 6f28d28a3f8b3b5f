// Stand-in for the JPush Android client's TagAliasCallback (cn.jpush.android.api), which is not
// served: the answer to JPushInterface.setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 when the service took the tags, otherwise an error code
     * @param alias        the alias (none is set by this app: null)
     * @param tags         the tags the service now holds for the app
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
