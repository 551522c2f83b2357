/*
 * Pages ZB tasks into a RecyclerView through ZBTaskLoader, a PagedDataLoader that builds each POST
 * request and parses its reply, while the fragment decides when to load and which state view to
 * show. Loads start in loadFirstPage, on open and on a tap on the empty view, and in loadMore, on
 * reaching the list end and on a tap on the failed footer. Every result returns through the
 * listener to onPageLoaded, which sets noMore and picks the empty text or one footer. The loader's
 * onPageMerged refreshes ZBListAdapter, which is handed the loader itself.
 */
package com.calbeto.wzking.home.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EndlessScrollListener;
import app.dialog.Logger;
import app.dialog.PagedDataLoader;
import app.dialog.PagedLoadListener;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.request.PostRequest;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.ZBTaskEntry;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The full list of ZB tasks, loaded a page at a time: the first page on open, the next one each
 * time the list is scrolled to its end, until a page comes back short.
 */
public class ZBListFragment extends Fragment {

    private static final String TAG = "ZBListFragment";
    private static final String ZB_TASK_LIST_URL = "http://api.example/tasks/zb_task_list";

    private ZBTaskLoader loader;
    private ZBListAdapter adapter;
    private TextView emptyView;
    private View loadingFooter;
    private View failedFooter;
    private View finishFooter;
    /**
     * Set when a page brings fewer than pageSize items; it blocks loadMore until loadFirstPage
     * resets it.
     */
    private boolean noMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zb_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.zb_recycler);
        emptyView = rootView.findViewById(R.id.zb_empty);
        loadingFooter = rootView.findViewById(R.id.zb_footer_loading);
        failedFooter = rootView.findViewById(R.id.zb_footer_failed);
        finishFooter = rootView.findViewById(R.id.zb_footer_finish);

        loader = new ZBTaskLoader();
        loader.setListener(new PagedLoadListener() {
            @Override
            public void loadNormal(boolean status, int size, Object collection) {
                // Normal and pull-down results count as first-page results, pull-up results as a
                // next page.
                onPageLoaded(status, size, true);
            }

            @Override
            public void loadPullDown(boolean status, int size, Object collection) {
                onPageLoaded(status, size, true);
            }

            @Override
            public void loadPullUp(boolean status, int size, Object collection) {
                onPageLoaded(status, size, false);
            }
        });
        adapter = new ZBListAdapter(getContext(), loader);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        failedFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        loadFirstPage();
        return rootView;
    }

    /**
     * Guards both load entry points, so a scroll or tap while the loader reports this state starts
     * no second request.
     */
    private boolean isLoading() {
        return loader.getLoadState() == 3;
    }

    private void loadFirstPage() {
        if (isLoading()) {
            return;
        }
        // Resets noMore so a reload can page again after the list had ended.
        noMore = false;
        emptyView.setVisibility(View.GONE);
        showFooter(loadingFooter);
        // PagedDataLoader: loadFirstPage starts the first load, loadNextPage loads the next page
        loader.loadFirstPage(null);
    }

    private void loadMore() {
        // No next page is asked for before the first one has items, so scrolling over an empty or
        // failed list does nothing.
        if (isLoading() || noMore || loader.getItemCount() == 0) {
            return;
        }
        showFooter(loadingFooter);
        loader.loadNextPage(null);
    }

    private void onPageLoaded(boolean success, int size, boolean firstPage) {
        // A result can arrive after the view is gone; this check keeps it from touching the
        // footers of a destroyed view.
        if (getView() == null) {
            return;
        }
        if (!success) {
            // A failed first load with nothing shown becomes the tap-to-retry empty text; any
            // other failure shows the failed footer, and a tap on it calls loadMore rather than
            // loadFirstPage.
            if (firstPage && loader.getItemCount() == 0) {
                showFooter(null);
                showEmpty("加载失败，点击重试");
            } else {
                showFooter(failedFooter);
            }
            return;
        }
        // e.g. with a pageSize of 20, a page of 7 sets noMore while a page of 20 leaves it false,
        // so a full last page costs one more request that comes back short.
        noMore = size < loader.pageSize;
        // An empty first page with nothing loaded shows the tap-to-refresh empty text instead of
        // the finish footer.
        if (firstPage && size == 0 && loader.getItemCount() == 0) {
            showFooter(null);
            showEmpty("暂无任务，点击刷新");
            return;
        }
        emptyView.setVisibility(View.GONE);
        // The finish footer marks the end; otherwise no footer shows until the next load starts.
        showFooter(noMore ? finishFooter : null);
    }

    private void showEmpty(String text) {
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows at most one footer; null hides all three.
     */
    private void showFooter(View footer) {
        loadingFooter.setVisibility(footer == loadingFooter ? View.VISIBLE : View.GONE);
        failedFooter.setVisibility(footer == failedFooter ? View.VISIBLE : View.GONE);
        finishFooter.setVisibility(footer == finishFooter ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null) {
            // Cancels the loader's work when the view goes away; onPageLoaded still checks getView
            // for any result that arrives.
            loader.cancelLoad();
        }
    }

    private class ZBTaskLoader extends PagedDataLoader<ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean> {

        ZBTaskLoader() {
            super(false);
        }

        @Override
        protected PostRequest createRequest(int pageNumber, int pageSize) {
            JSONObject json = new JSONObject();
            try {
                // Page number and size go in a JSON body; an error here is only logged, and
                // whatever was put so far is sent.
                json.put("page", pageNumber);
                json.put("page_size", pageSize);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
            return RetrofitHttpManager.post(ZB_TASK_LIST_URL).requestBody(body);
        }

        @Override
        protected List<ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean> parseList(JSONObject result) {
            if (result == null) {
                return null;
            }
            // Any code other than 1 is logged through onRequestFailed and, like a parse failure,
            // gives null.
            if (result.optInt("code") != 1) {
                onRequestFailed(result.optInt("code"), result.optString("message"));
                return null;
            }
            try {
                ZBTaskEntry entry = new Gson().fromJson(result.toString(), ZBTaskEntry.class);
                // A missing data or zb_task_data level gives null instead of an exception.
                if (entry == null || entry.getData() == null || entry.getData().getZb_task_data() == null) {
                    return null;
                }
                return entry.getData().getZb_task_data().getZb_task_list();
            } catch (Exception e) {
                Logger.error(TAG, e);
                return null;
            }
        }

        @Override
        protected void onRequestFailed(int code, String msg) {
            Logger.debug(TAG, "zb_task_list failed " + code + " " + msg);
        }

        @Override
        public void onPageMerged(int loadType, int size, int itemCount) {
            // called once the new page is merged into the items
            if (adapter != null) {
                // Redraws the whole list on each merge rather than only the new range.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
