/*
 * Base class for loading lists page by page over POST. Subclasses build the request for a page and
 * parse the reply. This class tracks the page number, cancels superseded requests, reports each
 * outcome to the inherited listener and merges new items into the inherited list.
 */
package app.dialog;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Post的分页数据请求父类
 * 加载类型：1-首次加载，2-下拉刷新，3-上拉加载
 *
 * @param <T> 加载的数据类型
 */
public abstract class PagedDataLoader<T> extends PagedListModel {
  //当前页码，从第一页开始
  private int pageNumber = 1;

  PostRequest request; //最后一次的请求Request


  public PagedDataLoader(boolean isLoadAll, boolean isHasMore) {
    this.loading = isLoadAll;
    this.hasMore = isHasMore;
  }

  public PagedDataLoader(boolean isLoadAll) {
    this(isLoadAll, true);
  }

  /**
   * The item argument is ignored here and in refresh and loadNextPage.
   */
  @Override
  public void loadFirstPage(Object item) {
    loadData(1);
  }

  @Override
  public void refresh(Object item) {
    loadData(2);
  }

  @Override
  public void loadNextPage(Object item) {
    loadData(3);
  }

  @Override
  public void cancelLoad() {
    if (disposable != null) {
      disposable.dispose();
    }
  }

  /**
   * 获取列表
   */
  private void loadData(final int loadType) {
    // Success resets the state to 1; a failed first load sets 2, and any other failure sets 1.
    setLoadState(3);

    // With hasMore, a first load or a refresh restarts at page 1; without it, only a first load
    // does, so a refresh re-requests the current page and its results are prepended. Example: with
    // hasMore true, after a first load and two next-page loads pageNumber is 4; a refresh requests
    // page 1 and, if that page is non-empty, sets pageNumber to 2.
    if (hasMore) {
      if (loadType == 2 || loadType == 1) {
        pageNumber = 1;  //记录第一页
      }
    } else {
      if (loadType == 1) {
        pageNumber = 1;  //记录第一页
      }
    }
    final int page = pageNumber;
    Logger.debug("PostRequestDataLoaderImp", "   page=" + page);

    // Cancelling the previous request keeps a late reply from changing pageNumber or items after a
    // newer load has begun.
    if (disposable != null) {
      disposable.dispose();
    }

    this.request = createRequest(page, pageSize);
    // Thrown after the state was set to 3, so a subclass that returns null leaves that state in
    // place.
    if (request == null) {
      throw new RuntimeException("baseRequest is null");
    }
    disposable = request.execute(new SimpleCallBack() {
      @Override
      public void onSuccess(Object o) {
        handleResponse((String) o);
      }

      @Override
      public void onError(ApiException e) {
        // Failures leave pageNumber and items untouched, so the next call asks for the same page
        // again.
        if (loadType == 1) {
          //首次加载失败
          setLoadState(2);
          listener.loadNormal(false, 0, null);
        } else if (loadType == 2) {
          //下拉刷新，数据加载失败
          setLoadState(1);
          listener.loadPullDown(false, 0, null);
        } else if (loadType == 3) {
          //上拉加载，数据加载失败
          setLoadState(1);
          listener.loadPullUp(false, 0, null);
        }

        onRequestFailed(e.getCode(), e.getMessage());
      }

      public void handleResponse(String result) {
        setLoadState(1);

        // An unparsable body reaches parseList as null, so parseList must accept null; a null
        // return counts as zero items.
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        List<T> items = parseList(jsonObject);
        int size = items == null ? 0 : items.size();

        // The listener is told before pageNumber advances and before items are merged, so it
        // cannot yet read the merged list.
        if (loadType == 1) {
          //首次加载成功回调
          listener.loadNormal(true, size, null);

          if (size > 0) {
            pageNumber++;
          }
        } else if (loadType == 2) {
          //下拉刷新加载成功回调
          listener.loadPullDown(true, size, null);

          // Without hasMore, a refresh never advances pageNumber.
          if (hasMore) {
            if (size > 0) {
              pageNumber++;
            }
          }
        } else if (loadType == 3) {
          listener.loadPullUp(true, size, null);

          if (size > 0) {
            pageNumber++;
          }
        }
        PagedDataLoader.this.items = mergeData(items, loadType);

        onPageMerged(loadType, size, PagedDataLoader.this.items == null ? 0 : PagedDataLoader.this.items.size());
      }
    });
  }

  protected Disposable disposable;

  @Override
  public boolean isEmpty(Object item) {
    return items == null || items.size() == 0;
  }

  /**
   * 合并数据，具体合并 还是 更新 需要自己重写
   *
   * @param newItems 新加载的数据
   * @param loadType 加载类型
   */
  @SuppressWarnings("unchecked")
  protected List<T> mergeData(List<T> newItems, int loadType) {
    // An empty or null page keeps the current list unchanged.
    if (newItems == null || newItems.size() == 0) {
      return items;
    }
    if (loadType == 1) {
      // Stores the parsed list itself, and later loads of types 2 and 3 modify it in place, so
      // parseList must return a mutable list.
      items = newItems;
    } else if (loadType == 2) {
      if (hasMore) {
        items = newItems;
      } else {
        // 插入原有列表头部
        items.addAll(0, newItems);
      }
    } else if (loadType == 3) {
      // Requires items to be non-null, which a non-empty first load ensures.
      items.addAll(newItems);
    }
    return items;
  }

  /**
   * 创建请求对象
   * 需要实现
   */
  protected abstract PostRequest createRequest(int pageNumber, int pageSize);

  /**
   * 解析列表参数
   * 需要实现
   */
  protected abstract List<T> parseList(JSONObject result);

  /**
   * 请求失败处理
   * 需要实现
   */
  protected abstract void onRequestFailed(int code, String msg);

}
