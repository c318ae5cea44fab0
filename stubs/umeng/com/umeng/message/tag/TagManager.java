// Stand-in for Umeng push's TagManager: written from this app's calls. Tags are kept in memory
// (empty names are skipped) and the result is reported straight back to the callback.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    private final Set<String> tags = new LinkedHashSet<>();

    /**
     * Reports at once on the caller's thread; Umeng answers after a server request.
     */
    public void addTags(TCallBack callBack, String... names) {
        synchronized (tags) {
            for (String name : names) {
                if (name != null && !name.isEmpty()) tags.add(name);
            }
        }
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result("ok", ""));
    }

    public void deleteTags(TCallBack callBack, String... names) {
        synchronized (tags) {
            for (String name : names) tags.remove(name);
        }
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result("ok", ""));
    }

    public void getTags(TagListCallBack callBack) {
        List<String> list;
        synchronized (tags) {
            list = new ArrayList<>(tags);
        }
        if (callBack != null) callBack.onMessage(true, list);
    }
}
