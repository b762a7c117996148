/*
 * Shows a shopping page built as a RecyclerView. Its header is an auto-scrolling image banner with
 * indicator dots and a row of category buttons. Below it comes one row per category, each holding
 * a two-column grid of article cards. Loading starts the first time the fragment has both its
 * views and the user's visibility, and fires three API requests whose results arrive through the
 * three event subscribers, which copy them into shared lists. Only when all three loaded flags are
 * set does a subscriber rebuild the banner, notify the adapters, hide the progress bar and enable
 * pull-to-refresh. Clicks open web, video or tips screens using extras taken from those same
 * lists.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseFragment;
import com.minotia.Intelligentplant.community.bean.BannerBottomBean;
import com.minotia.Intelligentplant.community.bean.BannerBottomInfo;
import com.minotia.Intelligentplant.community.bean.NewBannerBean;
import com.minotia.Intelligentplant.community.bean.NewBannerInfo;
import com.minotia.Intelligentplant.community.bean.PushArticleChildBean;
import com.minotia.Intelligentplant.community.bean.PushArticleInfo;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.util.BitmapHelper;
import com.minotia.Intelligentplant.community.set.activity.MyWebView;
import com.minotia.Intelligentplant.community.view.CustomGridLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.ui.TipsActivity.TipsActivity;
import com.minotia.Intelligentplant.ui.video.VideoPlayActivity;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import adapter.HeaderAdapter;

public class shopping extends BaseFragment {

    private View rootView;

    //banner相关
    private View bannerView;
    /**
     * Pager for the top banner; it is created in createBannerHeader and lives inside the list
     * header view.
     */
    private ViewPager bannerPager;
    /**
     * Holds one indicator dot per banner page; refreshBanners empties and refills it.
     */
    private ViewGroup dotContainer;

    /**
     * Row of category buttons under the banner; each child gets an equal share of the width.
     */
    private LinearLayout bannerBottomContainer;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Rebuilt by refreshBanners to match newBannerList, so its length equals the banner page
     * count; it stays null until the first banner list with items arrives.
     */
    private ImageView[] dotViews;  //用于选择图片的小点
    private Handler handler = new Handler();
    /**
     * Kept in step by pageChangeListener, so auto-scroll continues from wherever the user last
     * swiped.
     */
    private int currentPage = 0;
    /**
     * Re-posts itself every 4000 ms and wraps around: with 3 dots, currentPage 2 meets 2 >= 2 and
     * goes back to page 0, while currentPage 1 moves on to page 2.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (currentPage >= dotViews.length - 1) {
                bannerPager.setCurrentItem(0);
            } else {
                bannerPager.setCurrentItem(currentPage+1);
            }
            handler.postDelayed(this, 4000);
        }
    };
    HeaderAdapter listAdapter;
    private CategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Options for banner pictures and article covers; bottomDisplayOptions below is used only for
     * the round category icons.
     */
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions bottomDisplayOptions = ImageLoaderConfig.getCircleOptions(0);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These three flags record which of the three responses has arrived; the UI is rebuilt only
     * once all three are true, and nothing here sets them back to false.
     */
    private boolean bottomBannerLoaded = false;
    /**
     * Ensures the first data load runs once, whichever of onCreateView or setUserVisibleHint sees
     * the fragment visible first.
     */
    private boolean loaded = false;
    /**
     * Prefix for banner images, category icons and article HTML paths, while imageBaseUrl below
     * prefixes article cover images.
     */
    private String serverUrl = "http://203.0.113.10:8081/";
    private String imageBaseUrl = "http://203.0.113.10/";
    private SpringView springView;
    private List<Integer> selectedIds = new ArrayList<>();
    private BitmapHelper bitmapHelper = new BitmapHelper();
    private boolean pendingRefresh = false;
    private boolean newBannerLoaded = false;
    /**
     * Decoded once in initViews and shared by every dot; the focused one is rounded first.
     */
    private Bitmap dotFocusedBitmap = null;
    private Bitmap dotUnfocusedBitmap = null;
    /**
     * Shared state read by the pager adapter and the click handlers; the NewBannerInfo subscriber
     * clears and refills it in place.
     */
    private List<NewBannerBean> newBannerList = new ArrayList<>();
    /**
     * Replaced wholesale by the BannerBottomInfo subscriber; it drives both the category button
     * row and the number of category rows in the list.
     */
    private List<BannerBottomBean> bannerBottomList = new ArrayList<>();
    /**
     * Flat list of all articles; every category row's grid walks through the whole list and shows
     * only matching types.
     */
    private List<PushArticleChildBean> articleList = new ArrayList<>();
    private boolean articleLoaded=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any views exist so that the subscriber methods can receive responses.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Stops the self-reposting auto-scroll so it does not keep driving a pager whose view has
        // been torn down.
        handler.removeCallbacks(autoScrollTask);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The views must be built before the visibility check below, because refreshData's results
        // end up touching progressBar, springView and the adapters.
        rootView = inflater.inflate(R.layout.shopping, null);
        initViews();
        // Covers the case where the visibility hint arrived before the views existed, when
        // setUserVisibleHint skipped loading because progressBar was still null.
        if (getUserVisibleHint() && !loaded) {
            progressBar.setVisibility(View.VISIBLE);
            refreshData();
            loaded = true;
        }
        return rootView;
    }


    /**
     * Fires the three requests and returns at once; nothing here waits for results, and the screen
     * is updated only in the subscriber methods once all three flags are set.
     */
    private void refreshData() {
        CommunityApi.getBanner(getContext(), 4);
        CommunityApi.getPushOfAll(getContext());
        CommunityApi.getPushType(getContext());
    }

    /**
     * Marks only the dot at position as focused; the null checks let it run on a partly filled
     * array.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            if (i == position) {
                if (dotViews[i] != null) {
                    dotViews[i].setImageBitmap(dotFocusedBitmap);
                }
            } else {
                if (dotViews[i] != null) {
                    dotViews[i].setImageBitmap(dotUnfocusedBitmap);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Updating currentPage here lets autoScrollTask advance from a page the user picked by
            // swiping, not only from its own last move.
            selectDot(position);
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Looks the ImageView up inside the holder by resource id, both to start the load and again in
     * the completion callback, where the loaded bitmap is set explicitly.
     */
    private void loadImageToHolder(String url, final int res, DisplayImageOptions options, final ItemViewHolder holder) {
        imageLoader.displayImage(url, holder.getImageView(res), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String url, View view) {

            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                final ImageView imageView = holder.getImageView(res);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i2) {

            }
        });
    }
    /**
     * Rebuilds the header from the current lists. It is called only after all three responses are
     * in, and each empty list simply leaves its container cleared.
     */
    private void refreshBanners() {
        dotContainer.removeAllViews();
        if(newBannerList.size()>0) {
            // A new dot array sized to the banner list; dot 0 starts focused to match the pager
            // being reset to page 0 below.
            dotViews = new ImageView[newBannerList.size()];
            for (int i = 0; i < dotViews.length; i++) {
                ImageView imageView = new ImageView(getContext());
                if (i == 0) {
                    imageView.setImageBitmap(dotFocusedBitmap);
                } else {
                    imageView.setImageBitmap(dotUnfocusedBitmap);
                }
                dotViews[i] = imageView;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // 10 px on each side puts 20 px between neighbouring dots.
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                dotContainer.addView(imageView, lp);
            }
            currentPage = 0;
            bannerPager.setCurrentItem(0);
            // Removing before posting keeps a single auto-scroll chain running; without it every
            // refresh would add another 4000 ms loop and speed up the scrolling.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, 4000);
        }

        bannerBottomContainer.removeAllViews();
        if(bannerBottomList.size()>0) {
            for (int i = 0; i < bannerBottomList.size(); i++) {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.shopping_banner_bottom, null, false);
                // Captured as final so that each click listener reads its own category from
                // bannerBottomList.
                final int index=i;
                // Zero width with weight 1.0 splits the row evenly, so with 4 categories each
                // button takes a quarter of the width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                ImageView image=(ImageView)view.findViewById(R.id.iv_ImageType1);
                String url = serverUrl + bannerBottomList.get(i).getImageUrl();
                loadCircularImage(url, image, bottomDisplayOptions);
                ((TextView)view.findViewById(R.id.tv_textType1)).setText(bannerBottomList.get(i).getName());
                bannerBottomContainer.addView(view, lp);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tips screen for this category, passing its id as "type" and
                        // its name as "name".
                        Intent intent=new Intent(getActivity(),TipsActivity.class);
                        intent.putExtra("type",bannerBottomList.get(index).getId());
                        intent.putExtra("name",bannerBottomList.get(index).getName());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Builds every view and adapter once per view creation; it must run before any subscriber
     * touches progressBar, springView or the banner containers.
     */
    private void initViews() {

        dotFocusedBitmap = bitmapHelper.toRoundBitmap(bitmapHelper.decodeResource(getContext(), R.mipmap.page_indicator_focused),getContext());

        dotUnfocusedBitmap = bitmapHelper.decodeResource(getContext(),R.mipmap.page_indicator_unfocused);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        categoryAdapter = new CategoryAdapter();
        // HeaderAdapter wraps the category list so the banner view can be shown above the category
        // rows as a header.
        listAdapter = new HeaderAdapter(categoryAdapter);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager2);
        recyclerView.setAdapter(listAdapter);
        listAdapter.addHeaderView(createBannerHeader());
        springView = (SpringView)rootView.findViewById(R.id.springview);
        //set listener, refresh and load in this listener
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                refreshData();
            }

            @Override
            public void onLoadmore() {
                //上拉加载，直接结束
                springView.onFinishFreshAndLoad();
            }
        });
        //set header
        springView.setHeader(new com.liaoinstan.springview.a.d(getContext()));

        //set footer
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));
        // Pull-to-refresh stays off until a subscriber has seen all three responses and turns it
        // on.
        springView.setEnable(false);
    }

    /**
     * Serves one page per entry in newBannerList. Pages are inflated empty and only get their
     * image and click handler when they become the primary item.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return newBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_selected_pager_item, null);
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, final int position, Object object) {
            View view = (View) object;
            if(newBannerList.size()>0) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                // Commas are stripped from the stored image path before it is appended to
                // serverUrl.
                String url = serverUrl + newBannerList.get(position).getImageUrl().replace(",", "");
                loadImage(url, imageView, displayOptions);
                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Action type 1 opens the web view with the banner's own action URL passed
                        // unchanged as "html", and type 2 opens the video player; any other type
                        // makes the click do nothing.
                        if (newBannerList.get(position).getActionTypeID() == 1) {
                            Intent intent = new Intent(getContext(), MyWebView.class);
                            intent.putExtra("title", newBannerList.get(position).getTitle());
                            intent.putExtra("imageUrl", serverUrl + newBannerList.get(position).getImageUrl().replace(",", ""));
                            String urlWeb = newBannerList.get(position).getActionUrl();
                            logDebug("html" + urlWeb);
                            intent.putExtra("html", urlWeb);
                            startActivity(intent);
                        } else if (newBannerList.get(position).getActionTypeID() == 2) {
                            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                            intent.putExtra("actionUrl", newBannerList.get(position).getActionUrl());
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hands the load to the shared ImageLoader and also sets the bitmap on the target view by hand
     * when loading completes.
     */
    private void loadImage(String url, final ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(url, imageView, options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        },new ImageLoadingProgressListener(){
            @Override
            public void onProgressUpdate(String s, View view, int i, int i2) {

            }
        });
    }

    /**
     * Same as loadImage, except the finished bitmap is rounded before it is shown; used for the
     * category icons.
     */
    private void loadCircularImage(String url, final ImageView imageView, DisplayImageOptions options){
        imageLoader.displayImage(url, imageView, options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setImageBitmap(BitmapHelper.toRoundBitmap(bitmap, getContext()));
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        },new ImageLoadingProgressListener(){
            @Override
            public void onProgressUpdate(String s, View view, int i, int i2) {

            }
        });
    }

    /**
     * Inflates the banner header and wires the pager, dots container and category row; the fields
     * set here are then reused by refreshBanners.
     */
    private View createBannerHeader() {
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.forum_homeadapter_item_banner, null, false);
        bannerPager = (ViewPager) bannerView.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so nearby banner pages
        // are not inflated again on every swipe.
        bannerPager.setOffscreenPageLimit(3);
        bannerPager.setCurrentItem(0);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        bannerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        dotContainer = (ViewGroup) bannerView.findViewById(R.id.viewGroup);
        bannerBottomContainer = (LinearLayout)bannerView.findViewById(R.id.lin_bannerBottom);
        return bannerView;
    }

    @Subscribe
    public void onEventMainThread(PushArticleInfo result) {
        articleList.clear();
        articleLoaded=true;
        if (result.getReason() == 0) {
            if (result.getRest().size() > 0) {
                for (int i = 0; i < result.getRest().size(); i++) {
                    // Each entry is copied field by field into a new bean rather than stored as
                    // received.
                    PushArticleChildBean articleChildBean = new PushArticleChildBean();
                    articleChildBean.setId(result.getRest().get(i).getId());
                    articleChildBean.setTitle(result.getRest().get(i).getTitle());
                    articleChildBean.setImageUrls(result.getRest().get(i).getImageUrls());
                    articleChildBean.setIntroduction(result.getRest().get(i).getIntroduction());
                    articleChildBean.setCoverImage(result.getRest().get(i).getCoverImage());
                    articleChildBean.setTime(result.getRest().get(i).getTime());
                    articleChildBean.setType(result.getRest().get(i).getType());
                    articleChildBean.setTypeName(result.getRest().get(i).getTypeName());
                    articleChildBean.setHtmlUrl(result.getRest().get(i).getHtmlUrl());
                    articleList.add(articleChildBean);
                }
            }
        } else {
            showMessage(getString(R.string.failed));
        }
        // Refreshes the screen only if the other two responses are already in; once every flag is
        // true, each later response triggers a full refresh by itself.
        if(bottomBannerLoaded&newBannerLoaded){ //最后返回的才刷新界面
            springView.setEnable(true);
            // The pager adapter is notified before refreshBanners resets the pager to page 0, so
            // the page count already matches the new list.
            bannerAdapter.notifyDataSetChanged();
            refreshBanners();
            listAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            springView.onFinishFreshAndLoad();
        }
    }


    @Subscribe
    public void onEventMainThread(NewBannerInfo result) {
        newBannerLoaded=true;
        newBannerList.clear();
        if(result.getReason()==0){
            if(result.getRest().size()>0){
                for(int i=0;i<result.getRest().size();i++){
                    NewBannerBean bannerBean =new NewBannerBean();
                    bannerBean.setID(result.getRest().get(i).getID());
                    bannerBean.setActionUrl(result.getRest().get(i).getActionUrl());
                    bannerBean.setImageUrl(result.getRest().get(i).getImageUrl());
                    bannerBean.setTitle(result.getRest().get(i).getTitle());
                    bannerBean.setActionTypeID(result.getRest().get(i).getActionTypeID());
                    bannerBean.setLanguageCode(result.getRest().get(i).getLanguageCode());
                    newBannerList.add(bannerBean);
                }
            }
        }else {
            showMessage(getString(R.string.failed));
        }

        // Same gate as in the other two subscribers, checking the other two flags.
        if(bottomBannerLoaded&articleLoaded){ //最后返回的才刷新界面
            springView.setEnable(true);
            bannerAdapter.notifyDataSetChanged();
            refreshBanners();
            listAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            springView.onFinishFreshAndLoad();
        }

    }



    @Subscribe
    public void onEventMainThread(BannerBottomInfo result) {
        bottomBannerLoaded=true;
        JsonParser parser=new JsonParser();
        JsonArray array=parser.parse(result.getJson()).getAsJsonArray();
        Gson gson=new Gson();
        List<BannerBottomBean> tempBanner=new ArrayList<>();
        for(JsonElement bean:array){
            tempBanner.add(gson.fromJson(bean,BannerBottomBean.class));
        }
        // Swapped in as a new list, so the adapters see the new categories only after the notify
        // calls below.
        bannerBottomList=tempBanner;
        // Runs the shared refresh once the banner and article responses have both arrived.
        if(newBannerLoaded&articleLoaded){ //最后返回的才刷新界面
            springView.setEnable(true);
            bannerAdapter.notifyDataSetChanged();
            refreshBanners();
            listAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            springView.onFinishFreshAndLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                if(!loaded && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    refreshData();
                    loaded = true;
                }
            }
    }

    /**
     * One row per category in bannerBottomList, each holding its own nested article grid.
     */
    class CategoryAdapter extends RecyclerView.Adapter<ItemViewHolder>{

        public ItemViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.shopping_item_new);
        }

        public void bindCategory(ItemViewHolder holder, final int position) {

            // Gives each row a new ArticleAdapter keyed by the category id, so the grid can tell
            // which articles belong to this row.
            ArticleAdapter adapter=new ArticleAdapter(bannerBottomList.get(position).getId());
            CustomGridLayoutManager linearLayoutManager2 = new CustomGridLayoutManager(getContext(),2);
            // Turns off the grid's own scrolling so that the outer list does all the scrolling.
            linearLayoutManager2.setCanScroll(false);
            holder.getRecyclerView(R.id.re_shoppingListChild).setLayoutManager(linearLayoutManager2);
            holder.getRecyclerView(R.id.re_shoppingListChild).setAdapter(adapter);
            holder.getRecyclerView(R.id.re_shoppingListChild).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_typeName,bannerBottomList.get(position).getName());
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindCategory(holder, position);
        }

        @Override
        public int getItemCount() {
            return bannerBottomList.size();
        }
    }

    /**
     * Binds one cell for every article in articleList, but fills and shows a cell only when the
     * article's type equals this adapter's category.
     */
    class ArticleAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private int categoryType=0;

        public ArticleAdapter(int categoryType){
            this.categoryType=categoryType;
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.shopping_image_item_new);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            // Cells for other categories have their lin_tip view hidden instead of being filtered
            // out, so the item count stays articleList.size().
            if(categoryType==articleList.get(position).getType()) {
                ViewGroup.LayoutParams params = holder.getView(R.id.iv_image).getLayoutParams();
                // The cell is half the value returned by getContentWidth, and 150 px less tall: a
                // value of 1000 gives a width of 500 and a height of 350.
                params.height = (DensityUtils.getContentWidth(getActivity(), getContext(), 44.0f) / 2-150);
                params.width = (DensityUtils.getContentWidth(getActivity(), getContext(), 44.0f) / 2);
                holder.getView(R.id.iv_image).setLayoutParams(params);
                holder.setText(R.id.tv_title, articleList.get(position).getTitle());
                String url = imageBaseUrl + articleList.get(position).getCoverImage();
                loadImageToHolder(url, R.id.iv_image, displayOptions, holder);
                holder.getView(R.id.lin_tip).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.lin_tip).setVisibility(View.GONE);
            }
            // The click listener is attached to every cell, whether it matches the category or
            // not.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyWebView.class);
                    intent.putExtra("title", articleList.get(position).getTitle());
                    intent.putExtra("imageUrl", imageBaseUrl + articleList.get(position).getCoverImage());
                    // Article pages combine serverUrl with the HTML path, while the cover image
                    // passed along uses imageBaseUrl.
                    String urlWeb = serverUrl + articleList.get(position).getHtmlUrl();
                    logDebug("html" + urlWeb);
                    intent.putExtra("html", urlWeb);
                    startActivity(intent);
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return articleList.size();
        }
    }

}
