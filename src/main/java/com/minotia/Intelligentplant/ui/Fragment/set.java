/*
 * Shows the signed-in user's profile page as a pull-to-refresh list whose only row holds the
 * avatar, nickname, email, activity counts and a nested list of five shortcut entries.
 * loadUserInfo reads the user from LoginDbHelper and then asks MySetHttpUtil for the counts. The
 * answer comes back as a JsonEventCount through EventBus, which fills eventCounts and redraws the
 * row. Nickname and photo change events rerun loadUserInfo. hasLoaded makes the first load run
 * once, from onCreateView or setUserVisibleHint, whichever finds the fragment visible with its
 * views ready; with no stored user, Login is opened instead.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseFragment;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonEventCount;
import com.minotia.Intelligentplant.community.set.activity.GetUserPostById;
import com.minotia.Intelligentplant.community.set.activity.MyBug;
import com.minotia.Intelligentplant.community.set.activity.MyComment;
import com.minotia.Intelligentplant.community.set.activity.MyQuestion;
import com.minotia.Intelligentplant.community.set.activity.ShareArticleList;
import com.minotia.Intelligentplant.community.set.activity.UserInformation;
import com.minotia.Intelligentplant.community.set.bean.EventCount;
import com.minotia.Intelligentplant.community.set.bean.Response.ChangeUserNickNameSuccess;
import com.minotia.Intelligentplant.community.set.bean.Response.UpdatePhotoResponse;
import com.minotia.Intelligentplant.community.set.bean.SetItem;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.view.CustomLinearLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.minotia.Intelligentplant.ui.Login;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class set extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SpringView springView;
    /**
     * Besides drawing the header, a non-null value tells setUserVisibleHint that initViews has
     * already run.
     */
    private HeaderAdapter headerAdapter;
    /**
     * This wrapper, not headerAdapter, is the adapter attached to the RecyclerView, so most
     * refreshes notify it.
     */
    WrapperAdapter wrapAdapter;
    private Dialog loadingDialog;
    private DisplayImageOptions avatarOptions = ImageLoaderConfig.getDefaultOptions();
    /**
     * Used for the avatar in bindHeaderHolder.
     */
    private DisplayImageOptions roundedOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    //获取用户信息List里面有Map集合
    private List<Map<String, String>> userInfo = new ArrayList<>();

    /**
     * Holds at most one entry, replaced by each count result; until the first result arrives it is
     * empty and the count views are left unset.
     */
    private List<EventCount> eventCounts = new ArrayList<>();
    //控制只第一次加载Fragment，不是Activity
    private boolean hasLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers below use wrapAdapter and springView, which exist only once onCreateView
        // has run initViews.
        EventBus.getDefault().register(this);
    }

    //用户发帖、评论数量返回结果，刷新我的信息页面
    @Subscribe
    public void onEventMainThread(JsonEventCount jsonEventCount) {
        // Clearing before adding keeps a single entry, so bindHeaderHolder's index 0 always holds
        // the newest counts.
        eventCounts.clear();
        EventCount eventCount = new EventCount();
        eventCount.setPostSum(jsonEventCount.getRest().getPostSum());
        eventCount.setAiticleSum(jsonEventCount.getRest().getAiticleSum());
        eventCount.setCommentSum(jsonEventCount.getRest().getCommentSum());
        eventCount.setMessageSum(jsonEventCount.getRest().getMessageSum());
        eventCounts.add(eventCount);
        // Rebinds the header row, which copies the new counts into its text views.
        wrapAdapter.notifyDataSetChanged();
        //停止刷新条目
        springView.onFinishFreshAndLoad();
    }

    //修改用户昵称返回结果
    @Subscribe
    public void onEventMainThread(ChangeUserNickNameSuccess changeUserNickNameSuccess) {
        // Rereads the user from local storage so the header shows the new nickname, and also
        // fetches the counts again.
        loadUserInfo();
    }

    /**
     * 修改用户头像返回结果
     *
     * @param updatePhotoResponse
     */
    @Subscribe
    public void onEventMainThread(UpdatePhotoResponse updatePhotoResponse) {
        // Same reload as for a nickname change, so the avatar URL is read again.
        loadUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set, null);
        // Must come before loadUserInfo, which needs headerAdapter, wrapAdapter and springView.
        initViews();
        // Covers a visibility hint that arrived before the views existed, when setUserVisibleHint
        // had to skip the load.
        if (getUserVisibleHint() && !hasLoaded) {
            loadUserInfo();
            hasLoaded = true;
        }
        //获取安装缓存路径
        logDebug("缓存路径：" + getContext().getExternalCacheDir());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // A null headerAdapter means onCreateView has not run yet, so the first load is left
            // to it and hasLoaded stays false.
            if (!hasLoaded && headerAdapter != null) {
                loadUserInfo();
                hasLoaded = true;
            }
            logDebug("开始加载用户发帖，评论数量============");
        }
    }

    /**
     * Called for the first load, for pull-to-refresh and after nickname or photo changes; its
     * count request is answered later by the JsonEventCount handler.
     */
    private void loadUserInfo() {
        userInfo.clear();
        //获得登录用户信息
        userInfo = LoginDbHelper.loadUsers(getActivity());
        if (userInfo.size() > 0) {
            logDebug("===============" + userInfo.get(0).get("NickName"));
        }
        headerAdapter.notifyDataSetChanged();
        // With no stored user, Login is opened and the refresh spinner is stopped here, because no
        // count request will be sent to end it.
        if (userInfo.size() == 0) {
            Intent intent = new Intent(getContext(), Login.class);
            startActivity(intent);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            springView.onFinishFreshAndLoad();
        } else {
            // On this path the spinner stays up until the count result arrives: pull down,
            // onRefresh, loadUserInfo, getUserEventCount, then JsonEventCount, which calls
            // onFinishFreshAndLoad.
            wrapAdapter.notifyDataSetChanged();
            //获取用户发贴，评论数量
            MySetHttpUtil.getUserEventCount(getContext(), userInfo.get(0).get("UserID"));
        }
    }

    /**
     * Finds the ImageView by id in the holder and hands the URL and options to Universal Image
     * Loader, which shows the image asynchronously.
     */
    private void loadImage(String sourceid, int id, DisplayImageOptions options,
                           ItemViewHolder viewHolder) {
        ImageView view = viewHolder.getImageView(id);
        imageLoader.displayImage(sourceid, view, options);
    }

    private void initViews() {
        // Runs first, because every header bind passes setItems to a new SetItemAdapter.
        initSetItems();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        headerAdapter = new HeaderAdapter();
        wrapAdapter = new WrapperAdapter(headerAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(wrapAdapter);
        springView = (SpringView) rootView.findViewById(R.id.springview);
        //设置模式
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }

            @Override
            public void onLoadmore() {
                // There is nothing more to load, so the footer is closed after 1000 ms without
                // fetching anything.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(getContext()));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));
    }

    /**
     * Each SetItemAdapter gets this same list object, and its order decides the click targets in
     * SetItemAdapter.bindItemHolder.
     */
    List<SetItem> setItems = new ArrayList<>();

    /**
     * Rebuilds setItems from scratch.
     */
    private void initSetItems() {
        // Without the clear, a recreated view calling initViews again would turn five entries into
        // ten.
        setItems.clear();
        SetItem setItem = new SetItem();
        setItem.setImageSrc(R.mipmap.set_post);
        setItems.add(setItem);
        SetItem setItem1 = new SetItem();
        setItem1.setImageSrc(R.mipmap.set_pinlun);
        setItems.add(setItem1);
        SetItem setItem2 = new SetItem();
        setItem2.setImageSrc(R.mipmap.set_share);
        setItems.add(setItem2);
        SetItem setItem3 = new SetItem();
        setItem3.setImageSrc(R.mipmap.set_bug);
        setItems.add(setItem3);
        SetItem setItem4 = new SetItem();
        setItem4.setImageSrc(R.mipmap.set_qustion);
        setItems.add(setItem4);
    }

    /**
     * Always reports one row, so the whole profile is drawn by a single holder built from
     * set_item_s1.
     */
    class HeaderAdapter extends RecyclerView.Adapter {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHeaderHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeaderHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public ItemViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.set_item_s1);
        }


        /**
         * Each bind builds a new nested adapter and layout manager and sets fresh click listeners
         * on the same views.
         */
        public void bindHeaderHolder(final ItemViewHolder holder, final int position) {
            SetItemAdapter setItemAdapter = new SetItemAdapter(setItems);
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
            layoutManager.setCanScroll(false);
            holder.getRecyclerView(R.id.rc_setItem).setLayoutManager(layoutManager);
            holder.getRecyclerView(R.id.rc_setItem).setAdapter(setItemAdapter);
            holder.getRecyclerView(R.id.rc_setItem).setAdapter(setItemAdapter);
            holder.getRecyclerView(R.id.rc_setItem).setVisibility(View.VISIBLE);
            // If no user was loaded, the name, email and avatar views keep whatever they showed
            // before.
            if (userInfo.size() > 0) {
                String photo = userInfo.get(0).get("Photo");
                loadImage(photo, R.id.iv_userImage, roundedOptions, holder);
                BaseFragment.logDebug("用户头像地址："
                        + userInfo.get(0).get("Photo"));
                holder.setText(R.id.tv_userName, userInfo.get(0).get("NickName"));
                holder.setText(R.id.tv_tsTime, userInfo.get(0).get("Email"));
            }
            if (eventCounts.size() > 0) {
                // The mapping is not by name: tv_shareCount shows AiticleSum and tv_bugCount shows
                // MessageSum.
                holder.setText(R.id.tv_postCount, eventCounts.get(0).getPostSum());
                holder.setText(R.id.tv_pinlunCount, eventCounts.get(0).getCommentSum());
                holder.setText(R.id.tv_shareCount, eventCounts.get(0).getAiticleSum());
                holder.setText(R.id.tv_bugCount, eventCounts.get(0).getMessageSum());
            }
            // Post, comment, share and question links here open the same screens as entries 0, 1,
            // 2 and 4 of the nested list.
            holder.getView(R.id.iv_userImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInformation.class);
                    startActivity(intent);
                }
            });
            holder.getView(R.id.lin_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), GetUserPostById.class);
                    startActivity(intent);
                }
            });
            holder.getView(R.id.lin_pinlun).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyComment.class);
                    startActivity(intent);
                }
            });
            holder.getView(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShareArticleList.class);
                    startActivity(intent);
                }
            });
            holder.getView(R.id.tv_question).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyQuestion.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows one row per SetItem from set_item_s2 and opens a screen chosen by the row's position.
     */
    class SetItemAdapter extends RecyclerView.Adapter {
        List<SetItem> items = new ArrayList<>();

        public SetItemAdapter(List<SetItem> items) {
            // Keeps the list passed in rather than a copy, so it sees later changes made to
            // setItems.
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.set_item_s2);
        }

        public void bindItemHolder(ItemViewHolder holder, final int position) {
            // The icon is set as the view's background resource, not as its image.
            holder.getView(R.id.iv_head).setBackgroundResource(items.get(position).getImageSrc());
            holder.setText(R.id.tv_item_text, items.get(position).getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time: 0 user posts, 1 MyComment, 2
                    // ShareArticleList, 3 MyBug, 4 MyQuestion; any other position does nothing.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getContext(), GetUserPostById.class);
                            startActivity(intent);
                            break;
                        case 1:
                            Intent intent1 = new Intent(getContext(), MyComment.class);
                            startActivity(intent1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(getContext(), ShareArticleList.class);
                            startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(getContext(), MyBug.class);
                            startActivity(intent3);
                            break;
                        case 4:
                            Intent intent4 = new Intent(getContext(), MyQuestion.class);
                            startActivity(intent4);
                            break;
                    }

                }
            });
        }
    }
}
