/*
 * Shows the logged-in user's articles as a paged list with pull-to-refresh and load-more. loadData
 * resets to page 1 and requests that page through CommunityApi, while load-more increments page
 * and requests the next one. Results arrive as a JsonGetArticleOfUser event: refreshMode 0
 * replaces the list, 1 appends to it, and a failed or empty load-more steps page back so the same
 * page is asked for again. A ShareArticleSuccess event triggers a fresh reload. The adapter reads
 * the shared articles list and opens a detail screen when a row is tapped.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.ShareArticleSuccess;
import com.minotia.Intelligentplant.community.bean.article.GetArticleOfUser;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetArticleOfUser;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.shoping.ShoppingItemDetail;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShareArticleList extends BaseActivity implements View.OnClickListener{
	
	private MyAcitonBar actionBar;
	ShareArticleAdapter adapter;
	WrapperAdapter wrapperAdapter;
	
	private ProgressBar loadingBar;
	FloatingActionButton addPostButton;
	
	private RecyclerView recyclerView;
	private SpringView springView; 
	
	/**
	 * One set of options shared by the head image of every row.
	 */
	private DisplayImageOptions imageOptions = ImageLoaderConfig.getCircleOptions(100);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Rows from the local login database; index 0 supplies the UserID for every request.
	 */
	List<Map<String, String>> userInfo = new ArrayList<Map<String, String>>();
	/**
	 * 0 means the next result replaces the list and 1 means it is appended; set before each
	 * request.
	 */
	private int refreshMode = 0;
	/**
	 * The page requested last, starting at 1, with pageSize items asked for per page.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Only controls whether the progress bar is shown; requests are sent whatever its value, and
	 * the result handler resets it.
	 */
	private boolean loading = false;
	
	/**
	 * Backing list for the adapter, filled only by the result handler.
	 */
	List<GetArticleOfUser> articles = new ArrayList<GetArticleOfUser>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.share_article_list);
		initViews();
		loadData();
	}
	
	private void loadData(){
		// Reset before requesting, so the result replaces the list instead of being appended.
		refreshMode = 0;
		page = 1;
		if (!loading) {
			loadingBar.setVisibility(View.VISIBLE);
			loading = true;
		}
		// Reloaded on every call; at least one stored user is expected, since get(0) is read.
		userInfo = LoginDbHelper.loadUsers(this);
		CommunityApi.getArticleOfUser(this, userInfo.get(0).get("UserID"), page, pageSize);
	}
	
	private void initViews() {
    actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
	actionBar.setTitle(this.getResources().getString(R.string.Share));

	loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

	addPostButton = (FloatingActionButton)findViewById(R.id.add_post);
	addPostButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	});
	recyclerView = (RecyclerView) findViewById(R.id.re_postList);
	adapter = new ShareArticleAdapter();
	// The RecyclerView gets the wrapper, so data changes are announced through wrapperAdapter.
	wrapperAdapter = new WrapperAdapter(adapter);
	LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	recyclerView.setLayoutManager(layoutManager);
	recyclerView.setAdapter(wrapperAdapter);
	springView = (SpringView) findViewById(R.id.springview);
	springView.setType(SpringView.Type.FOLLOW);
	//设置监听器    既是触发刷新触发的方法
	springView.setListener(new SpringView.OnFreshListener() {
		@Override
		public void onRefresh() {
			loadData();
		}

		@Override
		public void onLoadmore() {
			// page is advanced before the request, and the result handler undoes this if the page
			// comes back empty or failed. For example, on page 3 a load-more asks for 4, and an
			// empty reply sets page back to 3.
			refreshMode = 1;
			page++;
			CommunityApi.getArticleOfUser(ShareArticleList.this, userInfo.get(0).get("UserID"), page, pageSize);
		}
	});
	springView.setHeader(new d(this));
	springView.setFooter(new c_2(this));
  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	class ShareArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItem((ItemViewHolder) holder, position);
            
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
        
	    private void loadImage(String url, int resId, DisplayImageOptions options, ItemViewHolder holder) {
	    		imageLoader.displayImage(url, holder.getImageView(resId), options);
		}

	    public void bindItem(ItemViewHolder holder,final int position) {
	    	// The first name of the comma-separated stored image list is appended to the server
	    	// path. For example "a.jpg," becomes the path followed by "a.jpg".
	    	final String imageUrl = "http://203.0.113.10/" + articles.get(position).getImageUrls().split(",")[0];
	    	if (!imageUrl.equals("")) {
				loadImage(imageUrl, R.id.iv_head, imageOptions, holder);
			}
	    	holder.setText(R.id.tv_title, articles.get(position).getTitle());
	    	holder.setText(R.id.tv_content, articles.get(position).getContent());
	    	holder.setText(R.id.tv_time, articles.get(position).getTitme());
	    	
	    	// The tap passes the title, content, time and the composed image URL to
	    	// ShoppingItemDetail as extras.
	    	holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				Intent intent = new Intent(ShareArticleList.this, ShoppingItemDetail.class);
				intent.putExtra("title", articles.get(position).getTitle());
				intent.putExtra("content", articles.get(position).getContent());
				intent.putExtra("time", articles.get(position).getTitme());
				intent.putExtra("imageUrl", imageUrl);
				startActivity(intent);
				}
			});
	    	
	    }
	  public ItemViewHolder createItem(ViewGroup parent, int viewType) {
		  // Every row uses the same layout; viewType is not consulted.
		  return ItemViewHolder.createViewHolder(ShareArticleList.this, parent, R.layout.shopping_item_test);
	  }
    }
	
	@Subscribe
public void onEventMainThread(ShareArticleSuccess success) {
		// A newly shared article reloads the list from page 1.
		loadData();
	}
	
	@Subscribe
	public void onEventMainThread(JsonGetArticleOfUser user) {
		// The list is cleared only on success, so a failed reload in replace mode keeps it.
		if (refreshMode == 0 && user.getReason() == 0) {
			articles.clear();
		}
		// reason 0 means success; each returned item is copied field by field into a new
		// GetArticleOfUser.
		if (user.getReason() == 0) {
			if (user.getRest().size() > 0) {
				for(int i = 0; i < user.getRest().size(); i++){
					GetArticleOfUser item = new GetArticleOfUser();
					item.setId(user.getRest().get(i).getId());
					item.setTitle(user.getRest().get(i).getTitle());
					item.setContent(user.getRest().get(i).getContent());
					item.setImageUrls(user.getRest().get(i).getImageUrls());
					item.setTitme(user.getRest().get(i).getTitme());
					item.setIsHot(user.getRest().get(i).getIsHot());
					articles.add(item);
				}	
			} else {
				// An empty load-more page steps page back so the next load-more asks for it again.
				// In replace mode the list was already cleared above and stays empty.
				showToastMessage("Load data is empty");
				if (refreshMode == 1) {
					page--;
				}
			}
		} else {
			showToastMessage("Failed");
			if (refreshMode == 1) {
				page--;
			}
		}
		// Reached on every outcome, so the list, the spring view and the progress bar are settled
		// and loading is released.
		wrapperAdapter.notifyDataSetChanged();
	    springView.onFinishFreshAndLoad(); // when finished to stops the springView refreshing
		loadingBar.setVisibility(View.GONE); 
		loading = false;
	}
}
