/*
 * Lists the signed-in user's questions in pages, with pull-to-refresh and pull-to-load-more, and
 * opens a detail screen for a tapped question. onCreate registers on the default EventBus, builds
 * the views, then runs loadData, which stores the first saved user's UserID in userId and requests
 * page 1 through CommunityApi.getMessages. Replies arrive as JsonGetQuestion events in
 * onEventMainThread, which updates the shared questions list and notifies the wrapped adapter.
 * refreshMode and page are set on the request side and read by the handler, which uses them to
 * decide whether to clear the list or step the page back.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.GetQuestion;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetQuestion;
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

/**
 * 我的提问列表
 */
public class MyQuestion extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SpringView springView;
    private ProgressBar progressBar;


    private DisplayImageOptions displayOptions = ImageLoaderConfig.getCircleOptions(100);//圆形
    private ImageLoader imageLoader = ImageLoader.getInstance();

    QuestionAdapter adapter;
    WrapperAdapter wrappedAdapter;

    private MyAcitonBar actionBar;
    List<Map<String, String>> userList = new ArrayList<>();

    /**
     * Filled by loadData and reused by load-more, so load-more sends the user id read at the
     * latest refresh.
     */
    String userId = "";
    /**
     * 0 for refresh and 1 for load-more; it is set before each request and read when the reply
     * arrives.
     */
    private int refreshMode = 0;
    private int page = 1;
    private int pageSize = 10;

    /**
     * Set when a refresh shows the progress bar and cleared by every reply; it only decides
     * whether to show the bar, and the request is sent either way.
     */
    private boolean loading = false;

    List<GetQuestion> questions = new ArrayList<>();


    /**
     * Refresh mode and page 1 are set before the request, so a successful reply replaces the list.
     * Requires a stored user at row 0, which is read without a check.
     */
    private void loadData() {

        if (!loading) {
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
        }
        refreshMode = 0;
        page = 1;
        userList = LoginDbHelper.loadUsers(this);
        userId = userList.get(0).get("UserID");
        CommunityApi.getMessages(this, userId, page, pageSize);
    }

    private void initView() {

        actionBar = (MyAcitonBar) this.findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(this.getResources().getString(R.string.Question));

        progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);

        adapter = new QuestionAdapter();
        // The RecyclerView is given the wrapper, so the reply handler notifies wrappedAdapter
        // rather than QuestionAdapter.
        wrappedAdapter = new WrapperAdapter<>(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(wrappedAdapter);
        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadmore() {

                // Example: after page 1, load-more requests page 2; an empty or failed reply
                // returns page to 1, so the next pull asks for page 2 again.
                refreshMode = 1;
                page++;
                CommunityApi.getMessages(MyQuestion.this, userId, page, pageSize);

            }
        });
        springView.setHeader(new d(this));
        springView.setFooter(new c_2(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadData so that the first reply can be delivered to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.my_question);

        initView();

        loadData();

    }

    /**
     * Handles one page reply; reason 0 takes the success branch. In refresh mode the list is
     * cleared first when the reply succeeds, even when it is empty.
     */
    @Subscribe
    public void onEventMainThread(JsonGetQuestion josnGetQuestion) {
        if (refreshMode == 0 && josnGetQuestion.getReason() == 0) {
            questions.clear();
        }
        if (josnGetQuestion.getReason() == 0) {
            if (josnGetQuestion.getRest().size() > 0) {
                // Each result item is copied into a new GetQuestion and appended, so load-more
                // pages follow the earlier ones.
                for (int i = 0; i < josnGetQuestion.getRest().size(); i++) {
                    GetQuestion getQuestion = new GetQuestion();
                    getQuestion.setUserName(josnGetQuestion.getRest().get(i).getUserName());
                    getQuestion.setTitle(josnGetQuestion.getRest().get(i).getTitle());
                    getQuestion.setContent(josnGetQuestion.getRest().get(i).getContent());
                    getQuestion.setTime(josnGetQuestion.getRest().get(i).getTime());
                    getQuestion.setMessageID(josnGetQuestion.getRest().get(i).getMessageID());
                    questions.add(getQuestion);

                }
            } else {
                showToastMessage("Load data is empty");
                // Only load-more steps the page back; a refresh keeps page at 1.
                if (refreshMode == 1) page--;
            }


        } else {
            showToastMessage("Failture");
            if (refreshMode == 1) page--;
        }

        // Runs for every reply, whether it succeeds or not, so the spinner, the loading flag and
        // the SpringView pull state are reset each time.
        wrappedAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        loading = false;
        springView.onFinishFreshAndLoad();

    }


    /**
     * Reads the activity's questions list directly, so the row count and contents follow that
     * list.
     */
    class QuestionAdapter extends RecyclerView.Adapter {

        private void loadImage(String url, int viewId, DisplayImageOptions imageOptions, ItemViewHolder holder) {
            imageLoader.displayImage(url, holder.getImageView(viewId), imageOptions);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(MyQuestion.this, parent, R.layout.my_question_item);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            // Every row shows the same fixed avatar image, whatever the question.
            loadImage("http://bmob-cdn-7026.b0.upaiyun.com/2016/12/21/54ec3439b07d40aaad24cd939004c3b3.jpg", R.id.iv_head, displayOptions, holder);
            holder.setText(R.id.tv_title, questions.get(position).getTitle());
            holder.setText(R.id.tv_content, questions.get(position).getContent());
            holder.setText(R.id.tv_time, questions.get(position).getTime());


            // The bound position is captured and questions is read when clicked;
            // ShoppingItemDetail receives the title, content and time extras and an empty
            // imageUrl.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyQuestion.this, ShoppingItemDetail.class);
                    intent.putExtra("title", questions.get(position).getTitle()  );
                    intent.putExtra("content", questions.get(position).getContent());
                    intent.putExtra("time", questions.get(position).getTime());
                    intent.putExtra("imageUrl", "");
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns an ItemViewHolder built from
            // my_question_item.
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }
    }


}
