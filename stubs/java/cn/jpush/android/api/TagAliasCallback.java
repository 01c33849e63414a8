// Stand-in for the JPush Android client's TagAliasCallback (cn.jpush.android.api): the answer to an alias or tag setting.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    // responseCode 0 为成功
    void gotResult(int responseCode, String alias, Set<String> tags);
}
