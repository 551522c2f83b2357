/*
 * Keeps the bottom-navigation tab list, a shared static list of TabItem filled from a server
 * reply, a copy saved in app file storage, or a bundled asset. fetchNavigationConfig first loads
 * the local copy so tabs exist at once, then asks the server. A good reply is cached whole in
 * SpUtils and its navigation_list is saved to file; when the request fails, the cached reply is
 * applied instead. All parsing goes through TabItem.parseList, which clears and refills tabItems
 * in place, keeps only unforbidden items and sorts them by index, so most methods hand back that
 * same list object.
 */
package app.dialog;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabIndexManager {

    /**
     * Shared by all callers and refilled in place by parseList, so a held reference sees later
     * reloads.
     */
    public static List<TabIndexManager.TabItem> tabItems = new ArrayList<>();

    /**
     * Guards against overlapping fetches. It is cleared only after a reply whose code is not 1, an
     * exception while handling a reply, or an error with nothing cached, so after a config has
     * been applied it stays set and later calls return at once.
     */
    private static AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * 从服务器端请求配置,写入缓存
     */
    public static void fetchNavigationConfig() {

        if (isLoading.get()) {
            return;
        }

        //从本地缓存中加载
        loadLocalConfig();

        //发起请求
        isLoading.set(true);
        RetrofitHttpManager.post("http://api.example/navigation_config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onError(ApiException e) {

                        Logger.debug("requestTabIndexConfig",
                                "OnFailed---------------isLoading.get()="+isLoading.get());
                        // With no reply, the last full response cached in SpUtils is applied
                        // instead; isLoading is cleared only when no cached response exists.
                        if (!applyConfig(null)) {
                            isLoading.set(false);
                        }
                    }

                    public void handleResponse(String s) {
                        Logger.debug("requestTabIndexConfig OnSucceed", s);
                        try {
                            JSONObject json = new JSONObject(s);
                            // Only code 1 counts as success; a missing code reads as -1.
                            if (json.optInt("code", -1)==1){
                                applyConfig(json);
                            } else {
                                isLoading.set(false);
                            }
                        } catch (Exception e) {
                            isLoading.set(false);
                            e.printStackTrace();
                            Logger.debug("requestTabIndexConfig", "Exception e="+e.getMessage());
                        }
                    }
                });
    }

    /**
     * With a JSON reply, it stores that reply under SpUtils "tab_config"/"config"; with null, it
     * reads that entry back. It returns false only when it has no JSON at all, and returns true
     * even if data or navigation_list is missing and nothing is parsed.
     */
    private static boolean applyConfig(JSONObject json) {
        //检查配置数据
        try {
            if (json == null) {
                String jsonString = SpUtils.getString("tab_config", "config", "");
                if (StringUtils.isNotEmpty(jsonString)) {
                    json = new JSONObject(jsonString);
                }
            } else {
                SpUtils.putString("tab_config", "config", json.toString());
            }
        } catch(Exception e) { }

        if (json == null) {
            return false;
        }

        //解析生成配置
        try {
            JSONArray nav = json.optJSONObject("data").getJSONArray("navigation_list");
            // An empty navigation_list leaves both the saved file and tabItems untouched.
            if (nav.length()> 0) {
                saveLocalConfig(nav.toString());
                toTabItems(nav);
            }
        } catch(Exception e) {}

        return true;
    }

    /**
     * 重置配置
     */
    public static List<TabItem> toTabItems(JSONArray array) {
        return TabItem.parseList(array);
    }

    /**
     * 保存配置
     */
    public static void saveLocalConfig(String arrayString) {
        try {
            Logger.debug("TabIndexManager", "saveLocalSettings: "+arrayString);
            // The text goes to a .tmp file first, then the old file is deleted and the temp file
            // renamed in its place. While the real file is missing, loadLocalConfig falls back to
            // the bundled asset.
            File tmpFile = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt.tmp");
            FileUtils.writeString(tmpFile, arrayString, false);
            File file = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
            FileUtils.delete(file);
            tmpFile.renameTo(file);
        } catch(Exception e) {
        }
    }

    /**
     * 加载本地配置
     */
    public static List<TabItem> loadLocalConfig() {
        // A missing file or bad JSON drops through to the asset below. A file holding an empty
        // array instead returns the current tabItems unchanged.
        try {
            File file = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
            String arrayString = FileUtils.readString(file);
            Logger.debug("TabIndexManager", "preloadLocalSettings: "+arrayString);

            return TabItem.parseList(new JSONArray(arrayString));
        } catch(Exception e) {}


        StringBuilder sb = new StringBuilder();
        try {
            InputStream tx = BaseApplication.getContext().getAssets().open("maintabs.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(tx, "UTF-8"));
            String line = null;

            // Lines are joined without separators, which JSON text does not need.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<TabItem> items = null;
        try {
            items = TabItem.parseList(new JSONArray(sb.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            // If the asset is not valid JSON either, the shared list is returned as it stands.
            items = tabItems;
        }

        return items;
    }

    /**
     * Returns the shared list when it already has items; otherwise it reloads from file or asset
     * and stores the result back.
     */
    public static List<TabIndexManager.TabItem> getTabItems() {
        List<TabItem> items = tabItems;
        if (items!=null && items.size()!=0) {
            Logger.debug("requestTabIndexConfig", "getIndexSettingsList.size = "+
                    TabIndexManager.tabItems.size());
            return TabIndexManager.tabItems;
        }

        TabIndexManager.tabItems = loadLocalConfig();
        return TabIndexManager.tabItems;
    }

    /**
     * One navigation tab as read from the server or the saved config; ordering compares index
     * only.
     */
    public static class TabItem implements Comparable {
        public int index = -1;
        public int forbid = 0;//1=屏蔽，0=激活
        public String key;
        public String name;
        public String selectedIcon;
        public String unselectedIcon;

        @Override
        public int compareTo(Object o) {
            return this.compareByIndex((TabItem)o);
        }

        public static List<TabItem> parseList(JSONArray array) {
            try {
                if (array==null || array.length()<= 0) {
                    return TabIndexManager.tabItems;
                }
                // Clearing happens before the loop, so an exception midway leaves only the items
                // read so far, which are still sorted and returned.
                TabIndexManager.tabItems.clear();
                for (int i = 0;i < array.length(); i++) {
                    TabItem item = new TabItem();
                    // optInt gives 0 for a missing field, so an item without index sorts as 0 and
                    // one without forbid is shown.
                    item.index = array.getJSONObject(i).optInt("index");
                    item.forbid = array.getJSONObject(i).optInt("forbid");
                    item.key = array.getJSONObject(i).optString("navigation_key");
                    item.name = array.getJSONObject(i).optString("navigation_name");
                    item.selectedIcon = array.getJSONObject(i).optString("selectedRes");
                    item.unselectedIcon = array.getJSONObject(i).optString("unSelectedRes");

                    //可显示, 加入配置列表
                    if (item.forbid == 0) {
                        TabIndexManager.tabItems.add(item);
                    }
                }
                Logger.debug("requestTabIndexConfig", "indexSettingsList.size = "+
                        TabIndexManager.tabItems.size());
            } catch (Exception e) {

            }

            // Sorts ascending by index: items with index 2, 0 and 1 come out as 0, 1, 2.
            Collections.sort(TabIndexManager.tabItems);

            return TabIndexManager.tabItems;
        }


        /**
         * Negative when this item has the lower index, zero when equal, positive otherwise.
         */
        public int compareByIndex(TabItem other) {
            int otherIndex = other.index;
            int index = this.index;
            return index-otherIndex;
        }
    }
}
