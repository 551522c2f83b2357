/*
 * Holds static layout ids for the loading, failed and finished load-more footers, plus public
 * per-instance state, mode and flag ints.
 */
package app.dialog;

import com.lannevel.box.R;

public class LoadMoreConfig {
    //auto load more
    private static int loadingLayoutId = R.layout.auto_loadmore_loading;
    private static int loadFailedLayoutId = R.layout.auto_loadmore_load_failed;
    private static int loadFinishLayoutId = R.layout.auto_loadmore_load_finish;
    public int loadMoreState;
    public int loadMoreMode;
    public int loadMoreFlag;
}
