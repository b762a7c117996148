/*
 * Shows the account and settings screen as a single-row list whose one row carries the signed-in
 * user's avatar, nickname and email plus the settings actions. onCreateView builds the views in
 * initView, then refreshData loads user rows from LoginDbHelper into userData, and the row binder
 * reads only the first of them. Logging out deletes every row of the users table and, two seconds
 * later, clears the "islog" flag and returns to the welcome screen. The three switches save their
 * booleans straight into the "config" preferences, and clearing the cache updates the size label
 * shown in the same row.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.ThemeActivity;
import com.minotia.Intelligentplant.community.cache.CacheUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.activity.FeedBackActivity;
import com.minotia.Intelligentplant.community.set.activity.MyWebView;
import com.minotia.Intelligentplant.community.set.activity.SupportActivity;
import com.minotia.Intelligentplant.community.set.activity.UserInformation;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.download.AppUpdater;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.ui.welcome;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.a.e;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import switchbutton.SwitchButton;

public class My extends Fragment {
    private View rootView;
    private Dialog loadingDialog;

    private RecyclerView recyclerView;
    private UserAdapter adapter;
    private com.liaoinstan.springview.widget.SpringView springView;

    private DisplayImageOptions defaultOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions avatarOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Rows as returned by LoginDbHelper.loadUsers; only index 0 is ever read, and an empty list
     * leaves the name, email and avatar views as the layout defines them.
     */
    private List<Map<String, String>> userData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set, null);
        // initView must run first: refreshData calls adapter.notifyDataSetChanged and
        // springView.onFinishFreshAndLoad, and both fields are still null until initView assigns
        // them.
        initView();
        refreshData();
        return rootView;
    }


    private void refreshData() {
        // clear() empties the old list object, and the field then points at the freshly loaded
        // list; the adapter reads the field at bind time, so it sees the new rows.
        userData.clear();
        userData = LoginDbHelper.loadUsers(getActivity());

        // The adapter always has one row, so this rebinds that row with the reloaded user fields.
        adapter.notifyDataSetChanged();
        // Ends a pull-down refresh; on the first load from onCreateView no refresh is running yet.
        springView.onFinishFreshAndLoad();
    }

    /**
     * 加载图片
     */
    private void loadImage(String key, final int id, DisplayImageOptions options, final ItemViewHolder holder) {
        // Loads the image at key into the holder's ImageView with the given options, and on
        // completion sets the bitmap on that same view again; the start, failure, cancel and
        // progress callbacks do nothing.
        imageLoader.displayImage(key, holder.getImageView(id),
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        holder.getImageView(id).setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String uri, View view) {
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                  int total) {
                    }
                });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The waiting dialog shared by the logout and clear-cache actions.
        loadingDialog = DialogUtil.createWaitingDialog(getContext(), getString(R.string.request_service));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        adapter = new UserAdapter();
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);


        //设置Adapter
        recyclerView.setAdapter(adapter);

        springView = (com.liaoinstan.springview.widget.SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Pull-down reloads the user rows; there is nothing more to page in, so load-more only
        // ends the animation.
        springView.setListener(new com.liaoinstan.springview.widget.SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new d(getContext()));
        springView.setFooter(new e(getContext()));
    }

    /**
     * Adapter for the single settings row; every action listener is attached again each time the
     * row is bound.
     */
    class UserAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Always one row, even when no user is stored; bindHolder guards the user fields
            // separately.
            return 1;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int type) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.my);
        }

        public void bindHolder(final ItemViewHolder holder, int position) {

            // With no stored user, the avatar, name and email are skipped, but all action
            // listeners below are still attached.
            if (userData.size() > 0) {
                String imageString = userData.get(0).get("Photo");
                loadImage(imageString, R.id.iv_userImage, avatarOptions, holder);

                holder.setText(R.id.tv_userName, userData.get(0).get("NickName"));
                holder.setText(R.id.tv_email, userData.get(0).get("Email"));
            }

            // The account row and the avatar both open UserInformation.
            holder.getView(R.id.lin_account)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInformation.class);
                    startActivity(intent);
                }
            });

            holder.getView(R.id.iv_userImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInformation.class);
                    startActivity(intent);
                }
            });

            holder.getView(R.id.btn_logOut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens login.db at version 4 directly and counts the users rows, to decide
                    // whether a logout is needed at all.
                    LoginDbHelper loginDbHelper = new LoginDbHelper(getContext(), "login.db", 4);
                    Cursor cursor = loginDbHelper.getReadableDatabase().rawQuery("select * from users", null);
                    // The cursor is closed as soon as the count is taken.
                    boolean hasUsers = cursor.getCount() != 0;
                    cursor.close();
                    // With no users stored, the tap only closes the helper: no dialog is shown and
                    // no screen change happens.
                    if (hasUsers) {
                        loadingDialog.show();
                        // Deletes every stored user row right away, before the delayed step runs.
                        loginDbHelper.getReadableDatabase().execSQL("delete from users");

                        // The Handler is created in a click on the main thread, so after 2000 ms
                        // the runnable runs there: it dismisses the dialog, writes islog=false to
                        // the "shared" preferences, starts the welcome screen and finishes the
                        // host activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                getContext().getSharedPreferences("shared", Context.MODE_PRIVATE)
                                        .edit().putBoolean("islog", false).commit();
                                Intent intent = new Intent(getActivity(), welcome.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }, 2000);

                    }
                    // Runs as soon as the click is handled, while the delayed runnable is still
                    // pending; that runnable does not touch the database.
                    loginDbHelper.close();
                }
            });


            // Any exception from the cache size lookup is printed, and the label keeps its
            // previous text.
            try {
                holder.setText(R.id.tv_memory, CacheUtils.getTotalCacheSize(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.getView(R.id.lin_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Constructing AppUpdater is the entire action; the instance is not kept.
                    new AppUpdater(getContext());
                }
            });

            holder.getView(R.id.lin_clearCache).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cache is cleared and the size label refreshed on the calling thread,
                    // then a worker thread waits 1000 ms and dismisses the dialog, so the dialog
                    // stays up for at least about a second.
                    loadingDialog.show();
                    CacheUtils.clearAllCache(getContext());
                    try {
                        holder.setText(R.id.tv_memory, CacheUtils.getTotalCacheSize(getContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            loadingDialog.dismiss();
                        }
                    }).start();
                }
            });

            holder.getView(R.id.lin_feedBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                    startActivity(intent);
                }
            });
            holder.getView(R.id.lin_support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SupportActivity.class);
                    startActivity(intent);
                }
            });
            holder.getView(R.id.lin_theme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ThemeActivity.class);
                    startActivity(intent);
                }
            });

            // One editor is shared by all three switch listeners, and each change is committed at
            // once; the defaults are temperature true, light false and light_correction false.
            SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();

            final SwitchButton button = (SwitchButton) holder.getView(R.id.btn_temperature);
            boolean show_temp = preferences.getBoolean("temperature", true);
            // The stored state is applied before this bind attaches its listener, so that listener
            // does not write the value back.
            button.setChecked(show_temp);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    button.setChecked(isChecked ? true : false);
                    editor.putBoolean("temperature", isChecked).commit();
                }
            });

            final SwitchButton button2 = (SwitchButton) holder.getView(R.id.btn_light);
            boolean show_light = preferences.getBoolean("light", false);
            button2.setChecked(show_light);
            button2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    button2.setChecked(isChecked ? true : false);
                    editor.putBoolean("light", isChecked).commit();
                }
            });

            final SwitchButton button3 = (SwitchButton) holder.getView(R.id.btn_light_correction);
            boolean is_light_correction = preferences.getBoolean("light_correction", false);
            button3.setChecked(is_light_correction);
            button3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    button3.setChecked(isChecked ? true : false);
                    editor.putBoolean("light_correction", isChecked).commit();
                }
            });

            // Opens MyWebView with a fixed title, an empty imageUrl and the page address in the
            // "html" extra.
            holder.getView(R.id.lin_aboutUs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), MyWebView.class);
                    intent.putExtra("title", "PlantCare");
                    intent.putExtra("imageUrl", "");
                    intent.putExtra("html", "http://www.plantcare.example/buy.html");
                    startActivity(intent);
                }
            });
        }

    }
}
